package com.example.fieldmaps.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.geojson.Point

// Small helpers that read and write the MapScreen state holders, and the composables of its
// file inspection dialog.

private fun State<MapUiState>.readState(): MapUiState = value

/**
 * Returns null when no map has been stored, so callers must handle that case.
 */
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
 * Null is the cleared value, and the !! readers above must not run while the state holds it.
 */
internal fun MutableState<Pair<String, String>?>.clearModalInspecaoArquivo() {
    writeModalInspecaoArquivo(null)
}

@Composable
internal fun ModalInspecaoTitulo(
    modalInspecaoArquivo: MutableState<Pair<String, String>?>,
) {
    // The !! throws when the state holds null, so this must only be composed while a pair is set.
    // The first element becomes the bold title.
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
        // The second element is read here, under the same non-null rule as the title. The vertical
        // scroll keeps long text reachable instead of cutting it off.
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
    // This sets the state back to null, so the title and content must not be composed again
    // afterwards.
    TextButton(onClick = { modalInspecaoArquivo.clearModalInspecaoArquivo() }) {
        Text(text = "Fechar")
    }
}

internal fun MutableState<Boolean>.hideDialogSenha() {
    writeExibirDialogSenha(false)
}
