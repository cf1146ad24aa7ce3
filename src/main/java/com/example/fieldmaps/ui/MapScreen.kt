package com.example.fieldmaps.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Closes the side drawer from a drawer item.
internal fun fecharMenu(scope: CoroutineScope, drawerState: DrawerState) {
    // DrawerState.close() suspends for the animation, so it needs a coroutine. The scope must
    // outlive the click, such as one from rememberCoroutineScope.
    scope.launch { drawerState.close() }
}

internal fun LazyListScope.itensRotas(state: State<MapUiState>, viewModel: MapViewModel, context: Context) {
    // Items have no key, so per-item state follows list position rather than the route itself.
    items(state.value.rotas) { rota ->
        ItemRota(rota, viewModel, context)
    }
}

internal fun LazyListScope.itensCamadas(state: State<MapUiState>, viewModel: MapViewModel, context: Context) {
    // Items have no key, so per-item state follows list position rather than the layer itself.
    items(state.value.camadas) { camada ->
        ItemCamada(camada, viewModel, context)
    }
}

internal fun sincronizarMapas(viewModel: MapViewModel, context: Context, empresaId: Int, usuarioId: Int) {
    viewModel.sincronizarDados(context, empresaId, usuarioId)
}

// Content of the sync button: a spinner while downloading, otherwise the refresh action.
@Composable
internal fun RowScope.ConteudoBotaoSincronizar(state: State<MapUiState>) {
    // The 20dp spinner with a 2dp stroke replaces the icon at a similar size while syncing.
    if (state.value.estaSincronizando) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(10.dp))
        Text("Baixando...")
    } else {
        Icon(Icons.Default.Refresh, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Sincronizar Mapas")
    }
}

// Closes the drawer and shows the password dialog.
internal fun abrirDialogSenha(
    scope: CoroutineScope,
    drawerState: DrawerState,
    exibirDialogSenha: MutableState<Boolean>
) {
    // The close animation runs in its own coroutine, so the flag below is set at once and the
    // dialog can appear while the drawer is still sliding shut.
    scope.launch { drawerState.close() }
    exibirDialogSenha.value = true
}

/**
 * TopAppBar is an experimental Material3 API and needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MapScreenScaffold(
    scope: CoroutineScope,
    drawerState: DrawerState,
    state: State<MapUiState>,
    viewModel: MapViewModel,
    context: Context,
    content: @Composable (PaddingValues) -> Unit
) {
    // Scaffold passes the space taken by the top bar as PaddingValues. The content must apply that
    // padding, or it is drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mapas") },
                navigationIcon = {
                    IconButton(onClick = { scope.launch { drawerState.open() } }) {
                        Icon(Icons.Default.Menu, contentDescription = null)
                    }
                },
                actions = {
                    // Toggles between satellite and street map styles.
                    IconButton(onClick = {
                        val novoEstilo = !state.value.usarSatelite
                        viewModel.mudarEstiloMapa(novoEstilo)
                        Toast.makeText(
                            context,
                            if (novoEstilo) "Satélite" else "Estradas",
                            Toast.LENGTH_SHORT
                        ).show()
                    }) {
                        Icon(Icons.Default.Layers, contentDescription = null)
                    }
                }
            )
        },
        content = content
    )
}
