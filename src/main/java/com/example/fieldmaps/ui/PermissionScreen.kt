/*
 * Gates the app on location permission. On first composition it calls onPermissoesGarantidas at
 * once if fine location is already granted; otherwise it asks for the whole set together. Only the
 * fine-location result decides the outcome, so refusing coarse location or notifications does not
 * block the map. After a refusal, the explanation and the retry button simply stay on screen.
 */
package com.example.fieldmaps.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

// Localização é obrigatória; notificações (Android 13+) são pedidas junto, para o serviço de telemetria
private val permissoes = buildList {
    add(Manifest.permission.ACCESS_FINE_LOCATION)
    add(Manifest.permission.ACCESS_COARSE_LOCATION)
    // POST_NOTIFICATIONS exists only from API 33, so older devices are never asked for it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
}.toTypedArray()

@Composable
fun PermissionScreen(onPermissoesGarantidas: () -> Unit) {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { resultado ->
        if (resultado[Manifest.permission.ACCESS_FINE_LOCATION] == true) onPermissoesGarantidas()
    }

    // Keyed on Unit, this check runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            onPermissoesGarantidas()
        } else {
            launcher.launch(permissoes)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "O FieldMaps precisa da sua localização para mostrar sua posição no mapa e registrar o trajeto.",
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        // The button sends the same request again. Its result goes through the same callback, so
        // granting fine location here also opens the map.
        Button(onClick = { launcher.launch(permissoes) }) {
            Text("Permitir localização")
        }
    }
}
