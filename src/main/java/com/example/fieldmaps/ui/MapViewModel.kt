/*
 * Holds the map screen's state and runs three flows: GPS tracking, map sync and password change.
 * iniciarGps registers a location listener that pushes each fix into uiState and stores it in the
 * local telemetry table. It then starts a loop that uploads pending rows every 60 seconds and
 * deletes them once the server confirms. sincronizarDados fetches route and layer lists, downloads
 * each GeoJSON into filesDir, caches the raw lists in SharedPreferences and falls back to that
 * cache when the call fails. Selection toggles go both into uiState and into PreferencesManager,
 * so later syncs and offline loads restore them.
 */
package com.example.fieldmaps.ui

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.fieldmaps.database.AppDatabase
import com.example.fieldmaps.database.TelemetriaDao
import com.example.fieldmaps.database.TelemetriaEntity
import com.example.fieldmaps.model.CamadaShape
import com.example.fieldmaps.model.RotaKml
import com.example.fieldmaps.model.SyncRequest
import com.example.fieldmaps.model.TrocarSenhaRequest
import com.example.fieldmaps.network.ApiClient
import com.example.fieldmaps.util.PreferencesManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MapViewModel : ViewModel() {

    /**
     * Every write in this class goes through update on this flow, so concurrent coroutines replace
     * the whole MapUiState atomically instead of overwriting each other's fields.
     */
    private val _uiState = MutableStateFlow(MapUiState())
    val uiState: StateFlow<MapUiState> = _uiState.asStateFlow()

    /**
     * A non-null value means GPS tracking has started. It goes back to null only when permission
     * is refused.
     */
    private var locationManager: LocationManager? = null

    fun iniciarGps(context: Context, usuarioId: Int) {
        // Only the first permitted call registers the listener and starts the sync loop, so repeated calls
        // never create a second listener or a second upload loop.
        if (locationManager != null) return

        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The dao and the formatter are captured by the listener and by the sync loop, so every
        // fix and every upload uses the same instances.
        val dao = AppDatabase.getDatabase(context).telemetriaDao()
        val formatoData = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        // Captura o ID Físico único do celular
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "DISPOSITIVO_DESCONHECIDO"

        // Each fix takes two paths: straight into uiState for the map, and into the database as a
        // pending point for the upload loop.
        val locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Location.speed is in metres per second, so multiplying by 3.6 gives km/h. For
                // example, 5 m/s becomes 18 km/h.
                val velocidadeGps = location.speed * 3.6

                // Update imediato na interface do usuário (Faz o ponto aparecer na tela instantaneamente)
                _uiState.update {
                    // The state is updated before the database insert is launched, so the marker
                    // never waits on disk I/O.
                    it.copy(
                        latitude = location.latitude,
                        longitude = location.longitude,
                        velocidadeKmH = velocidadeGps
                    )
                }

                // Salva localmente em segundo plano (SQLite)
                viewModelScope.launch(Dispatchers.IO) {
                    // location.time is epoch milliseconds. It is formatted in the device's default
                    // time zone as yyyy-MM-dd HH:mm:ss, which is the text sent to the API as
                    // dataHora.
                    val dataHoraAtual = formatoData.format(Date(location.time))
                    val ponto = TelemetriaEntity(
                        lat = location.latitude,
                        lng = location.longitude,
                        vel = velocidadeGps,
                        dataHora = dataHoraAtual
                    )
                    // Each fix becomes one row that stays pending until a confirmed upload deletes
                    // it.
                    dao.inserir(ponto)
                }
            }
        }

        // Tenta registrar a API Nativa de Localização de forma segura
        try {
            // Updates arrive at most every 3000 ms and only after moving at least 2 metres, so a
            // stationary device adds few rows.
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                3000L, // 3 segundos
                2f,    // 2 metros
                locationListener
            )
            // O ouvinte sai junto com o ViewModel, quando ele é descartado.
            addCloseable { locationManager?.removeUpdates(locationListener) }

            // Inicia o Sincronizador de Pontos Pendentes
            iniciarMotorDeSincronizacao(dao, usuarioId, deviceId)

        } catch (e: SecurityException) {
            Log.e("GPS", "Permissão negada pelo sistema: ${e.message}")
            // Nada foi registrado: a próxima chamada, já com a permissão, tenta de novo.
            locationManager = null
        } catch (e: Exception) {
            // On this path locationManager stays non-null, so later calls to iniciarGps return at
            // the first check.
            Log.e("GPS", "Erro de hardware: ${e.message}")
        }
    }

    // --- O MOTOR DE ENVIO DE DADOS PARA A API (Roda a cada 60 segundos) ---
    private fun iniciarMotorDeSincronizacao(dao: TelemetriaDao, usuarioId: Int, deviceId: String) {
        // Runs on the IO dispatcher inside viewModelScope, so the loop lives as long as the
        // ViewModel.
        viewModelScope.launch(Dispatchers.IO) {
            // The delay sits outside the try, so a failed round still waits the full 60 seconds
            // before retrying. Cancelling viewModelScope ends the loop at that delay.
            while (true) {
                try {
                    // Every row still in the table is pending. Rows leave only through
                    // deletarSincronizados, so failed rounds resend the same points plus any new
                    // ones.
                    val pendentes = dao.obterNaoSincronizados()

                    if (pendentes.isNotEmpty()) {
                        // Convertendo Entity para o modelo de requisição exigido pela API
                        val pontosRequest = pendentes.map {
                            com.example.fieldmaps.model.PontoGps(
                                lat = it.lat,
                                lng = it.lng,
                                vel = it.vel,
                                dataHora = it.dataHora
                            )
                        }

                        // deviceId is ANDROID_ID, or the fixed fallback text when that lookup
                        // returns null. It lets the server tell apart devices that share a
                        // usuarioId.
                        val requisicao = com.example.fieldmaps.model.TelemetriaRequest(
                            usuarioId = usuarioId,
                            deviceId = deviceId,
                            pontos = pontosRequest
                        )

                        val resposta = com.example.fieldmaps.network.ApiClient.apiService.enviarTelemetria(requisicao)

                        // Both an HTTP success and a body status of "success" are required.
                        // Anything else keeps the rows for the next round. For example, 40 pending
                        // points rejected now are sent again, together with newer ones, 60 seconds
                        // later.
                        if (resposta.isSuccessful && resposta.body()?.status == "success") {
                            // Only the rows that were read and sent are deleted. Points inserted
                            // while the request was in flight stay pending for the next cycle.
                            dao.deletarSincronizados(pendentes)
                            android.util.Log.d("TELEMETRIA", "Descarregou ${pendentes.size} pontos com sucesso.")
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("TELEMETRIA", "Sem internet ou falha de conexão. Acumulando dados locais...")
                }
                kotlinx.coroutines.delay(60000L) // 60 segundos
            }
        }
    }

    /**
     * Sets the busy flag and clears old messages first. The saved selections are read before the
     * coroutine starts, and both the online and offline branches use them.
     */
    fun sincronizarDados(context: Context, empresaId: Int, usuarioId: Int) {
        _uiState.update { it.copy(estaSincronizando = true, erroMensagem = null, mensagemSucesso = null) }

        val prefs = PreferencesManager(context)
        val camadasSalvas = prefs.obterCamadasAtivas()
        val rotasSalvas = prefs.obterRotasAtivas()

        viewModelScope.launch {
            try {
                // 1. Tenta buscar os mapas da internet
                val request = SyncRequest(
                    empresaId = empresaId,
                    usuarioId = usuarioId
                )
                // An exception here, such as no network or a timeout, goes to the offline branch
                // in the catch below.
                val response = ApiClient.apiService.syncMapas(request)

                // A response that is not successful, or whose status is not "success", counts as
                // offline too and is served from cache with a different notice.
                if (response.isSuccessful && response.body()?.status == "success") {
                    val dados = response.body()?.dados

                    // ==========================================
                    // FLUXO NORMAL ONLINE: Baixa e Atualiza o Cache
                    // ==========================================
                    val rotasBaixadas = dados?.rotas?.map { rota ->
                        val caminhoLocal = baixarArquivoFisico(context, rota.caminhoArquivo!!, "rota_${rota.id}.geojson")
                        // Restores the user's saved selection and keeps the local file path in
                        // caminhoLocal, or null if the download failed.
                        rota.copy(selecionada = rotasSalvas.contains(rota.id), caminhoLocal = caminhoLocal)
                    } ?: emptyList()

                    // Same merge as for routes. Downloads run one after another, because each
                    // baixarArquivoFisico call suspends until its file is done.
                    val camadasBaixadas = dados?.camadas?.map { camada ->
                        val caminhoLocal = baixarArquivoFisico(context, camada.caminhoArquivo!!, "camada_${camada.id}.geojson")
                        camada.copy(selecionada = camadasSalvas.contains(camada.id), caminhoLocal = caminhoLocal)
                    } ?: emptyList()

                    // Salva as listas brutas da API no cache para uso offline futuro
                    val sharedPref = context.getSharedPreferences("FieldMapsPrefs", Context.MODE_PRIVATE)
                    val gson = Gson()
                    with(sharedPref.edit()) {
                        // The raw API lists are cached, not the copies with selecionada and
                        // caminhoLocal. The offline path works those two fields out again from
                        // preferences and disk.
                        putString("cache_rotas_json", gson.toJson(dados?.rotas))
                        putString("cache_camadas_json", gson.toJson(dados?.camadas))
                        apply()
                    }

                    // A failed download leaves that item's caminhoLocal null, but the item still
                    // appears in the lists.
                    _uiState.update { it.copy(rotas = rotasBaixadas, camadas = camadasBaixadas, estaSincronizando = false, mensagemSucesso = "Configurações e mapas carregados!") }

                } else {
                    // A API respondeu, mas sem sucesso
                    carregarDadosDoCacheOffline(context, camadasSalvas, rotasSalvas, "Painel offline. Usando mapas locais.")
                }

            } catch (e: Exception) {
                // ==========================================
                // FLUXO OFFLINE (Sem Internet / Timeout): Lê do Cache
                // ==========================================
                carregarDadosDoCacheOffline(context, camadasSalvas, rotasSalvas, "Modo Offline ativo. Mapas locais carregados.")
            }
        }
    }

    // --- FUNÇÃO AUXILIAR PARA LER OS GEOJSONS DO CACHE ---
    private fun carregarDadosDoCacheOffline(
        context: Context,
        camadasSalvas: Set<Int>,
        rotasSalvas: Set<Int>,
        aviso: String
    ) {
        // Both failure paths of sincronizarDados end here, so this function must always clear
        // estaSincronizando, whether it succeeds or fails.
        try {
            val sharedPref = context.getSharedPreferences("FieldMapsPrefs", Context.MODE_PRIVATE)
            val gson = Gson()
            // Before the first successful sync these keys are absent, so both lists come out empty
            // and the user sees only the notice.
            val rotasJson = sharedPref.getString("cache_rotas_json", null)
            val camadasJson = sharedPref.getString("cache_camadas_json", null)

            // Desserializa a string JSON de volta para objetos Kotlin
            val rotasCache: List<RotaKml> = if (rotasJson.isNullOrEmpty()) emptyList() else gson.fromJson(rotasJson, object : TypeToken<List<RotaKml>>() {}.type)
            val camadasCache: List<CamadaShape> = if (camadasJson.isNullOrEmpty()) emptyList() else gson.fromJson(camadasJson, object : TypeToken<List<CamadaShape>>() {}.type)

            // Recria e rebate o caminho físico dos arquivos GeoJSON locais
            val rotasRestauradas = rotasCache.map { rota ->
                val arquivoLocal = java.io.File(context.filesDir, "rota_${rota.id}.geojson")
                // The file name must match the one used by sincronizarDados. For example, id 7
                // becomes rota_7.geojson. A route whose file was never downloaded keeps a null
                // path.
                rota.copy(
                    selecionada = rotasSalvas.contains(rota.id),
                    caminhoLocal = if (arquivoLocal.exists()) arquivoLocal.absolutePath else null
                )
            }

            val camadasRestauradas = camadasCache.map { camada ->
                val arquivoLocal = java.io.File(context.filesDir, "camada_${camada.id}.geojson")
                camada.copy(
                    selecionada = camadasSalvas.contains(camada.id),
                    caminhoLocal = if (arquivoLocal.exists()) arquivoLocal.absolutePath else null
                )
            }

            _uiState.update {
                it.copy(
                    estaSincronizando = false,
                    rotas = rotasRestauradas,
                    camadas = camadasRestauradas,
                    mensagemSucesso = aviso
                )
            }
        } catch (jsonError: Exception) {
            // A cache that cannot be parsed lands here. rotas and camadas keep whatever they held
            // before.
            _uiState.update { it.copy(estaSincronizando = false, erroMensagem = "Falha ao carregar mapas locais.") }
        }
    }

    // --- SUPER MOTOR DE DOWNLOAD ---
    private suspend fun baixarArquivoFisico(context: Context, urlRemota: String, nomeArquivoLocal: String): String? {
        // Network and file I/O run on the IO dispatcher. The caller resumes with the absolute
        // path, or with null on any failure.
        return withContext(Dispatchers.IO) {
            try {
                // A URL starting with https is used as is. Otherwise it is treated as relative and
                // appended to the base from the fieldmaps.arquivos.url system property or the
                // built-in default.
                val urlCompleta = if (urlRemota.startsWith("https")) urlRemota else "${System.getProperty("fieldmaps.arquivos.url", "https://servidor-mapas.example/")}$urlRemota"

                val arquivo = java.io.File(context.filesDir, nomeArquivoLocal)

                android.util.Log.d("DIAGNOSTICO_URL", "Tentando baixar de: $urlCompleta")

                // An existing file of at least 100 bytes is reused without contacting the server,
                // so it is never refreshed. A file under 100 bytes is downloaded again.
                if (!arquivo.exists() || arquivo.length() < 100) {
                    android.util.Log.d("DOWNLOAD_MAPA", "Iniciando download de: $urlCompleta")

                    val url = java.net.URL(urlCompleta)
                    val connection = url.openConnection()
                    // Connecting and each read have separate 15-second limits. Either one timing
                    // out goes to the catch, which deletes the partial file.
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000

                    val input = connection.getInputStream()
                    // Opening the stream truncates any existing short file before the copy starts.
                    val output = java.io.FileOutputStream(arquivo)

                    try {
                        input.copyTo(output)
                    } finally {
                        input.close()
                        output.close()
                    }

                    android.util.Log.d("DOWNLOAD_MAPA", "Download concluído com sucesso!")
                }

                // Returned both after a fresh download and when an existing file is reused.
                arquivo.absolutePath
            } catch (e: Exception) {
                android.util.Log.e("DOWNLOAD_ERRO", "Falha absurda ao baixar $urlRemota: ${e.localizedMessage}")
                // Um arquivo pela metade seria reaproveitado como válido nas próximas sincronizações.
                java.io.File(context.filesDir, nomeArquivoLocal).delete()
                e.printStackTrace()
                null
            }
        }
    }

    // Função para "limpar" os avisos assim que eles já forem mostrados na tela
    fun resetarGatilhosMensagem() {
        // The UI calls this after showing a message, so the same message is not shown again when
        // the state is next collected.
        _uiState.update { it.copy(erroMensagem = null, mensagemSucesso = null) }
    }

    fun mudarEstiloMapa(satelite: Boolean) {
        _uiState.update { it.copy(usarSatelite = satelite) }
    }

    /**
     * Flips one route's flag and saves the full set of selected ids, not just the changed one, so
     * the saved set always matches the list. An unknown id changes nothing but saves the current
     * selection again.
     */
    fun alternarRota(context: Context, id: Int, ativa: Boolean) {
        _uiState.update { state ->
            val rotasAtualizadas = state.rotas.map { if (it.id == id) it.copy(selecionada = ativa) else it }

            // SALVA NA MEMÓRIA FIXA
            val prefs = PreferencesManager(context)
            val idsParaSalvar = rotasAtualizadas.filter { it.selecionada }.map { it.id }.toSet()
            prefs.salvarRotasAtivas(idsParaSalvar)

            state.copy(rotas = rotasAtualizadas)
        }
    }

    /**
     * Same pattern as alternarRota, but for layers and their own preferences key.
     */
    fun alternarCamada(context: Context, id: Int, ativa: Boolean) {
        _uiState.update { state ->
            val camadasAtualizadas = state.camadas.map { if (it.id == id) it.copy(selecionada = ativa) else it }

            // SALVA NA MEMÓRIA FIXA
            val prefs = PreferencesManager(context)
            val idsParaSalvar = camadasAtualizadas.filter { it.selecionada }.map { it.id }.toSet()
            prefs.salvarCamadasAtivas(idsParaSalvar)

            state.copy(camadas = camadasAtualizadas)
        }
    }

    /**
     * Reuses estaSincronizando as the busy flag and clears old messages, so the UI shows one
     * loading indicator for sync and password change.
     */
    fun trocarSenha(usuarioId: Int, senhaAtual: String, novaSenha: String) {
        _uiState.update { it.copy(estaSincronizando = true, erroMensagem = null, mensagemSucesso = null) }

        viewModelScope.launch {
            try {
                val request = TrocarSenhaRequest(
                    usuarioId = usuarioId,
                    senhaAtual = senhaAtual,
                    novaSenha = novaSenha
                )

                val response = ApiClient.apiService.trocarSenha(request)

                // The server's message is preferred when present. Otherwise fixed texts are used
                // for success and failure.
                if (response.isSuccessful && response.body()?.status == "success") {
                    _uiState.update { it.copy(estaSincronizando = false, mensagemSucesso = response.body()?.message ?: "Senha atualizada!") }
                } else {
                    // Any non-success, including an HTTP error with no readable body, is reported
                    // with the server message when one exists, or else as a wrong current
                    // password.
                    _uiState.update { it.copy(estaSincronizando = false, erroMensagem = response.body()?.message ?: "Senha atual incorreta.") }
                }

            } catch (e: Exception) {
                // Only exceptions, such as no connection, get the connection-failure text. Every
                // path clears estaSincronizando.
                _uiState.update { it.copy(estaSincronizando = false, erroMensagem = "Falha de conexão com o servidor.") }
            }
        }
    }
}
