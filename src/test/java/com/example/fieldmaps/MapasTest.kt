/*
 * Robolectric tests for map sync. Routes and layers of the user's company are fetched, their
 * GeoJSON files downloaded into filesDir, and the list cached in FieldMapsPrefs. The tests cover
 * the offline fallbacks: cache, empty lists and a corrupt cache. They also cover an interrupted
 * download, checking items to draw them on the map, restoring the checks after a restart, and the
 * base-map toggle.
 */
package com.example.fieldmaps

import android.content.Context
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import com.example.fieldmaps.util.PreferencesManager
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.SymbolLayer
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapasTest : TesteApp() {

    private fun esperarToast(texto: String) = esperarAte { ShadowToast.showedToast(texto) }

    /** O menu lateral fica fechado, fora da tela: os itens são acionados pela ação de clique da semântica. */
    private fun caixa(nome: String) = compose.onNode(isToggleable() and hasText(nome))

    private fun SemanticsNodeInteraction.acionar() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Layer ids in the style's drawing order, from bottom to top.
     */
    private fun idsDasCamadas() = mapa().style!!.layers.map { it.id }

    @Test
    fun sincronizaRotasECamadasDaEmpresaERestauraSelecao() {
        subirServidor()
        // Route 2 is saved as active before opening, so its checkbox must come back on after the
        // sync.
        PreferencesManager(app).salvarRotasAtivas(setOf(2))
        abrirMapa()
        esperarToast("Configurações e mapas carregados!")

        val estado = estado()
        assertEquals(listOf("Rota Sede - Talhões Norte", "Rota Sede - Talhões Sul"), estado.rotas.map { it.nomeRota })
        assertEquals(listOf("Fazenda Boa Vista", "Fazenda Santa Rita"), estado.camadas.map { it.nomeCamada })
        for (nome in listOf("rota_1", "rota_2", "camada_1", "camada_2")) {
            // Every route and layer file must exist with at least 100 bytes, so an empty or
            // truncated download fails the test.
            assertTrue(nome, File(app.filesDir, "$nome.geojson").length() >= 100)
        }
        assertEquals(File(app.filesDir, "camada_1.geojson").absolutePath, estado.camadas[0].caminhoLocal)
        assertNotNull(app.getSharedPreferences("FieldMapsPrefs", Context.MODE_PRIVATE).getString("cache_rotas_json", null))
        // Only the two routes listed above reach the menu, so "Rota Canavial" must not be shown.
        compose.onNodeWithText("Rota Canavial").assertDoesNotExist()
        compose.onNodeWithText("Sincronizar Mapas").assertExists()
        caixa("Rota Sede - Talhões Norte").assertIsOff()
        caixa("Rota Sede - Talhões Sul").assertIsOn()
    }

    @Test
    fun downloadInterrompidoNaoDeixaArquivoPelaMetade() {
        subirServidor()
        // Os arquivos vêm de outro servidor local, cuja conexão cai depois de 500 bytes
        val corte = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        corte.createContext("/") { troca ->
            troca.sendResponseHeaders(200, 0)
            troca.responseBody.write(ByteArray(500) { 'x'.code.toByte() })
            troca.responseBody.flush()
            throw IOException("conexão caiu")
        }
        corte.start()
        // This system property points file downloads at the breaking server, while the rest of the
        // sync still talks to the first one.
        System.setProperty("fieldmaps.arquivos.url", "http://127.0.0.1:${corte.address.port}/")
        try {
            abrirMapa()
            esperarToast("Configurações e mapas carregados!")
        } finally {
            // It is restored in finally, so the property points back at the main server even when
            // the test fails.
            System.setProperty("fieldmaps.arquivos.url", "http://127.0.0.1:$porta/")
            corte.stop(0)
        }
        // The sync still reports success, but the interrupted route has no local path and no
        // partial file is left behind.
        assertEquals(null, estado().rotas[0].caminhoLocal)
        assertFalse(File(app.filesDir, "rota_1.geojson").exists())
    }

    @Test
    fun semServidorUsaOCacheEOsArquivosJaBaixados() {
        val servidor = subirServidor()
        abrirMapa()
        esperarToast("Configurações e mapas carregados!")
        // Stopping the server and reopening forces the offline path, which must reuse the cached
        // list and the paths of files already downloaded.
        servidor.parar()
        cenario!!.close()

        abrir()
        esperarToast("Modo Offline ativo. Mapas locais carregados.")
        assertEquals(File(app.filesDir, "rota_2.geojson").absolutePath, estado().rotas[1].caminhoLocal)
        compose.onNodeWithText("Fazenda Santa Rita").assertExists()
    }

    @Test
    fun erroDoServidorSemCacheDeixaListasVazias() {
        subirServidor()
        // User 3 with company 10 gets an error from the server, and with nothing cached both lists
        // stay empty.
        abrirMapa(usuarioId = 3, empresaId = 10)
        esperarToast("Painel offline. Usando mapas locais.")
        assertEquals(0, estado().rotas.size + estado().camadas.size)
    }

    @Test
    fun cacheCorrompidoMostraErro() {
        // Unparseable JSON under the cache key, with no server running, must end in the error
        // toast.
        app.getSharedPreferences("FieldMapsPrefs", Context.MODE_PRIVATE).edit().putString("cache_rotas_json", "{quebrado").commit()
        abrirMapa()
        esperarToast("Erro: Falha ao carregar mapas locais.")
    }

    @Test
    fun marcarRotaECamadaDesenhaNoMapaESobreviveAoReinicio() {
        subirServidor()
        abrirMapa()
        esperarToast("Configurações e mapas carregados!")

        caixa("Rota Sede - Talhões Norte").acionar()
        esperarAte { "lyr_r_1" in idsDasCamadas() }
        // Routes are drawn as red lines.
        val linha = mapa().style!!.getLayer("lyr_r_1") as LineLayer
        assertEquals(Color.RED, linha.lineColor.value)
        assertEquals(setOf(1), PreferencesManager(app).obterRotasAtivas())

        caixa("Fazenda Boa Vista").acionar()
        esperarAte { "txt_c_1" in idsDasCamadas() }
        // Layer layers sit below route layers even though the route was checked first. The order
        // runs satellite, then the layer's fill, outline and labels, with the route line on top.
        assertEquals(listOf("sat-layer", "fill_c_1", "lyr_c_1", "txt_c_1", "lyr_r_1"), idsDasCamadas())
        // Labels read each feature's Talhão property through the {Talhão} token.
        assertEquals("{Talhão}", (mapa().style!!.getLayer("txt_c_1") as SymbolLayer).textField.value)

        caixa("Rota Sede - Talhões Norte").acionar()
        esperarAte { "lyr_r_1" !in idsDasCamadas() }
        // Unchecking removes the route's source as well, not only its layer.
        assertEquals(null, mapa().style!!.getSource("src_r_1"))

        cenario!!.close()
        abrir()
        // After a restart the checked layer is drawn again and the unchecked route stays off.
        esperarAte { "txt_c_1" in idsDasCamadas() }
        caixa("Fazenda Boa Vista").assertIsOn()
        caixa("Rota Sede - Talhões Norte").assertIsOff()
    }

    @Test
    fun botaoDeCamadasAlternaSateliteEEstradas() {
        subirServidor()
        abrirMapa()
        // Matches icon-only buttons: nodes with no text, no content description and no toggle
        // state.
        val soIcone = SemanticsMatcher("botão só com ícone") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config &&
                SemanticsProperties.ToggleableState !in it.config
        }
        // Index 1 among the clickable icon-only buttons is the base-map button, so changing the
        // order of those buttons changes which one this picks.
        val botaoCamadas = { compose.onAllNodes(hasClickAction() and soIcone)[1] }
        // Satellite starts visible. Each tap flips sat-layer between "visible" and "none" and
        // names the new base map in a toast.
        assertEquals("visible", mapa().style!!.getLayer("sat-layer")!!.visibility.value)

        botaoCamadas().acionar()
        esperarAte { mapa().style!!.getLayer("sat-layer")!!.visibility.value == "none" }
        assertEquals("Estradas", ShadowToast.getTextOfLatestToast())

        botaoCamadas().acionar()
        esperarAte { mapa().style!!.getLayer("sat-layer")!!.visibility.value == "visible" }
        assertEquals("Satélite", ShadowToast.getTextOfLatestToast())
    }
}
