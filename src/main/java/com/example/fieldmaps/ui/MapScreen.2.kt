package com.example.fieldmaps.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import java.io.File
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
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
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point

//Cria a vista do mapa MapLibre, com imagens de satélite do ArcGIS
private fun Context.createMapView(
    mapaInstanciado: MutableState<MapLibreMap?>,
    state: State<MapUiState>
): MapView {
    // MapLibre must be initialised before any MapView is constructed.
    MapLibre.getInstance(this) //Inicializa o MapLibre
    val view = MapView(this)
    // An empty Bundle means no saved map state is restored; onCreate must still run before the
    // view is used.
    view.onCreate(Bundle())
    // This callback runs later, after the view is returned. mapaInstanciado stays null until then,
    // so every helper below reaches the map through ?. and does nothing in the meantime.
    view.getMapAsync { map ->
        mapaInstanciado.value = map
        map.uiSettings.apply {
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
        }

        map.moveCamera(CameraUpdateFactory.zoomTo(14.0))

        map.setStyle("https://demotiles.maplibre.org/style.json") { style ->
            // Captura de imagem de satélite (background)
            val mapas = TileSet(
                "2.1.0", //versão obrigatória do TileJSON
                "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}"
            )
            style.addSource(RasterSource("sat-source", mapas, 256))

            // Adicionamos a camada satélite, visível conforme a preferência do usuário
            val satLayer = RasterLayer("sat-layer", "sat-source")
            // This only sets the initial visibility; later changes are applied in updateMapView.
            satLayer.setProperties(PropertyFactory.visibility(if (state.value.usarSatelite) "visible" else "none"))
            // addLayer puts the imagery on top of every base-style layer, hiding them whenever it
            // is visible.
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
    // The state is read here, before the async callback, so the callback works on a snapshot from
    // this call rather than on whatever the state holds when it runs.
    val usarSat = state.value.usarSatelite
    val rotasAtuais = state.value.rotas
    val camadasAtuais = state.value.camadas

    mapView.getMapAsync { map ->
        val style = map.style ?: return@getMapAsync

        style.getLayer("sat-layer")?.setProperties(
            PropertyFactory.visibility(if (usarSat) "visible" else "none")
        )

        //Sincroniza ROTAS
        rotasAtuais.forEach { rota ->
            val sourceId = "src_r_${rota.id}"
            val layerId = "lyr_r_${rota.id}"
            if (rota.selecionada && rota.caminhoLocal != null) {
                // The source's presence marks the route as drawn, so the file is read only once
                // per selection. Changes to the file are not picked up until the route is
                // deselected and selected again.
                if (style.getSource(sourceId) == null) {
                    try {
                        val file = File(rota.caminhoLocal!!)
                        // A missing file adds nothing, so the route is tried again on every update
                        // until the file appears.
                        if (file.exists()) {
                            val geoJson = file.readText() //Lê o arquivo inteiro como GeoJSON para a memória
                            style.addSource(GeoJsonSource(sourceId, geoJson))
                            // addLayerAbove inserts directly over sat-layer, so a route or camada
                            // added later sits beneath those added earlier, but always above the
                            // imagery.
                            style.addLayerAbove(
                                LineLayer(layerId, sourceId).withProperties(
                                    PropertyFactory.lineColor(Color.RED),
                                    PropertyFactory.lineWidth(5.0f)
                                ), "sat-layer"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // The layer is removed before its source, because a source still used by a layer
                // cannot be removed.
                style.getLayer(layerId)?.let { style.removeLayer(it) }
                style.getSource(sourceId)?.let { style.removeSource(it) }
            }
        }
        //Sincroniza CAMADAS (talhões, etc)
        camadasAtuais.forEach { camada ->
            val sourceId = "src_c_${camada.id}"
            val layerLinhaId = "lyr_c_${camada.id}"
            val layerPreenchimentoId = "fill_c_${camada.id}" //Para o effeito de "sombra" do preenchimento
            val layerTextoId = "txt_c_${camada.id}" //Para o texto
            // avaliação para aparecer ou sair da camada:  Checkbox marcado E caminho do arquivo definido?
            if (camada.selecionada && camada.caminhoLocal != null) {
                if (style.getSource(sourceId) == null) { //Só adicionamos a camada se o seu source ainda for null
                    try {
                        val file = File(camada.caminhoLocal!!)
                        if (file.exists()) {
                            val geoJsonStr = file.readText()
                            // Parsing here requires the file to be a FeatureCollection. A
                            // malformed file throws, is caught below, and nothing is added, so it
                            // is retried on the next update.
                            val geoJson = FeatureCollection.fromJson(geoJsonStr)

                            style.addSource(GeoJsonSource(sourceId, geoJson))
                            //Camada de preenchimento abaixo da linha (efeito de sombra)
                            style.addLayerAbove(
                                FillLayer(layerPreenchimentoId, sourceId).withProperties(
                                    PropertyFactory.fillColor(Color.parseColor("#105d93")),
                                    PropertyFactory.fillOpacity(0.15f)
                                ), "sat-layer"
                            )
                            //Camada de linha acima do preenchimento
                            style.addLayerAbove(
                                LineLayer(layerLinhaId, sourceId).withProperties(
                                    PropertyFactory.lineColor(Color.parseColor("#105d93")),
                                    PropertyFactory.lineWidth(2.5f)
                                ), layerPreenchimentoId
                            )
                            //Camada de Texto (Símbolo) por cima de tudo
                            style.addLayerAbove(
                                SymbolLayer(layerTextoId, sourceId).withProperties(
                                    PropertyFactory.textField("{Talhão}"), // Mostra o nome do talhão
                                    PropertyFactory.textSize(15f),
                                    PropertyFactory.textColor(Color.WHITE),
                                    PropertyFactory.textHaloColor(Color.BLACK),
                                    PropertyFactory.textHaloWidth(1.5f)
                                ), layerLinhaId
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else { //.."Retiramos" a camada do mapa
                // All three layers share this source, so all of them go before the source does.
                style.getLayer(layerLinhaId)?.let { style.removeLayer(it) }
                style.getLayer(layerPreenchimentoId)?.let { style.removeLayer(it) }
                style.getLayer(layerTextoId)?.let { style.removeLayer(it) }
                style.getSource(sourceId)?.let { style.removeSource(it) }
            }
        }
        //Sincroniza o pino da pesquisa
        val searchSourceId = "pin_search_src"
        val searchLayerId = "pin_search_lyr"
        val currentPin = pinoBusca.value
        if (currentPin != null) {
            var src = style.getSourceAs<GeoJsonSource>(searchSourceId)
            if (src == null) {
                style.addSource(GeoJsonSource(searchSourceId, currentPin))
                //Desenha um círculo
                val layer = CircleLayer(searchLayerId, searchSourceId).withProperties(
                    PropertyFactory.circleColor(Color.RED),
                    PropertyFactory.circleRadius(8f),
                    PropertyFactory.circleStrokeColor(Color.WHITE),
                    PropertyFactory.circleStrokeWidth(3f)
                )
                // addLayer puts the pin above every other layer, including route and camada
                // labels.
                style.addLayer(layer)
            } else { //..apenas move o os dados se já existir
                // Reusing the existing source just moves the pin, without adding the circle layer
                // again.
                src.setGeoJson(currentPin)
            }
        } else {
            style.getLayer(searchLayerId)?.let { style.removeLayer(it) }
            style.getSource(searchSourceId)?.let { style.removeSource(it) }
        }
    }
}
//Pesquisa, botões e controles
private fun onSearchTextChanged(textoBusca: MutableState<String>, it: String) { textoBusca.value = it }

//Botão para limpar a pesquisa
@Composable
private fun clearSearchButton(textoBusca: MutableState<String>, pinoBusca: MutableState<Point?>) {
    // The button only appears when there is text. Clearing it also nulls the pin, which
    // updateMapView then removes from the map.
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
    resultados: List<android.location.Address>,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    pinoBusca: MutableState<Point?>,
    textoBusca: MutableState<String>,
    mapaInstanciado: MutableState<MapLibreMap?>
) {
    LazyColumn {
        items(resultados) { endereco ->
            Text(
                text = endereco.getAddressLine(0) ?: "Local desconhecido",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .clickable {
                        // Point takes longitude first, while LatLng below takes latitude first.
                        pinoBusca.value = Point.fromLngLat(endereco.longitude, endereco.latitude)
                        mapaInstanciado.value?.animateCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder()
                                    .target(LatLng(endereco.latitude, endereco.longitude))
                                    .zoom(16.0)
                                    .build()
                            )
                        )
                        // Tracking is switched off so the location component does not pull the
                        // camera back from the chosen result.
                        mapaInstanciado.value?.locationComponent?.cameraMode = CameraMode.NONE
                        textoBusca.value = endereco.getAddressLine(0) ?: ""
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    })
            HorizontalDivider()
        }
    }
}
private fun followLocation(context: Context, mapaInstanciado: MutableState<MapLibreMap?>, state: State<MapUiState>) {
    // This zoom matches the initial zoom set in createMapView.
    mapaInstanciado.value?.animateCamera(CameraUpdateFactory.zoomTo(14.0))
    // TRACKING_GPS also turns the camera to the GPS bearing; TRACKING only follows the position.
    mapaInstanciado.value?.locationComponent?.cameraMode = if(state.value.modoGps3D) CameraMode.TRACKING_GPS else CameraMode.TRACKING
    Toast.makeText(context, "Acompanhando localização", Toast.LENGTH_SHORT).show()
}
/**
 * Does nothing while the map is not ready yet.
 */
private fun zoomIn(mapaInstanciado: MutableState<MapLibreMap?>) { mapaInstanciado.value?.animateCamera(CameraUpdateFactory.zoomIn()) }
private fun zoomOut(mapaInstanciado: MutableState<MapLibreMap?>) { mapaInstanciado.value?.animateCamera(CameraUpdateFactory.zoomOut()) }
