/*
 * Picks a Material 3 color scheme and wraps the content in MaterialTheme with that scheme and the
 * shared Typography. Wallpaper-based dynamic colors are used on Android 12 and up when enabled;
 * otherwise the fixed dark or light scheme, both with AzulFieldMaps as primary, applies.
 */
package com.example.fieldmaps.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = AzulFieldMaps, // Cor principal em botões
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = AzulFieldMaps, // Cor principal em botões
    secondary = PurpleGrey40,
    tertiary = Pink40

)

@Composable
fun FieldMapsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // The SDK_INT check guards the dynamic scheme functions, which need API 31 (S). For
        // example, on API 30 with dynamicColor true this branch is skipped and the static scheme
        // matching darkTheme is used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
