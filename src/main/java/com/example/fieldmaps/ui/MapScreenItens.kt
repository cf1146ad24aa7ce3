package com.example.fieldmaps.ui

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.fieldmaps.model.CamadaShape
import com.example.fieldmaps.model.RotaKml

// Linhas do menu lateral e ícones dos controles do mapa

@Composable
fun ItemRota(rota: RotaKml, viewModel: MapViewModel, context: Context) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = rota.selecionada, onCheckedChange = { viewModel.alternarRota(context, rota.id, it) })
        Text(rota.nomeRota)
    }
}

@Composable
fun ItemCamada(camada: CamadaShape, viewModel: MapViewModel, context: Context) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = camada.selecionada, onCheckedChange = { viewModel.alternarCamada(context, camada.id, it) })
        Text(camada.nomeCamada)
    }
}

@Composable
fun SearchPlaceholder() {
    Text("Buscar talhão ou fazenda")
}

@Composable
fun SearchIcon() {
    Icon(Icons.Default.Search, contentDescription = null)
}

@Composable
fun LocationIcon() {
    Icon(Icons.Default.MyLocation, contentDescription = "Minha localização")
}

@Composable
fun ZoomInIcon() {
    Icon(Icons.Default.Add, contentDescription = "Aproximar")
}

@Composable
fun ZoomOutIcon() {
    Icon(Icons.Default.Remove, contentDescription = "Afastar")
}
