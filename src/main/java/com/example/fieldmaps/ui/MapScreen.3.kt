package com.example.fieldmaps.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.geojson.Point

// Coordinate readout shown in a card, and the helpers that turn GeoJSON text into
// map bounds and a centre point.

@Composable
fun ColumnScope.CoordinatesCardContent(state: State<MapUiState>) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("LATITUDE", color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        // Six decimals is roughly 0.1 m of latitude; the separator follows the default locale.
        Text(String.format("%.6f", state.value.latitude), fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Text("LONGITUDE", color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(String.format("%.6f", state.value.longitude), fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

// Collects every [lng, lat(, alt)] pair found in the GeoJSON text into a bounding box.
private fun calcularLimitesGeoJson(json: String): LatLngBounds? {
    return try {
        val boundsBuilder = LatLngBounds.Builder(); var encontrou = false
        // Matches every bracketed pair or triple of plain decimals at any nesting depth.
        Regex("""\[\s*(-?\d+\.?\d*)\s*,\s*(-?\d+\.?\d*)(?:\s*,\s*-?\d+\.?\d*)?\s*\]""").findAll(json).forEach {
            // GeoJSON stores positions as longitude then latitude, so group 2 is the latitude and
            // group 1 the longitude; any third value (altitude) is matched but dropped.
            boundsBuilder.include(LatLng(it.groupValues[2].toDouble(), it.groupValues[1].toDouble())); encontrou = true
        }
        // With no pair found, null is returned rather than building an empty box; any exception
        // also yields null.
        if (encontrou) boundsBuilder.build() else null
    } catch (e: Exception) { e.printStackTrace(); null }
}

fun calcularCentroGeoJson(json: String): Point? {
    val bounds = calcularLimitesGeoJson(json) ?: return null
    // The centre of the bounding box, not a weighted centroid; fromLngLat takes longitude first.
    return Point.fromLngLat(bounds.center.longitude, bounds.center.latitude)
}
