/*
 * One GPS sample: coordinates, speed, and a timestamp string under data_hora.
 */
package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

data class PontoGps(
    val lat: Double,
    val lng: Double,
    val vel: Double,
    @SerializedName("data_hora") val dataHora: String
)
