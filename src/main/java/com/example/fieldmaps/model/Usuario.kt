/*
 * User record with company id and access level, read from snake_case JSON keys by Gson.
 */
package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

data class Usuario(
    val id: Int,
    @SerializedName("empresa_id") val empresaId: Int,
    val nome: String,
    @SerializedName("nivel_acesso") val nivelAcesso: String
)
