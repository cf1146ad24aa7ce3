/*
 * Drives the login form end to end against the server. Correct credentials save the user id,
 * company id and name in PreferencesManager and move on to the permission screen. A wrong password
 * shows the server's own message and saves nothing. With no server, the connection error is shown.
 */
package com.example.fieldmaps

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.fieldmaps.util.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : TesteApp() {

    private fun entrar(email: String, senha: String) {
        abrir()
        compose.onNodeWithText("E-mail").performTextInput(email)
        compose.onNodeWithText("Senha").performTextInput(senha)
        compose.onNodeWithText("Entrar").performClick()
    }

    @Test
    fun loginCorretoSalvaSessaoEAbreAProximaTela() {
        subirServidor()
        entrar("ana@agrovale.com", "ana123")
        esperarTexto("Permitir localização")
        assertEquals("Bem-vindo, Ana Souza!", ShadowToast.getTextOfLatestToast())
        val prefs = PreferencesManager(app)
        // The saved values come from the server's usuario: user id 1, company id 10 and the user's
        // name.
        assertEquals(listOf(1, 10, "Ana Souza"), listOf(prefs.obterUsuarioId(), prefs.obterEmpresaId(), prefs.obterUsuarioNome()))
    }

    @Test
    fun senhaErradaMostraAMensagemDoServidor() {
        subirServidor()
        entrar("ana@agrovale.com", "errada")
        // The server's message is shown instead of LoginViewModel's fallback text, and the Entrar
        // button stays available for another try.
        esperarTexto("E-mail ou senha incorretos.")
        compose.onNodeWithText("Entrar").assertExists()
        assertFalse(PreferencesManager(app).isLogado())
    }

    @Test
    fun semServidorMostraErroDeConexao() {
        // Nothing answers without subirServidor, so the call throws and LoginViewModel shows its
        // fixed connection message.
        entrar("ana@agrovale.com", "ana123")
        esperarTexto("Falha de conexão com o servidor.")
    }
}
