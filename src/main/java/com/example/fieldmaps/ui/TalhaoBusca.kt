/*
 * Bundles a MapLibre GeoJSON feature with its nomeFazenda and nomeTalhao strings.
 */
package com.example.fieldmaps.ui

data class TalhaoBusca(
    val feature: org.maplibre.geojson.Feature,
    val nomeFazenda: String,
    val nomeTalhao: String
)
