/*
 * Groups the routes and layers carried together, as two non-null lists.
 */
package com.example.fieldmaps.model

data class SyncData(
    val rotas: List<RotaKml>,
    val camadas: List<CamadaShape>
)
