/*
 * Defines ARGB color constants: the 80 variants feed the dark scheme, the 40 variants the light
 * one, and AzulFieldMaps both.
 */
package com.example.fieldmaps.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta Base
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

// Azul do FieldMaps
val AzulFieldMaps = Color(0xFF105D93)
