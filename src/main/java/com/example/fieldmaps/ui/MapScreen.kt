/*
 * Builds a field map screen in Compose around a MapLibre MapView, with a side drawer, a top bar, a
 * plot search field, camera buttons and a coordinate card, all driven by MapViewModel.uiState.
 * MapScreen collects that state and owns the screen-local holders: the map instance, the search
 * text and pin, the dialog flags and the password inputs. It passes them down to
 * MapScreenScaffold, MapScreenDrawerSheet and MapScreenContent. createMapView builds the map once
 * and publishes the MapLibreMap into mapaInstanciado. updateMapView then runs on each AndroidView
 * update and adds or removes GeoJSON sources and layers so the map matches the selected routes,
 * the selected layers and the search pin. Camera effects and buttons act only once mapaInstanciado
 * is non-null.
 */
package com.example.fieldmaps.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color as AndroidColor
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.example.fieldmaps.model.CamadaShape
import com.example.fieldmaps.services.TelemetriaService
import java.io.File
import kotlin.io.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.location.LocationComponentActivationOptions
import org.maplibre.android.location.modes.CameraMode
import org.maplibre.android.location.modes.RenderMode
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.TileSet
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

/**
 * Root of the screen. It collects uiState as a State object and hands that object down rather than
 * its value, so each child reads the current value when it composes or when its callbacks run. The
 * effects below start sync, GPS and telemetry on entry, turn view-model messages into toasts, and
 * steer the camera on GPS and mode changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapScreen(viewModel: MapViewModel, empresaId: Int, usuarioId: Int) {
    val context = LocalContext.current
    val state = viewModel.uiState.collectAsState()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Filled from the getMapAsync callback in createMapView and null until then, so every camera
    // call in this file goes through ?.let or ?. and does nothing while the map is still loading.
    val mapaInstanciado = remember { mutableStateOf<MapLibreMap?>(null) }
    // Guards the one-time centering effect below; once true, later GPS fixes no longer move the
    // camera by themselves.
    val primeiraCentralizacaoFeita = remember { mutableStateOf(false) }
    // A title and body pair for the file inspection dialog; any non-null value shows the dialog,
    // and clearModalInspecaoArquivo hides it again.
    val modalInspecaoArquivo = remember { mutableStateOf<Pair<String, String>?>(null) }
    val textoBusca = remember { mutableStateOf("") }
    // Position of the red search marker; updateMapView draws a circle layer while this is non-null
    // and removes it when null.
    val pinoBusca = remember { mutableStateOf<Point?>(null) }
    // The dialog flag and the three password inputs live here, outside the dialog, so typed text
    // survives recomposition; only a successful trocarSenhaClick clears the inputs.
    val exibirDialogSenha = remember { mutableStateOf(false) }
    val senhaAtualInput = remember { mutableStateOf("") }
    val novaSenhaInput = remember { mutableStateOf("") }
    val confirmaSenhaInput = remember { mutableStateOf("") }
    // Read here only to serve as the key of the remember below, so the search list is rebuilt
    // whenever the layer list changes, for example when a layer is ticked or finishes downloading.
    val camadas: List<CamadaShape> = state.readState().camadas
    // Searchable plots taken from the GeoJSON files of the selected layers; a file that fails to load adds none
    val talhoesBuscaveis = remember(camadas) {
        state.readState().camadas
            .filter { it.selecionada && it.caminhoLocal != null }
            .flatMap { shape ->
                try {
                    // The filter above already kept only layers with a path, so the assertion
                    // cannot fail here.
                    val caminhoLocal = shape.caminhoLocal!!
                    val json = File(caminhoLocal).readText()
                    // A collection with no features list yields nothing instead of failing.
                    val features = FeatureCollection.fromJson(json).features() ?: emptyList()
                    features.map { feature ->
                        val num = feature.getStringProperty("Talhão") ?: "N/A"
                        val up = feature.getStringProperty("UP") ?: shape.nomeCamada
                        TalhaoBusca(feature, up, num)
                    }
                } catch (e: Exception) {
                    // Any read or parse error drops every plot of that one file and keeps the
                    // plots from the other files.
                    emptyList()
                }
            }
    }
    // Keyed on Unit, so it runs once each time MapScreen enters composition. Sync is requested
    // first and sits outside the try. A failure while starting GPS or the foreground
    // TelemetriaService is only printed, and the screen keeps working.
    LaunchedEffect(Unit) {
        viewModel.sincronizarDados(context, empresaId, usuarioId)
        try {
            viewModel.iniciarGps(context, usuarioId)
            val serviceIntent = Intent(context, TelemetriaService::class.java)
            ContextCompat.startForegroundService(context, serviceIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    val mensagemSucesso = state.readState().mensagemSucesso
    val erroMensagem = state.readState().erroMensagem
    // Restarts whenever either message changes. Both checks run in the same pass, so a success and
    // an error set together both get a toast, and each toast is followed by
    // resetarGatilhosMensagem.
    LaunchedEffect(mensagemSucesso, erroMensagem) {
        state.readState().mensagemSucesso?.let { mensagem ->
            Toast.makeText(
                context,
                mensagem,
                Toast.LENGTH_LONG
            ).show()
            viewModel.resetarGatilhosMensagem()
        }
        state.readState().erroMensagem?.let { erro ->
            Toast.makeText(
                context,
                "Erro: " + erro,
                Toast.LENGTH_LONG
            ).show()
            viewModel.resetarGatilhosMensagem()
        }
    }
    // Centers the camera once, on the first valid GPS position
    LaunchedEffect(state.readState().latitude, state.readState().longitude) {
        // A latitude or longitude of exactly 0.0 counts as no fix yet. The flag is set whether or
        // not the map existed at that moment, so the jump happens on at most one fix.
        if (state.readState().latitude != 0.0 && state.readState().longitude != 0.0 && !primeiraCentralizacaoFeita.readPrimeiraCentralizacaoFeita()
        ) {
            mapaInstanciado.readMapaInstanciado()?.let { map ->
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            state.readState().latitude!!,
                            state.readState().longitude!!
                        ), 14.0
                    )
                )
                // After the jump the location component keeps following the user at zoom 14
                // instead of leaving the camera fixed.
                map.locationComponent.setCameraMode(CameraMode.TRACKING)
            }
            primeiraCentralizacaoFeita.writePrimeiraCentralizacaoFeita(true)
        }
    }
    // Switches between tilted GPS tracking (3D) and flat compass tracking
    LaunchedEffect(state.readState().modoGps3D) {
        mapaInstanciado.readMapaInstanciado()?.let { map ->
            if (state.readState().modoGps3D) {
                // The 3D mode tilts 60 degrees and follows the GPS heading with the
                // navigation-style puck; the flat mode returns to 0 tilt, plain tracking and the
                // compass puck.
                map.animateCamera(CameraUpdateFactory.tiltTo(60.0))
                map.locationComponent.setCameraMode(CameraMode.TRACKING_GPS)
                map.locationComponent.setRenderMode(RenderMode.GPS)
            } else {
                map.animateCamera(CameraUpdateFactory.tiltTo(0.0))
                map.locationComponent.setCameraMode(CameraMode.TRACKING)
                map.locationComponent.setRenderMode(RenderMode.COMPASS)
            }
        }
    }
    // The title and body composables assert the pair is non-null, which holds because they are
    // composed only inside this check.
    if (modalInspecaoArquivo.readModalInspecaoArquivo() != null) {
        AlertDialog(
            onDismissRequest = { modalInspecaoArquivo.clearModalInspecaoArquivo() },
            confirmButton = { ModalInspecaoBotaoFechar(modalInspecaoArquivo) },
            title = { ModalInspecaoTitulo(modalInspecaoArquivo) },
            text = { ModalInspecaoConteudo(modalInspecaoArquivo) }
        )
    }
    // Confirm runs the checks in trocarSenhaClick; outside taps and Cancel only hide the dialog
    // and leave the typed inputs in place for the next opening.
    if (exibirDialogSenha.readExibirDialogSenha()) {
        AlertDialog(
            onDismissRequest = { exibirDialogSenha.hideDialogSenha() },
            confirmButton = {
                trocarSenhaButton(
                    viewModel = viewModel,
                    usuarioId = usuarioId,
                    context = context,
                    novaSenhaInput = novaSenhaInput,
                    confirmaSenhaInput = confirmaSenhaInput,
                    senhaAtualInput = senhaAtualInput,
                    exibirDialogSenha = exibirDialogSenha
                )
            },
            dismissButton = { cancelarSenhaButton(exibirDialogSenha) },
            title = { Text("Alterar senha") },
            text = {
                senhaFields(
                    senhaAtualInput = senhaAtualInput,
                    novaSenhaInput = novaSenhaInput,
                    confirmaSenhaInput = confirmaSenhaInput
                )
            }
        )
    }
    // With gestures disabled, edge swipes pan the map instead of pulling the drawer, so the drawer
    // opens only from the menu icon and closes only from its own button or abrirDialogSenha.
    ModalNavigationDrawer(
        drawerContent = {
            MapScreenDrawerSheet(
                state = state,
                viewModel = viewModel,
                context = context,
                appEmpresaId = empresaId,
                appUsuarioId = usuarioId,
                scope = scope,
                drawerState = drawerState,
                exibirDialogSenha = exibirDialogSenha
            )
        },
        drawerState = drawerState,
        gesturesEnabled = false
    ) {
        // The padding the Scaffold reserves for the top bar is handed to MapScreenContent, so the
        // map and its overlays start below the bar.
        MapScreenScaffold(
            scope = scope,
            drawerState = drawerState,
            state = state,
            viewModel = viewModel,
            context = context
        ) { paddingValues ->
            MapScreenContent(
                state = state,
                talhoesBuscaveis = talhoesBuscaveis,
                mapaInstanciado = mapaInstanciado,
                pinoBusca = pinoBusca,
                textoBusca = textoBusca,
                keyboardController = keyboardController,
                focusManager = focusManager,
                context = context,
                paddingValues = paddingValues
            )
        }
    }
}

// Closes the side drawer from a drawer item.
internal fun fecharMenu(scope: CoroutineScope, drawerState: DrawerState) {
    // DrawerState.close suspends while it animates, so it needs a coroutine; the caller returns at
    // once.
    scope.launch { drawerState.close() }
}

/**
 * Reads state.value when the lazy list builds its items and adds one ItemRota per route in list
 * order.
 */
