/*
 * Sync payload; action defaults to "sync", and the ids serialize as empresa_id and usuario_id.
 */
package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

data class SyncRequest(
    val action: String = "sync",
    @SerializedName("empresa_id") val empresaId: Int,
    @SerializedName("usuario_id") val usuarioId: Int
)
