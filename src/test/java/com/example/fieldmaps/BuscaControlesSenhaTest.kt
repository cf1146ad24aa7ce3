/*
 * Robolectric UI tests for three map-screen features: the talhão search with its pin, the zoom and
 * follow-location buttons, and the change-password dialog checked against the server. Each test
 * starts the server, opens the map and waits for the sync toast before acting, because the lists
 * and map layers come from that sync.
 */
package com.example.fieldmaps

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.fieldmaps.model.LoginRequest
import com.example.fieldmaps.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.location.modes.CameraMode
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BuscaControlesSenhaTest : TesteApp() {

    private fun abrirMapaSincronizado(usuarioId: Int = 1) {
        subirServidor()
        abrirMapa(usuarioId)
        esperarAte { ShadowToast.showedToast("Configurações e mapas carregados!") }
    }

    /**
     * Fires the semantic click instead of a touch, so items in the closed side menu can be
     * triggered even though they are off screen.
     */
    private fun acionar(texto: String) =
        compose.onNode(hasText(texto) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun buscaDeTalhaoPoeOPinoNoCentroELimparTira() {
        abrirMapaSincronizado()
        // Before any layer is checked there is no text field at all. Checking both farms makes the
        // search field appear.
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        compose.onNode(isToggleable() and hasText("Fazenda Boa Vista")).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(isToggleable() and hasText("Fazenda Santa Rita")).performSemanticsAction(SemanticsActions.OnClick)
        esperarTexto("Buscar talhão ou fazenda")

        compose.onNode(hasSetTextAction()).performTextInput("x")
        // Typing "x" already hides talhão T01 from the results.
        compose.onNodeWithText("Boa Vista - T01").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("RITA")
        // Matching ignores case: "RITA" finds the two Santa Rita talhões, "t0" finds three Boa
        // Vista ones, and "xyz" finds none.
        assertEquals(2, compose.onAllNodesWithText("Fazenda Santa Rita - SR", substring = true).fetchSemanticsNodes().size)
        compose.onNode(hasSetTextAction()).performTextReplacement("t0")
        assertEquals(3, compose.onAllNodesWithText("Boa Vista - T0", substring = true).fetchSemanticsNodes().size)
        compose.onNode(hasSetTextAction()).performTextReplacement("xyz")
        assertEquals(0, compose.onAllNodesWithText(" - SR-0", substring = true).fetchSemanticsNodes().size)

        compose.onNode(hasSetTextAction()).performTextReplacement("sr-02")
        compose.onNodeWithText("Fazenda Santa Rita - SR-02").performClick()
        val mapa = mapa()
        esperarAte { mapa.style!!.getLayer("pin_search_lyr") != null }
        // The pin layer must be the topmost layer, so it is drawn over every route and layer.
        assertEquals("pin_search_lyr", mapa.style!!.layers.last().id)
        val pino = Point.fromJson(mapa.style!!.getSourceAs<GeoJsonSource>("pin_search_src")!!.geoJson)
        // Coordinates are rounded to six decimals before comparing, e.g. -47.35150000001 becomes
        // -47.3515, so floating-point noise from the GeoJSON round trip does not fail the check.
        assertEquals(listOf(-47.3515, -21.2475), listOf(pino.longitude(), pino.latitude()).map { Math.round(it * 1e6) / 1e6 })
        assertEquals(-21.2475, mapa.cameraPosition.target.latitude, 1e-9)
        assertEquals(-47.3515, mapa.cameraPosition.target.longitude, 1e-9)
        // Choosing a result centers the camera on it at zoom 16 and sets CameraMode.NONE, so
        // location tracking no longer moves the camera away from the pin.
        assertEquals(16.0, mapa.cameraPosition.zoom, 0.0)
        assertEquals(CameraMode.NONE, mapa.locationComponent.cameraMode)

        // The only clickable node inside the text field is its clear button. Tapping it removes
        // the pin source and brings back the placeholder.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        esperarAte { mapa.style!!.getSource("pin_search_src") == null }
        compose.onNodeWithText("Buscar talhão ou fazenda").assertExists()
    }

    @Test
    fun controlesDeZoomEAcompanharLocalizacao() {
        abrirMapaSincronizado()
        val mapa = mapa()
        // Zoom starts at 14 and each button changes it by exactly 1: two zoom-ins give 16, then
        // one zoom-out gives 15.
        assertEquals(14.0, mapa.cameraPosition.zoom, 0.0)
        compose.onNodeWithContentDescription("Aproximar").performClick()
        compose.onNodeWithContentDescription("Aproximar").performClick()
        assertEquals(16.0, mapa.cameraPosition.zoom, 0.0)
        // Na tela pequena padrão do Robolectric o cartão de coordenadas cobre este botão
        compose.onNodeWithContentDescription("Afastar").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(15.0, mapa.cameraPosition.zoom, 0.0)

        // Tracking is switched off first, so the later TRACKING value can only come from the
        // button, which also resets the zoom to 14.
        mapa.locationComponent.cameraMode = CameraMode.NONE
        compose.onNodeWithContentDescription("Minha localização").performClick()
        assertEquals(14.0, mapa.cameraPosition.zoom, 0.0)
        assertEquals(CameraMode.TRACKING, mapa.locationComponent.cameraMode)
        assertEquals("Acompanhando localização", ShadowToast.getTextOfLatestToast())
    }

    private fun preencherSenhas(atual: String, nova: String, confirma: String) {
        acionar("Sincronizar com senha")
        esperarTexto("Alterar senha")
        compose.onNodeWithText("Senha atual").performTextReplacement(atual)
        compose.onNodeWithText("Nova senha").performTextReplacement(nova)
        compose.onNodeWithText("Confirmar nova senha").performTextReplacement(confirma)
    }

    /**
     * Logs in straight through the API, without the UI, to see which password the server accepts
     * at that moment.
     */
    private fun login(senha: String) =
        runBlocking { ApiClient.apiService.login(LoginRequest(email = "bruno@agrovale.com", senha = senha)) }.body()!!.status

    @Test
    fun trocaDeSenhaConfereCamposEUsaOServidor() {
        // User id 2 is the account that login() checks, so the dialog changes the password of that
        // same account.
        abrirMapaSincronizado(usuarioId = 2)
        preencherSenhas("bruno123", "nova456", "nova457")
        compose.onNodeWithText("As senhas não coincidem").assertExists()
        // With mismatched new-password fields, the dialog shows the inline error and answers
        // Trocar with a toast instead of changing anything.
        compose.onNodeWithText("Trocar").performClick()
        assertEquals("Verifique os campos da nova senha", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Senha atual").performTextReplacement("errada")
        compose.onNodeWithText("Confirmar nova senha").performTextReplacement("nova456")
        compose.onNodeWithText("Trocar").performClick()
        esperarAte { ShadowToast.showedToast("Erro: Senha atual incorreta.") }
        // A wrong current password gets the server's error toast and leaves the old password
        // valid.
        assertEquals("success", login("bruno123"))

        preencherSenhas("bruno123", "nova456", "nova456")
        compose.onNodeWithText("Trocar").performClick()
        esperarAte { ShadowToast.showedToast("Senha alterada com sucesso!") }
        // On success the dialog closes, and from then on the server accepts only the new password.
        compose.onNodeWithText("Alterar senha").assertDoesNotExist()
        assertEquals("success", login("nova456"))
        assertEquals("error", login("bruno123"))
    }
}