internal fun LazyListScope.itensRotas(state: State<MapUiState>, viewModel: MapViewModel, context: Context) {
    items(state.value.rotas) { rota ->
        ItemRota(rota, viewModel, context)
    }
}

/**
 * Same as itensRotas, but adds one ItemCamada row per layer.
 */
internal fun LazyListScope.itensCamadas(state: State<MapUiState>, viewModel: MapViewModel, context: Context) {
    items(state.value.camadas) { camada ->
        ItemCamada(camada, viewModel, context)
    }
}

/**
 * Triggers the same sincronizarDados call that MapScreen makes on entry; the drawer button
 * disables itself while estaSincronizando is true.
 */
internal fun sincronizarMapas(viewModel: MapViewModel, context: Context, empresaId: Int, usuarioId: Int) {
    viewModel.sincronizarDados(context, empresaId, usuarioId)
}

// Content of the sync button: a spinner while downloading, otherwise the refresh action.
@Composable
internal fun RowScope.ConteudoBotaoSincronizar(state: State<MapUiState>) {
    // The 20dp spinner with a 10dp gap replaces the icon with its 8dp gap while a sync runs, so
    // the button keeps about the same width.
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
    // The close animation runs in the background while the flag is set at once, so the dialog can
    // appear while the drawer is still sliding away.
    scope.launch { drawerState.close() }
    exibirDialogSenha.value = true
}

