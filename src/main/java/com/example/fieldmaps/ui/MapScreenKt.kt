package com.example.fieldmaps.ui

import android.content.Intent
import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.core.content.ContextCompat
import com.example.fieldmaps.model.CamadaShape
import com.example.fieldmaps.services.TelemetriaService
import java.io.File
import kotlin.io.readText
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapScreen(viewModel: MapViewModel, empresaId: Int, usuarioId: Int) {
    val context = LocalContext.current
    val stateDelegate = viewModel.uiState.collectAsState()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val mapaInstanciado = remember { mutableStateOf<MapLibreMap?>(null) }
    val primeiraCentralizacaoFeita = remember { mutableStateOf(false) }
    val modalInspecaoArquivo = remember { mutableStateOf<AtividadeOfflineEntity?>(null) }
    val textoBusca = remember { mutableStateOf("") }
    val pinoBusca = remember { mutableStateOf<Feature?>(null) }
    val exibirDialogSenha = remember { mutableStateOf(false) }
    val senhaAtualInput = remember { mutableStateOf("") }
    val novaSenhaInput = remember { mutableStateOf("") }
    val confirmaSenhaInput = remember { mutableStateOf("") }
    val camadas: List<CamadaShape> = uiStateOf(stateDelegate).camadas
    // Searchable plots taken from the GeoJSON files of the selected layers; a file that fails to load adds none
    val talhoesBuscaveis = remember(camadas) {
        uiStateOf(stateDelegate).camadas
            .filter { it.selecionada && it.caminhoLocal != null }
            .flatMap { shape ->
                try {
                    // The filter above already dropped layers with a null path, so this assertion
                    // holds.
                    val caminhoLocal = shape.caminhoLocal!!
                    val json = File(caminhoLocal).readText()
                    val features = FeatureCollection.fromJson(json).features() ?: emptyList()
                    features.map { feature ->
                        val num = feature.getStringProperty("Talhão") ?: "N/A"
                        val up = feature.getStringProperty("UP") ?: shape.nomeCamada
                        TalhaoBusca(feature, up, num)
                    }
                } catch (e: Exception) {
                    emptyList()
                }
            }
    }
    // The Unit key runs this once per entry into composition, not on each recomposition. Only GPS
    // and service start are guarded; an exception from the sync call leaves the effect before GPS
    // starts.
    LaunchedEffect(Unit) {
        viewModel.sincronizarDados(context, empresaId, usuarioId)
        try {
            viewModel.iniciarGps(context, usuarioId)
            val serviceIntent = Intent(context, TelemetriaService::class.java)
            // A service started this way must call startForeground soon after starting, or Android
            // stops it.
            ContextCompat.startForegroundService(context, serviceIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    val mensagemSucesso = uiStateOf(stateDelegate).mensagemSucesso
    val erroMensagem = uiStateOf(stateDelegate).erroMensagem
    // Both messages are read fresh from state, so both can be shown in one pass. Clearing them
    // after each toast lets the same text trigger it again later.
    LaunchedEffect(mensagemSucesso, erroMensagem) {
        uiStateOf(stateDelegate).mensagemSucesso?.let { mensagem ->
            Toast.makeText(
                context,
                mensagem,
                Toast.LENGTH_LONG
            ).show()
            viewModel.resetarGatilhosMensagem()
        }
        uiStateOf(stateDelegate).erroMensagem?.let { erro ->
            Toast.makeText(
                context,
                "Erro: " + erro,
                Toast.LENGTH_LONG
            ).show()
            viewModel.resetarGatilhosMensagem()
        }
    }
    // Centers the camera once, on the first valid GPS position
    LaunchedEffect(uiStateOf(stateDelegate).latitude, uiStateOf(stateDelegate).longitude) {
        // 0.0 on either axis counts as no fix yet, so a position exactly on the equator or prime
        // meridian never triggers centering.
        if (uiStateOf(stateDelegate).latitude != 0.0 && uiStateOf(stateDelegate).longitude != 0.0 && !isPrimeiraCentralizacaoFeita(
                primeiraCentralizacaoFeita
            )
        ) {
            // The camera moves to zoom 14 only if the map already exists.
            mapaInstanciadoValue(mapaInstanciado)?.let { map ->
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            uiStateOf(stateDelegate).latitude!!,
                            uiStateOf(stateDelegate).longitude!!
                        ), 14.0
                    )
                )
                map.locationComponent.setCameraMode(24)
            }
            // The flag is set even when the map was still null, so centering is not retried once
            // the map appears.
            setPrimeiraCentralizacaoFeita(primeiraCentralizacaoFeita, true)
        }
    }
    // Switches between tilted GPS tracking (3D) and flat compass tracking
    LaunchedEffect(uiStateOf(stateDelegate).modoGps3D) {
        // The map state is not a key here, so a mode change made before the map exists is not
        // applied when it appears.
        mapaInstanciadoValue(mapaInstanciado)?.let { map ->
            if (uiStateOf(stateDelegate).modoGps3D) {
                map.animateCamera(CameraUpdateFactory.tiltTo(60.0))
                map.locationComponent.setCameraMode(34)
                map.locationComponent.setRenderMode(8)
            } else {
                map.animateCamera(CameraUpdateFactory.tiltTo(0.0))
                map.locationComponent.setCameraMode(24)
                map.locationComponent.setRenderMode(4)
            }
        }
    }
    if (modalInspecaoValue(modalInspecaoArquivo) != null) {
        AlertDialog(
            onDismissRequest = { dismissModalInspecao(modalInspecaoArquivo) },
            confirmButton = { modalInspecaoConfirmButton(modalInspecaoArquivo) },
            title = { modalInspecaoTitle(modalInspecaoArquivo) },
            text = { modalInspecaoText(modalInspecaoArquivo) }
        )
    }
    if (isSenhaDialogVisible(exibirDialogSenha)) {
        AlertDialog(
            onDismissRequest = { dismissSenhaDialog(exibirDialogSenha) },
            confirmButton = {
                senhaConfirmButton(
                    viewModel = viewModel,
                    usuarioId = usuarioId,
                    context = context,
                    novaSenhaInput = novaSenhaInput,
                    confirmaSenhaInput = confirmaSenhaInput,
                    senhaAtualInput = senhaAtualInput,
                    exibirDialogSenha = exibirDialogSenha
                )
            },
            dismissButton = { senhaDismissButton(exibirDialogSenha) },
            title = { Text("Alterar senha") },
            text = {
                senhaText(
                    senhaAtualInput = senhaAtualInput,
                    novaSenhaInput = novaSenhaInput,
                    confirmaSenhaInput = confirmaSenhaInput
                )
            }
        )
    }
    ModalNavigationDrawer(
        drawerContent = {
            drawerContent(
                stateDelegate = stateDelegate,
                viewModel = viewModel,
                context = context,
                empresaId = empresaId,
                usuarioId = usuarioId,
                scope = scope,
                drawerState = drawerState,
                exibirDialogSenha = exibirDialogSenha
            )
        },
        drawerState = drawerState,
        gesturesEnabled = false
    ) {
        mapContent(
            scope = scope,
            drawerState = drawerState,
            stateDelegate = stateDelegate,
            viewModel = viewModel,
            context = context,
            talhoesBuscaveis = talhoesBuscaveis,
            mapaInstanciado = mapaInstanciado,
            pinoBusca = pinoBusca,
            textoBusca = textoBusca,
            keyboardController = keyboardController,
            focusManager = focusManager
        )
    }
}
