package com.example.fieldmaps.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// Um ponto de GPS gravado localmente até ser enviado para a API
@Entity(tableName = "telemetria")
data class TelemetriaEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val lat: Double,
    val lng: Double,
    val vel: Double,
    @ColumnInfo(name = "data_hora") val dataHora: String
)
