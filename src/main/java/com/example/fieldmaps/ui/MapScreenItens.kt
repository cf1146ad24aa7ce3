/*
 * Small composables for the map screen. The checkable side-menu rows for routes and layers pass
 * the new checked value and the item id to MapViewModel. The rest are the search placeholder and
 * the icons of the map buttons.
 */
package com.example.fieldmaps.ui

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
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
import androidx.compose.ui.semantics.Role
import com.example.fieldmaps.model.CamadaShape
import com.example.fieldmaps.model.RotaKml

// Linhas do menu lateral e ícones dos controles do mapa

@Composable
fun ItemRota(rota: RotaKml, viewModel: MapViewModel, context: Context) {
    LinhaMarcavel(rota.selecionada, rota.nomeRota) { viewModel.alternarRota(context, rota.id, it) }
}

@Composable
fun ItemCamada(camada: CamadaShape, viewModel: MapViewModel, context: Context) {
    LinhaMarcavel(camada.selecionada, camada.nomeCamada) { viewModel.alternarCamada(context, camada.id, it) }
}

// A linha inteira marca e desmarca, com a caixa e o nome
@Composable
private fun LinhaMarcavel(marcada: Boolean, nome: String, onMudar: (Boolean) -> Unit) {
    // toggleable on the Row makes the whole row a single checkbox target for clicks and
    // accessibility. That is why the Checkbox gets a null onCheckedChange: giving it its own
    // handler would add a second clickable node.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = marcada, role = Role.Checkbox, onValueChange = onMudar),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = marcada, onCheckedChange = null)
        Text(nome)
    }
}

@Composable
fun SearchPlaceholder() {
    Text("Buscar talhão ou fazenda")
}

@Composable
fun SearchIcon() {
    // The search icon has no content description, so accessibility services skip it. The other map
    // icons are announced by their descriptions, and the tests find the zoom and location buttons
    // by those same texts.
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
