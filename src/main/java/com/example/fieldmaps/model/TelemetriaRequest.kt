/*
 * Batches GPS points for one user and device into a Gson body tagged with action telemetria.
 */
package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

data class TelemetriaRequest(
    val action: String = "telemetria",
    @SerializedName("usuario_id") val usuarioId: Int,
    @SerializedName("device_id") val deviceId: String,
    val pontos: List<PontoGps>
)
