/*
 * Launch tests for the saved session. With no session the login form is shown and a screenshot of
 * it is written. With a session the app goes straight to the permission screen.
 */
package com.example.fieldmaps

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Também é o comando de início do README: abre o app com o servidor substituto e salva target/tela-inicial.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IniciarAppTest : TesteApp() {

    @Test
    fun semSessaoMostraLoginEDeixaCapturaDaTela() {
        subirServidor()
        abrir()
        compose.onNodeWithText("E-mail").assertIsDisplayed()
        compose.onNodeWithText("Senha").assertIsDisplayed()
        compose.onNodeWithText("Entrar").assertIsDisplayed()

        cenario!!.onActivity { atividade ->
            val janela = atividade.window
            val bitmap = Bitmap.createBitmap(janela.decorView.width, janela.decorView.height, Bitmap.Config.ARGB_8888)
            // PixelCopy result codes are never negative, so -1 marks a callback that has not run
            // yet and esperarAte waits until it has.
            var resultado = -1
            PixelCopy.request(janela, bitmap, { resultado = it }, Handler(Looper.getMainLooper()))
            esperarAte { resultado != -1 }
            assertEquals(PixelCopy.SUCCESS, resultado)
            // The NATIVE graphics mode on the class makes the window render real pixels for this
            // copy. The PNG is written under target, relative to the working directory.
            File("target/tela-inicial.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun comSessaoSalvaPulaOLogin() {
        // No server is started, so only the saved session can skip the login here.
        entrarComo()
        abrir()
        compose.onNodeWithText("Permitir localização").assertIsDisplayed()
        compose.onNodeWithText("Entrar").assertDoesNotExist()
    }
}