/**
 * Top bar with the drawer button and the style toggle; the content lambda receives the Scaffold
 * padding.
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
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mapas") },
                navigationIcon = {
                    IconButton(onClick = { scope.launch { drawerState.open() } }) {
                        // No content description, so screen readers get no label for this button.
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

//Cria a vista do mapa MapLibre, com imagens de satélite do ArcGIS
private fun Context.createMapView(
    mapaInstanciado: MutableState<MapLibreMap?>,
    state: State<MapUiState>
): MapView {
    // MapLibre must be initialised with a context before any MapView is created.
    MapLibre.getInstance(this) //Inicializa o MapLibre
    // The view is created in code, and onCreate is given an empty Bundle, so no saved camera or
    // style is restored.
    val view = MapView(this)
    view.onCreate(Bundle())
    // The callback runs once the map is ready; publishing it into mapaInstanciado is what enables
    // the camera effects and buttons.
    view.getMapAsync { map ->
        mapaInstanciado.value = map
        map.uiSettings.apply {
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
        }

        // Zoom 14 is set before the style arrives; the first GPS fix later moves the camera at the
        // same zoom.
        map.moveCamera(CameraUpdateFactory.zoomTo(14.0))

        // Loads a remote base style; everything in this block runs only after that style has
        // loaded, which is when updateMapView stops returning early.
        map.setStyle("https://demotiles.maplibre.org/style.json") { style ->
            // Captura de imagem de satélite (background)
            val mapas = TileSet(
                "2.1.0", //versão obrigatória do TileJSON
                "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}"
            )
            // Raster tiles are requested at 256 pixels per tile.
            style.addSource(RasterSource("sat-source", mapas, 256))

            // Adicionamos a camada satélite, visível conforme a preferência do usuário
            val satLayer = RasterLayer("sat-layer", "sat-source")
            // Initial visibility comes from usarSatelite at style load time; later toggles reach
            // this layer through updateMapView.
            satLayer.setProperties(PropertyFactory.visibility(if (state.value.usarSatelite) "visible" else "none"))
            // Added last, so it covers the base style. Route and layer overlays are inserted above
            // "sat-layer" by id, so this layer must exist before they are drawn.
            style.addLayer(satLayer)

            //"Ativamos" o GPS sobre o novo fundo
            val activationOptions = LocationComponentActivationOptions.builder(this, style).build()
            map.locationComponent.apply {
                activateLocationComponent(activationOptions)
                isLocationComponentEnabled = true
                renderMode = RenderMode.COMPASS
                cameraMode = CameraMode.TRACKING
            }
        }
    }
    return view
}
//Atualiza rotas, talhões, e etc apenas quando mudar
private fun updateMapView(mapView: MapView, state: State<MapUiState>, pinoBusca: MutableState<Point?>) {
    // These values are read outside the callback, so the state reads happen in the AndroidView
    // update block and Compose reruns updateMapView when they change.
    val usarSat = state.value.usarSatelite
    val rotasAtuais = state.value.rotas
    val camadasAtuais = state.value.camadas

    mapView.getMapAsync { map ->
        val style = map.style ?: return@getMapAsync

        // Keeps the imagery layer in step with the satellite toggle from the top bar.
        style.getLayer("sat-layer")?.setProperties(
            PropertyFactory.visibility(if (usarSat) "visible" else "none")
        )

        //Sincroniza ROTAS
        rotasAtuais.forEach { rota ->
            val sourceId = "src_r_${rota.id}"
            // Ids come from the route id, so route 7 uses "src_r_7" and "lyr_r_7"; two routes
            // sharing an id would share one source.
            val layerId = "lyr_r_${rota.id}"
            // A selected route with a local file is drawn; anything else is removed, which also
            // covers routes whose file has not been downloaded yet.
            if (rota.selecionada && rota.caminhoLocal != null) {
                // An existing source means the route is already drawn, so the file is not read
                // again; a changed file is only picked up after the route is deselected and
                // selected again.
                if (style.getSource(sourceId) == null) {
                    try {
                        val file = File(rota.caminhoLocal!!)
                        // A missing file is skipped silently, and the check repeats on the next
                        // update.
                        if (file.exists()) {
                            val geoJson = file.readText() //Lê o arquivo inteiro como GeoJSON para a memória
                            style.addSource(GeoJsonSource(sourceId, geoJson))
                            // Routes are placed directly above the imagery, below any layer
                            // outlines or labels added after them.
                            style.addLayerAbove(
                                LineLayer(layerId, sourceId).withProperties(
                                    PropertyFactory.lineColor(AndroidColor.RED),
                                    PropertyFactory.lineWidth(5.0f)
                                ), "sat-layer"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Each layer is removed before its source, because the source cannot be dropped
                // while a layer still uses it.
                style.getLayer(layerId)?.let { style.removeLayer(it) }
                style.getSource(sourceId)?.let { style.removeSource(it) }
            }
        }
        //Sincroniza CAMADAS (talhões, etc)
        camadasAtuais.forEach { camada ->
            val sourceId = "src_c_${camada.id}"
            val layerLinhaId = "lyr_c_${camada.id}"
            // Ids follow the same pattern as routes, so layer 3 uses "src_c_3", "fill_c_3",
            // "lyr_c_3" and "txt_c_3".
            val layerPreenchimentoId = "fill_c_${camada.id}" //Para o effeito de "sombra" do preenchimento
            val layerTextoId = "txt_c_${camada.id}" //Para o texto
            // avaliação para aparecer ou sair da camada:  Checkbox marcado E caminho do arquivo definido?
            if (camada.selecionada && camada.caminhoLocal != null) {
                if (style.getSource(sourceId) == null) { //Só adicionamos a camada se o seu source ainda for null
                    try {
                        val file = File(camada.caminhoLocal!!)
                        if (file.exists()) {
                            val geoJsonStr = file.readText()
                            // Parsed into a FeatureCollection before being handed to the source;
                            // invalid JSON throws and is caught below.
                            val geoJson = FeatureCollection.fromJson(geoJsonStr)

                            // The source is added before the three layers because each layer
                            // refers to it by id.
                            style.addSource(GeoJsonSource(sourceId, geoJson))
                            //Camada de preenchimento abaixo da linha (efeito de sombra)
                            style.addLayerAbove(
                                FillLayer(layerPreenchimentoId, sourceId).withProperties(
                                    PropertyFactory.fillColor(AndroidColor.parseColor("#105d93")),
                                    PropertyFactory.fillOpacity(0.15f)
                                ), "sat-layer"
                            )
                            //Camada de linha acima do preenchimento
                            style.addLayerAbove(
                                LineLayer(layerLinhaId, sourceId).withProperties(
                                    PropertyFactory.lineColor(AndroidColor.parseColor("#105d93")),
                                    PropertyFactory.lineWidth(2.5f)
                                ), layerPreenchimentoId
                            )
                            //Camada de Texto (Símbolo) por cima de tudo
                            style.addLayerAbove(
                                SymbolLayer(layerTextoId, sourceId).withProperties(
                                    PropertyFactory.textField("{Talhão}"), // Mostra o nome do talhão
                                    PropertyFactory.textSize(15f),
                                    PropertyFactory.textColor(AndroidColor.WHITE),
                                    PropertyFactory.textHaloColor(AndroidColor.BLACK),
                                    PropertyFactory.textHaloWidth(1.5f)
                                ), layerLinhaId
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else { //.."Retiramos" a camada do mapa
                // All three layers go first and the shared source last; removing the source first
                // would fail while the layers still use it.
                style.getLayer(layerLinhaId)?.let { style.removeLayer(it) }
                style.getLayer(layerPreenchimentoId)?.let { style.removeLayer(it) }
                style.getLayer(layerTextoId)?.let { style.removeLayer(it) }
                style.getSource(sourceId)?.let { style.removeSource(it) }
            }
        }
        //Sincroniza o pino da pesquisa
        val searchSourceId = "pin_search_src"
        val searchLayerId = "pin_search_lyr"
        // A pin set by a search pick is drawn, and clearing the search removes it.
        val currentPin = pinoBusca.value
        if (currentPin != null) {
            // Reuses the existing source when the pin is already on the map, so only its position
            // changes.
            var src = style.getSourceAs<GeoJsonSource>(searchSourceId)
            if (src == null) {
                style.addSource(GeoJsonSource(searchSourceId, currentPin))
                //Desenha um círculo
                val layer = CircleLayer(searchLayerId, searchSourceId).withProperties(
                    PropertyFactory.circleColor(AndroidColor.RED),
                    PropertyFactory.circleRadius(8f),
                    PropertyFactory.circleStrokeColor(AndroidColor.WHITE),
                    PropertyFactory.circleStrokeWidth(3f)
                )
                // Added without an anchor, so the marker is placed over every layer present at
                // that moment.
                style.addLayer(layer)
            } else { //..apenas move o os dados se já existir
                // Moving the pin replaces the point in place instead of adding a second marker.
                src.setGeoJson(currentPin)
            }
        } else {
            style.getLayer(searchLayerId)?.let { style.removeLayer(it) }
            style.getSource(searchSourceId)?.let { style.removeSource(it) }
        }
    }
}
//Pesquisa, botões e controles
private fun onSearchTextChanged(textoBusca: MutableState<String>, novoTexto: String) { textoBusca.value = novoTexto }

//Botão para limpar a pesquisa
@Composable
private fun clearSearchButton(textoBusca: MutableState<String>, pinoBusca: MutableState<Point?>) {
    // The clear icon shows only when there is text. Clearing also nulls the pin, so the next map
    // update removes the marker.
    if (textoBusca.value.isNotEmpty()) {
        IconButton(onClick = {
            textoBusca.value = ""
            pinoBusca.value = null
        }) {
            Icon(Icons.Default.Close, null, tint = androidx.compose.ui.graphics.Color.Red)
        }
    }
}

//Lista dos resultados da pesquisa
@Composable
private fun ColumnScope.searchResults(
    resultados: List<TalhaoBusca>,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    pinoBusca: MutableState<Point?>,
    textoBusca: MutableState<String>,
    mapaInstanciado: MutableState<MapLibreMap?>
) {
    // Each row shows the farm and plot names; tapping a row pins and flies to that plot.
    LazyColumn {
        items(resultados) { talhao ->
            Text(
                text = "${talhao.nomeFazenda} - ${talhao.nomeTalhao}",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .clickable {
                        // The centre is the middle of the bounding box of every coordinate pair in
                        // the feature. A feature with no readable coordinates gives null, and the
                        // tap then does nothing.
                        val centro = calcularCentroGeoJson(talhao.feature.toJson()) ?: return@clickable
                        // Point takes longitude first, while LatLng below takes latitude first.
                        pinoBusca.value = Point.fromLngLat(centro.longitude(), centro.latitude())
                        mapaInstanciado.value?.animateCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder()
                                    .target(LatLng(centro.latitude(), centro.longitude()))
                                    .zoom(16.0)
                                    .build()
                            )
                        )
                        // Stopping location tracking keeps the camera on the chosen plot instead
                        // of snapping back to the user; followLocation turns tracking on again.
                        mapaInstanciado.value?.locationComponent?.cameraMode = CameraMode.NONE
                        // The field shows "farm - plot". Neither name alone usually contains that
                        // combined text, so the filter in MapScreenContent finds no match and the
                        // result card closes.
                        textoBusca.value = "${talhao.nomeFazenda} - ${talhao.nomeTalhao}"
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    })
            HorizontalDivider()
        }
    }
}
/**
 * Resets zoom to 14 and restores the tracking mode that matches modoGps3D, undoing the
 * CameraMode.NONE set by a search pick.
 */
