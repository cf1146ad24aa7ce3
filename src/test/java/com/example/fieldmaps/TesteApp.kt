/*
 * Shared base for the app's Robolectric tests. It runs ServidorApi on one port per JVM, saves a
 * session and the location permission, and launches MainActivity. It then advances the paused main
 * looper and Compose until a condition holds. mapa and estado read from the opened scenario, so
 * abrir must come first. encerrar then closes the activity, stops the server and empties the
 * database.
 */
package com.example.fieldmaps

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.fieldmaps.database.AppDatabase
import com.example.fieldmaps.servidor.ServidorApi
import com.example.fieldmaps.ui.MapUiState
import com.example.fieldmaps.ui.MapViewModel
import com.example.fieldmaps.util.PreferencesManager
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.Shadows.shadowOf

/** Apoio comum: o servidor substituto numa porta fixa por JVM, a sessão, a abertura do app e as esperas. */
abstract class TesteApp {
    /**
     * An empty rule opens no activity: abrir launches it, and the rule only waits on Compose and
     * queries it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val app: Application = ApplicationProvider.getApplicationContext()
    var servidor: ServidorApi? = null
    var cenario: ActivityScenario<MainActivity>? = null

    /**
     * Bound to porta, which the URLs set in the companion object point to.
     */
    fun subirServidor(): ServidorApi = ServidorApi(porta = porta).iniciar().also { servidor = it }

    fun entrarComo(usuarioId: Int = 1, empresaId: Int = 10, nome: String = "Ana Souza") =
        PreferencesManager(app).salvarSessao(usuarioId, empresaId, nome)

    fun concederLocalizacao() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun abrir(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { cenario = it }

    /** Sessão salva e localização concedida: o app abre direto no mapa. */
    fun abrirMapa(usuarioId: Int = 1, empresaId: Int = 10) {
        entrarComo(usuarioId, empresaId)
        concederLocalizacao()
        abrir()
    }

    /** Dispatchers.Main é o looper principal, pausado: avança-o, e os quadros do Compose, até a condição valer. */
    fun esperarAte(segundos: Int = 15, condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + segundos * 1000L
        while (!condicao()) {
            // With the default 15 the limit is now plus 15000 ms; past it, check throws
            // IllegalStateException.
            check(System.currentTimeMillis() < limite) { "Condição não atingida em $segundos s" }
            // The pause gives other threads, such as the HTTP server's, time to finish before the
            // looper is drained again.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
        }
    }

    fun esperarTexto(texto: String) =
        esperarAte { compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    fun mapa(): MapLibreMap {
        var mapView: MapView? = null
        esperarAte { cenario!!.onActivity { mapView = procurarMapView(it.window.decorView) }; mapView != null }
        var mapa: MapLibreMap? = null
        // The first getMapAsync may post its callback to the main looper, so mapa stays null until
        // esperarAte drains it.
        mapView!!.getMapAsync { mapa = it }
        // This stays null until the app calls setStyle on this map.
        esperarAte { mapa?.style != null }
        return mapa!!
    }

    private fun procurarMapView(view: View): MapView? = when (view) {
        is MapView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { procurarMapView(view.getChildAt(it)) }
        else -> null
    }

    fun telemetriaDao() = AppDatabase.getDatabase(app).telemetriaDao()

    fun pontosNaTabela() = runBlocking { telemetriaDao().obterNaoSincronizados() }

    /** O estado atual do MapViewModel da atividade aberta. */
    fun estado(): MapUiState {
        var estado: MapUiState? = null
        // This returns the ViewModel the activity already holds, not a new one.
        cenario!!.onActivity { estado = ViewModelProvider(it)[MapViewModel::class.java].uiState.value }
        return estado!!
    }

    /** O banco é um singleton que sobrevive entre testes: cada teste deixa a tabela vazia. */
    @After
    fun encerrar() {
        cenario?.close()
        servidor?.parar()
        // Room refuses clearAllTables on the main thread, which is the test thread here, so it
        // runs on a new thread that is joined before the next test.
        Thread { AppDatabase.getDatabase(app).clearAllTables() }.apply { start(); join() }
    }

    /** O ApiClient lê as configurações uma vez por JVM: a porta é escolhida uma vez e cada teste sobe nela um servidor novo. */
    companion object {
        /**
         * A class loaded again in the same JVM finds the property and reuses the port.
         * ServerSocket(0) takes a free port from the OS and closes it so that ServidorApi can bind
         * it.
         */
        val porta: Int = System.getProperty("fieldmaps.teste.porta")?.toInt() ?: ServerSocket(0).use { it.localPort }.also {
            System.setProperty("fieldmaps.teste.porta", "$it")
            System.setProperty("fieldmaps.api.url", "http://127.0.0.1:$it/")
            System.setProperty("fieldmaps.arquivos.url", "http://127.0.0.1:$it/")
        }
    }
}
