/*
 * Declares four suspend POST calls that share one api.php path under the base URL, so the action
 * field carried in each request body is what distinguishes them. Wrapping results in Response
 * means a non-2xx status arrives as a value to check, not an exception.
 */
package com.example.fieldmaps.network

import com.example.fieldmaps.model.GenericResponse
import com.example.fieldmaps.model.LoginRequest
import com.example.fieldmaps.model.LoginResponse
import com.example.fieldmaps.model.SyncRequest
import com.example.fieldmaps.model.SyncResponse
import com.example.fieldmaps.model.TelemetriaRequest
import com.example.fieldmaps.model.TelemetriaResponse
import com.example.fieldmaps.model.TrocarSenhaRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("api.php")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("api.php")
    suspend fun trocarSenha(@Body request: TrocarSenhaRequest): Response<GenericResponse>

    @POST("api.php")
    suspend fun syncMapas(@Body request: SyncRequest): Response<SyncResponse>

    @POST("api.php")
    suspend fun enviarTelemetria(@Body request: TelemetriaRequest): Response<TelemetriaResponse>
}
