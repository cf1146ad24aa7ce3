/*
 * Robolectric tests for the GPS path. They cover the permission prompt, and a location fix
 * reaching the state, the coordinate card and the telemetria table. They also cover the upload of
 * stored points and the foreground telemetry service. A custom LocationManager shadow makes update
 * requests fail without permission, so the retry after a grant can be observed.
 */
package com.example.fieldmaps

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.fieldmaps.database.TelemetriaEntity
import com.example.fieldmaps.services.TelemetriaService
import com.example.fieldmaps.ui.MapViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.location.modes.CameraMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Como num aparelho: sem a permissão de localização o pedido de atualizações lança SecurityException. */
@Implements(LocationManager::class)
class ShadowLocationManagerComPermissao : ShadowLocationManager() {
    @Implementation
    override fun requestLocationUpdates(provider: String?, minTime: Long, minDistance: Float, listener: LocationListener?) {
        // The permission is checked at call time, so a grant given later makes the next request go
        // through.
        if (ContextCompat.checkSelfPermission(ApplicationProvider.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) throw SecurityException("sem permissão de localização")
        super.requestLocationUpdates(provider, minTime, minDistance, listener)
    }
}

@RunWith(RobolectricTestRunner::class)
class GpsTelemetriaTest : TesteApp() {

    /** Responde ao último pedido de permissões como o sistema faz, pelo caminho que encerra o pedido. */
    private fun responderPedido(concedido: Boolean) = cenario!!.onActivity { atividade ->
        val pedido = shadowOf(atividade).lastRequestedPermission
        // Every requested permission gets the same answer; three requested permissions give an
        // array of three equal results.
        val resultado = if (concedido) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val dados = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", pedido.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(pedido.requestedPermissions.size) { resultado })
        // The activity method is reached by reflection and given the request's own code. It reads
        // the names and results from the two extras above, the same way a system answer arrives.
        ReflectionHelpers.callInstanceMethod<Unit>(atividade, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.java, pedido.requestCode), ClassParameter.from(Intent::class.java, dados))
    }

