package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

// RESPOSTA DA TELEMETRIA
data class TelemetriaResponse(
    val status: String,
    val message: String,
    @SerializedName("total_inseridos") val totalInseridos: Int?
)
