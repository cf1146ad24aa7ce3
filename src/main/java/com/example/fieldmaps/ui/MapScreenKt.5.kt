package com.example.fieldmaps.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.maplibre.android.maps.MapView

// Scaffold content of the map screen: the map view with the search field,
// the action buttons and the info card laid over it.
@Composable
internal fun MapScreenContent(
    state: State<*>,
    talhoesBuscaveis: List<TalhaoBusca>,
    mapaInstanciado: MutableState<*>,
    pinoBusca: MutableState<*>,
    textoBusca: MutableState<String>,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    context: Context,
    paddingValues: PaddingValues,
) {
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The factory and update lambdas are remembered with state as the key, so AndroidView gets
        // the same lambda instances across recompositions until a different state object arrives.
        // The factory builds the MapView once, and update reapplies state and the search pin to
        // it.
        AndroidView(
            factory = remember(state) { { ctx: Context -> createMapView(mapaInstanciado, state, ctx) } },
            modifier = Modifier.fillMaxSize(),
            update = remember(state) { { mapView: MapView -> updateMapView(state, pinoBusca, mapView) } },
        )

        // With no searchable plots the whole search column is left out, so the field never appears
        // when nothing could match.
        if (talhoesBuscaveis.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp).align(Alignment.TopCenter)) {
                OutlinedTextField(
                    value = textoBusca.value,
                    onValueChange = remember { { novoTexto: String -> onSearchTextChange(textoBusca, novoTexto) } },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { SearchPlaceholder() },
                    leadingIcon = { SearchIcon() },
                    trailingIcon = { SearchTrailingIcon(textoBusca, pinoBusca) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surface,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                    ),
                )

                // Results are only listed once at least two characters have been typed.
                if (textoBusca.value.length >= 2) {
                    // A plot matches when either its plot name or its farm name contains the typed
                    // text, ignoring case. For example, "sul" matches a farm named "Fazenda Sul".
                    // The list is filtered again on every recomposition.
                    val resultados = talhoesBuscaveis.filter {
                        it.nomeTalhao.contains(textoBusca.value, ignoreCase = true) ||
                            it.nomeFazenda.contains(textoBusca.value, ignoreCase = true)
                    }
                    // When nothing matches, no card is drawn, so an empty results box never shows.
                    if (resultados.isNotEmpty()) {
                        // The results card is capped at 200dp tall.
                        Card(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp)) {
                            SearchResults(
                                resultados,
                                keyboardController,
                                focusManager,
                                pinoBusca,
                                textoBusca,
                                mapaInstanciado,
                            )
                        }
                    }
                }
            }
        }

        // Box draws its children in order, so these buttons and the info card sit on top of the
        // map.
        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This click lambda captures both context and state, so it is remembered with them as
            // keys.
            FloatingActionButton(
                onClick = remember(state, context) { { centerOnLocation(context, mapaInstanciado, state) } },
                modifier = Modifier.size(50.dp),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White,
            ) {
                LocationIcon()
            }
            FloatingActionButton(
                onClick = remember { { zoomIn(mapaInstanciado) } },
                modifier = Modifier.size(45.dp),
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
            ) {
                ZoomInIcon()
            }
            FloatingActionButton(
                onClick = remember { { zoomOut(mapaInstanciado) } },
                modifier = Modifier.size(45.dp),
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
            ) {
                ZoomOutIcon()
            }
        }

        Card(
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.88f),
            ),
        ) {
            MapInfo(state)
        }
    }
}