private fun followLocation(context: Context, mapaInstanciado: MutableState<MapLibreMap?>, state: State<MapUiState>) {
    mapaInstanciado.value?.animateCamera(CameraUpdateFactory.zoomTo(14.0))
    mapaInstanciado.value?.locationComponent?.cameraMode = if(state.value.modoGps3D) CameraMode.TRACKING_GPS else CameraMode.TRACKING
    Toast.makeText(context, "Acompanhando localização", Toast.LENGTH_SHORT).show()
}
/**
 * Each tap changes zoom by one level with animation; nothing happens while the map is not ready.
 */
private fun zoomIn(mapaInstanciado: MutableState<MapLibreMap?>) { mapaInstanciado.value?.animateCamera(CameraUpdateFactory.zoomIn()) }
private fun zoomOut(mapaInstanciado: MutableState<MapLibreMap?>) { mapaInstanciado.value?.animateCamera(CameraUpdateFactory.zoomOut()) }

// Coordinate readout shown in a card, and the helpers that turn GeoJSON text into
// map bounds and a centre point.

@Composable
fun ColumnScope.CoordinatesCardContent(state: State<MapUiState>) {
    // Both values use "%.6f" with the default locale, so -22.9 shows as -22.900000, and some
    // locales use a comma as the decimal separator.
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("LATITUDE", color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(String.format("%.6f", state.value.latitude), fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Text("LONGITUDE", color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(String.format("%.6f", state.value.longitude), fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

// Collects every [lng, lat(, alt)] pair found in the GeoJSON text into a bounding box.
private fun calcularLimitesGeoJson(json: String): LatLngBounds? {
    // Any exception, for example from building bounds, is printed and turned into null rather than
    // thrown.
    return try {
        val boundsBuilder = LatLngBounds.Builder(); var encontrou = false
        // Matches every bracket holding two numbers and an optional third, so it finds coordinate
        // pairs at any nesting depth of any geometry type. The first group is longitude and the
        // second is latitude. Numbers in exponent form are not matched.
        Regex("""\[\s*(-?\d+\.?\d*)\s*,\s*(-?\d+\.?\d*)(?:\s*,\s*-?\d+\.?\d*)?\s*\]""").findAll(json).forEach {
            // For example "[-47.1, -22.9]" adds LatLng(-22.9, -47.1), because GeoJSON stores
            // longitude first.
            boundsBuilder.include(LatLng(it.groupValues[2].toDouble(), it.groupValues[1].toDouble())); encontrou = true
        }
        if (encontrou) boundsBuilder.build() else null
    } catch (e: Exception) { e.printStackTrace(); null }
}

/**
 * Returns the middle of the bounding box, not a true centroid. For example, corners at longitude
 * -48 and -47 and latitude -23 and -22 give Point(-47.5, -22.5).
 */
fun calcularCentroGeoJson(json: String): Point? {
    val bounds = calcularLimitesGeoJson(json) ?: return null
    return Point.fromLngLat(bounds.center.longitude, bounds.center.latitude)
}

// Small helpers that read and write the MapScreen state holders, and the composables of its
// file inspection dialog.

private fun State<MapUiState>.readState(): MapUiState = value

internal fun MutableState<MapLibreMap?>.readMapaInstanciado(): MapLibreMap? = value

private fun MutableState<MapLibreMap?>.writeMapaInstanciado(value: MapLibreMap?) {
    this.value = value
}

private fun MutableState<Boolean>.readPrimeiraCentralizacaoFeita(): Boolean = value

private fun MutableState<Boolean>.writePrimeiraCentralizacaoFeita(value: Boolean) {
    this.value = value
}

private fun MutableState<Pair<String, String>?>.readModalInspecaoArquivo(): Pair<String, String>? {
    return value
}

private fun MutableState<Pair<String, String>?>.writeModalInspecaoArquivo(
    value: Pair<String, String>?,
) {
    this.value = value
}

private fun MutableState<String>.readTextoBusca(): String = value

internal fun MutableState<String>.writeTextoBusca(value: String) {
    this.value = value
}

internal fun MutableState<Point?>.readPinoBusca(): Point? = value

internal fun MutableState<Point?>.writePinoBusca(value: Point?) {
    this.value = value
}

private fun MutableState<Boolean>.readExibirDialogSenha(): Boolean = value

private fun MutableState<Boolean>.writeExibirDialogSenha(value: Boolean) {
    this.value = value
}

private fun MutableState<String>.readSenhaAtualInput(): String = value

private fun MutableState<String>.writeSenhaAtualInput(value: String) {
    this.value = value
}

private fun MutableState<String>.readNovaSenhaInput(): String = value

private fun MutableState<String>.writeNovaSenhaInput(value: String) {
    this.value = value
}

private fun MutableState<String>.readConfirmaSenhaInput(): String = value

private fun MutableState<String>.writeConfirmaSenhaInput(value: String) {
    this.value = value
}

/**
 * Setting null hides the inspection dialog, because MapScreen shows it only while the pair is
 * non-null.
 */
internal fun MutableState<Pair<String, String>?>.clearModalInspecaoArquivo() {
    writeModalInspecaoArquivo(null)
}

@Composable
internal fun ModalInspecaoTitulo(
    modalInspecaoArquivo: MutableState<Pair<String, String>?>,
) {
    // The assertion holds because MapScreen composes this only while the pair is non-null.
    val inspecao = modalInspecaoArquivo.readModalInspecaoArquivo()!!
    Text(text = inspecao.first, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ModalInspecaoConteudo(
    modalInspecaoArquivo: MutableState<Pair<String, String>?>,
) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = modalInspecaoArquivo.readModalInspecaoArquivo()!!.second,
            fontSize = 12.sp,
            color = Color.DarkGray,
        )
    }
}

@Composable
internal fun ModalInspecaoBotaoFechar(
    modalInspecaoArquivo: MutableState<Pair<String, String>?>,
) {
    TextButton(onClick = { modalInspecaoArquivo.clearModalInspecaoArquivo() }) {
        Text(text = "Fechar")
    }
}

/**
 * Only hides the dialog; the password inputs keep their text.
 */
internal fun MutableState<Boolean>.hideDialogSenha() {
    writeExibirDialogSenha(false)
}

/**
 * All three fields are masked and single-line. The parameter order differs from the call in
 * MapScreen, which passes them by name.
 */
@Composable
fun senhaFields(novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>,
                senhaAtualInput: MutableState<String>) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        OutlinedTextField(value = senhaAtualInput.readSenhaAtualInput(),
            onValueChange = { onSenhaAtualChange(senhaAtualInput, it) }, modifier = Modifier.fillMaxWidth(),
            label = @Composable { Text("Senha atual") }, visualTransformation = PasswordVisualTransformation(),
            singleLine = true)
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(value = novaSenhaInput.readNovaSenhaInput(),
            onValueChange = { onNovaSenhaChange(novaSenhaInput, it) }, modifier = Modifier.fillMaxWidth(),
            label = @Composable { Text("Nova senha") }, visualTransformation = PasswordVisualTransformation(),
            singleLine = true)
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(value = confirmaSenhaInput.readConfirmaSenhaInput(),
            onValueChange = { onConfirmaSenhaChange(confirmaSenhaInput, it) }, modifier = Modifier.fillMaxWidth(),
            label = @Composable { Text("Confirmar nova senha") },
            supportingText = @Composable { confirmaSenhaSupportingText(novaSenhaInput, confirmaSenhaInput) },
            isError = novaSenhaInput.readNovaSenhaInput() != confirmaSenhaInput.readConfirmaSenhaInput() &&
                    confirmaSenhaInput.readConfirmaSenhaInput().isNotEmpty(),
            visualTransformation = PasswordVisualTransformation(), singleLine = true)
    }
}

/**
 * Plain setter; the current password is sent with the change in trocarSenhaClick and is not
 * checked against anything on this screen.
 */
fun onSenhaAtualChange(senhaAtualInput: MutableState<String>, novoTexto: String) {
    senhaAtualInput.writeSenhaAtualInput(novoTexto)
}

fun onNovaSenhaChange(novaSenhaInput: MutableState<String>, novoTexto: String) {
    novaSenhaInput.writeNovaSenhaInput(novoTexto)
}

fun onConfirmaSenhaChange(confirmaSenhaInput: MutableState<String>, novoTexto: String) {
    confirmaSenhaInput.writeConfirmaSenhaInput(novoTexto)
}

@Composable
fun confirmaSenhaSupportingText(novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>) {
    // Only warn once the confirmation field has some text in it
    if (novaSenhaInput.readNovaSenhaInput() != confirmaSenhaInput.readConfirmaSenhaInput() &&
        confirmaSenhaInput.readConfirmaSenhaInput().isNotEmpty()
    ) {
        Text("As senhas não coincidem", color = MaterialTheme.colorScheme.error)
    }
}

@Composable
fun trocarSenhaButton(viewModel: MapViewModel?, usuarioId: Int, context: Context?,
                      novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>,
                      senhaAtualInput: MutableState<String>, exibirDialogSenha: MutableState<Boolean>) {
    Button(onClick = {
        trocarSenhaClick(viewModel, usuarioId, context, novaSenhaInput, confirmaSenhaInput,
            senhaAtualInput, exibirDialogSenha)
    }, content = @Composable { Text("Trocar") })
}

/**
 * Requires the new password to match its confirmation and to have at least one non-space
 * character. For example, "  " in both fields gives the toast and leaves the dialog open.
 */
fun trocarSenhaClick(viewModel: MapViewModel?, usuarioId: Int, context: Context?,
                     novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>,
                     senhaAtualInput: MutableState<String>, exibirDialogSenha: MutableState<Boolean>) {
    if (novaSenhaInput.readNovaSenhaInput() == confirmaSenhaInput.readConfirmaSenhaInput() &&
        novaSenhaInput.readNovaSenhaInput().isNotBlank()
    ) {
        // The request is handed to the view model, and the dialog closes with all three inputs
        // cleared at once, without waiting for the outcome of trocarSenha.
        viewModel!!.trocarSenha(usuarioId, senhaAtualInput.readSenhaAtualInput(), novaSenhaInput.readNovaSenhaInput())
        exibirDialogSenha.writeExibirDialogSenha(false)
        senhaAtualInput.writeSenhaAtualInput("")
        novaSenhaInput.writeNovaSenhaInput("")
        confirmaSenhaInput.writeConfirmaSenhaInput("")
    } else {
        Toast.makeText(context, "Verifique os campos da nova senha", Toast.LENGTH_SHORT).show()
    }
}

@Composable
fun cancelarSenhaButton(exibirDialogSenha: MutableState<Boolean>) {
    // Cancelling only hides the dialog, so reopening it shows the earlier input.
    TextButton(onClick = { fecharDialogSenha(exibirDialogSenha) }, content = @Composable { Text("Cancelar") })
}

fun fecharDialogSenha(exibirDialogSenha: MutableState<Boolean>) {
    exibirDialogSenha.writeExibirDialogSenha(false)
}

// Drawer sheet shown by MapScreen: header row, the route and layer lists,
// and the sync and password buttons.
@Composable
fun MapScreenDrawerSheet(
    state: State<MapUiState>,
    viewModel: MapViewModel,
    context: Context,
    appEmpresaId: Int,
    appUsuarioId: Int,
    scope: CoroutineScope,
    drawerState: DrawerState,
    exibirDialogSenha: MutableState<Boolean>
) {
    // Fixed 320dp sheet; its column fills the height so the buttons stay at the bottom.
    ModalDrawerSheet(
        modifier = Modifier.width(320.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "FieldMaps",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                // The drawer has gestures disabled in MapScreen, so this button and
                // abrirDialogSenha are the only ways to close it.
                IconButton(
                    onClick = {
                        fecharMenu(scope, drawerState)
                    }
                ) {
                    Icon(Icons.Default.Menu, contentDescription = "Fechar")
                }
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            Text(
                "ROTAS",
                fontWeight = FontWeight.Bold,
                fontSize = 11.sp,
                color = Color.Gray
            )
            // The route and layer lists both use weight 1f, so they split the space left between
            // the header and the buttons equally and each scrolls on its own.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                itensRotas(state, viewModel, context)
            }

            Text(
                "CAMADAS DA FAZENDA / SHAPES",
                fontWeight = FontWeight.Bold,
                fontSize = 11.sp,
                color = Color.Gray
            )
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                itensCamadas(state, viewModel, context)
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // Disabled while estaSincronizando is true, so this button cannot start a second sync
            // while one runs.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.readState().estaSincronizando,
                onClick = {
                    sincronizarMapas(viewModel, context, appEmpresaId, appUsuarioId)
                }
            ) {
                ConteudoBotaoSincronizar(state)
            }
            // Closes the drawer and opens the password change dialog through abrirDialogSenha.
            TextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                onClick = {
                    abrirDialogSenha(
                        scope,
                        drawerState,
                        exibirDialogSenha
                    )
                }
            ) {
                Text("Sincronizar com senha", color = Color.Gray, fontSize = 11.sp)
            }
        }
    }
}