    @Test
    fun permissaoRecusadaContinuaPedindoEConcedidaAbreOMapa() {
        subirServidor()
        entrarComo()
        abrir()
        cenario!!.onActivity {
            assertEquals(true, Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
        // After a refusal the permission screen stays, and its button asks again without the map
        // opening.
        responderPedido(concedido = false)
        compose.waitForIdle()
        compose.onNodeWithText("Permitir localização").performClick()
        compose.onNodeWithText("Mapas").assertDoesNotExist()

        // Granting first and then answering yes lets the fine-location check in the result
        // callback open the map.
        concederLocalizacao()
        responderPedido(concedido = true)
        esperarTexto("Mapas")
    }

    @Test
    fun fixDoGpsChegaAoEstadoAoCartaoEATabela() {
        subirServidor()
        abrirMapa()
        val mapa = mapa()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -21.2
            longitude = -47.4
            speed = 10f
            time = 1_700_000_000_000
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        esperarTexto("-21.200000")
        compose.onNodeWithText("-47.400000").assertExists()

        // Location speed is in m/s and the state holds km/h: 10 m/s × 3.6 = 36 km/h.
        assertEquals(36.0, estado().velocidadeKmH, 0.01)
        assertEquals(-21.2, mapa.cameraPosition.target.latitude, 1e-9)
        assertEquals(14.0, mapa.cameraPosition.zoom, 0.0)
        // The first fix centers the camera on the position at zoom 14 and turns on tracking.
        assertEquals(CameraMode.TRACKING, mapa.locationComponent.cameraMode)

        esperarAte { pontosNaTabela().isNotEmpty() }
        val ponto = pontosNaTabela().single()
        // The stored speed is rounded to two decimals before comparing, to absorb rounding from
        // the m/s to km/h conversion.
        assertEquals(listOf(-21.2, -47.4, 36.0), listOf(ponto.lat, ponto.lng, Math.round(ponto.vel * 100) / 100.0))
        // dataHora is the fix time as text in this pattern, in the default time zone.
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date(fix.time)), ponto.dataHora)

        // Só o primeiro fix centraliza a câmera
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The second fix is a copy moved to latitude -21.3, with both its wall-clock and
        // elapsed-realtime stamps later than the first fix's.
        val outro = Location(fix).apply { latitude = -21.3; time += 5000; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(outro)
        esperarTexto("-21.300000")
        // The camera stays on the first fix's latitude, -21.2, even though the shown position
        // moved to -21.3.
        assertEquals(-21.2, mapa.cameraPosition.target.latitude, 1e-9)
    }

    @Test
    @Config(shadows = [ShadowLocationManagerComPermissao::class])
    fun gpsSemPermissaoTentaDeNovoEOOuvinteSaiComOViewModel() {
        subirServidor()
        entrarComo()
        abrir()
        // iniciarGps runs before any permission exists, so the shadow throws SecurityException.
        // After the grant, exactly one GPS request must be registered.
        cenario!!.onActivity { ViewModelProvider(it)[MapViewModel::class.java].iniciarGps(it, 1) }
        concederLocalizacao()
        responderPedido(concedido = true)
        esperarTexto("Mapas")
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size)

        // Closing the activity clears the ViewModel, and with it the listener must go, leaving no
        // GPS request.
        cenario!!.close()
        assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    /**
     * The points are stored before the map opens, so the first sync finds them already waiting.
     */
    private fun guardarPontos() = runBlocking {
        telemetriaDao().inserir(TelemetriaEntity(lat = -21.1, lng = -47.1, vel = 12.0, dataHora = "2026-12-01 08:00:00"))
        telemetriaDao().inserir(TelemetriaEntity(lat = -21.2, lng = -47.2, vel = 15.5, dataHora = "2026-12-01 08:00:05"))
    }

    @Test
    fun pontosGuardadosSaoEnviadosEApagados() {
        val servidor = subirServidor()
        guardarPontos()
        abrirMapa()
        // Opening the map sends the stored points, and a successful send deletes them from the
        // table.
        esperarAte { pontosNaTabela().isEmpty() }
        // Points reach the server in id order, each tagged with the user id the map was opened
        // with, 1 here.
        assertEquals(listOf("2026-12-01 08:00:00", "2026-12-01 08:00:05"), servidor.telemetria.map { it.get("data_hora").asString })
        assertEquals(1, servidor.telemetria[0].get("usuario_id").asInt)
    }

    @Test
    fun comErroDoServidorOsPontosFicam() {
        val servidor = subirServidor()
        guardarPontos()
        // With user 99 the upload reaches the server, because the telemetria action is recorded,
        // but the server accepts no points and both rows must stay.
        abrirMapa(usuarioId = 99)
        esperarAte { "telemetria" in servidor.acoes }
        // The short pause leaves time for a delete that must not happen to show up before the rows
        // are counted.
        Thread.sleep(300)
        assertEquals(2, pontosNaTabela().size)
        assertEquals(0, servidor.telemetria.size)
    }

    @Test
    fun servicoDeTelemetriaFicaEmPrimeiroPlano() {
        subirServidor()
        abrirMapa()
        esperarTexto("Mapas")
        val intent = shadowOf(app).nextStartedService
        assertEquals(TelemetriaService::class.java.name, intent.component!!.className)
        // Robolectric only records the intent of a started service, so the service is created and
        // started by hand with that intent to inspect its foreground notification.
        val servico = Robolectric.buildService(TelemetriaService::class.java, intent).create().startCommand(0, 1).get()
        val notificacao = shadowOf(servico).lastForegroundNotification
        assertNotNull(notificacao)
        assertEquals("telemetria", notificacao.channelId)
    }
}
