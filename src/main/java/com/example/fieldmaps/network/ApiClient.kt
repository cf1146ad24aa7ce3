package com.example.fieldmaps.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // Mantenha a URL sem caminho final. O api.php será adicionado em cada chamada do ApiService.
    private val BASE_URL = System.getProperty("fieldmaps.api.url", "https://fieldmaps.example/")

    // Inicializa o Retrofit apenas uma vez quando for chamado pela primeira vez
    val retrofit: Retrofit by lazy {
        // Retrofit requires baseUrl to end with a slash, and api.php resolves against it.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // Inicializa o seu contrato de serviços
    val apiService: ApiService by lazy {
        // All calls share this one lazy Retrofit instance and its Gson converter.
        retrofit.create(ApiService::class.java)
    }
}