// Scaffold content of the map screen: the map view with the search field,
// the action buttons and the info card laid over it.
@Composable
internal fun MapScreenContent(
    state: State<MapUiState>,
    talhoesBuscaveis: List<TalhaoBusca>,
    mapaInstanciado: MutableState<MapLibreMap?>,
    pinoBusca: MutableState<Point?>,
    textoBusca: MutableState<String>,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    context: Context,
    paddingValues: PaddingValues,
) {
    // Stacks the overlays on the map inside the Scaffold padding.
    Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // collectAsState returns the same State object across recompositions, so both remembered
        // lambdas stay stable. The factory builds the MapView once, and the update reruns whenever
        // the state values it reads change.
        AndroidView(
            factory = remember(state) { { ctx: Context -> ctx.createMapView(mapaInstanciado, state) } },
            modifier = Modifier.fillMaxSize(),
            update = remember(state) { { mapView: MapView -> updateMapView(mapView, state, pinoBusca) } },
        )

        // The search field appears only when at least one selected layer has loaded plots.
        if (talhoesBuscaveis.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp).align(Alignment.TopCenter)) {
                OutlinedTextField(
                    value = textoBusca.value,
                    onValueChange = remember { { novoTexto: String -> onSearchTextChanged(textoBusca, novoTexto) } },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { SearchPlaceholder() },
                    leadingIcon = { SearchIcon() },
                    trailingIcon = { clearSearchButton(textoBusca, pinoBusca) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surface,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                    ),
                )

                // Results are only listed once at least two characters have been typed.
                if (textoBusca.value.length >= 2) {
                    // Matches either name, ignoring case. For example "12" finds plots "12" and
                    // "112" and any farm whose name contains "12".
                    val resultados = talhoesBuscaveis.filter {
                        it.nomeTalhao.contains(textoBusca.value, ignoreCase = true) ||
                            it.nomeFazenda.contains(textoBusca.value, ignoreCase = true)
                    }
                    if (resultados.isNotEmpty()) {
                        // The result card is capped at 200dp, and its lazy column scrolls beyond
                        // that.
                        Card(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp)) {
                            searchResults(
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

        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Resumes following the user after a search pick or a manual pan.
            FloatingActionButton(
                onClick = remember(state, context) { { followLocation(context, mapaInstanciado, state) } },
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

        // Bottom-right card showing the latest latitude and longitude from uiState.
        Card(
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.88f),
            ),
        ) {
            CoordinatesCardContent(state)
        }
    }
}
