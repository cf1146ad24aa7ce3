// Substituto do servidor da empresa (api.php e os arquivos GeoJSON), que não está disponível aqui:
// um servidor HTTP pequeno, do próprio JDK, que os testes e o comando de início sobem na interface local.
package com.example.fieldmaps.servidor

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * POST /api.php responde às ações login, trocar_senha, sync e telemetria a partir de dados/semente.json,
 * que é lido ao iniciar; o estado muda em memória conforme chegam as requisições. Qualquer outro caminho
 * por GET entrega o arquivo de mesmo nome da pasta dados/.
 */
class ServidorApi(private val pasta: File = File("stubs/server/dados"), porta: Int = 0) {

    private val gson = Gson()
    private val dados: JsonObject = JsonParser.parseString(File(pasta, "semente.json").readText()).asJsonObject
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0)

    /** Ações recebidas em /api.php, na ordem de chegada. */
    val acoes = mutableListOf<String>()

    /** Pontos recebidos pela ação telemetria, cada um com usuario_id e device_id. */
    val telemetria = mutableListOf<JsonObject>()

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/") { troca -> troca.use { atender(it) } }
    }

    fun iniciar(): ServidorApi = apply { http.start() }

    fun parar() = http.stop(0)

    private fun atender(troca: HttpExchange) {
        val caminho = troca.requestURI.path.trimStart('/')
        if (troca.requestMethod == "POST" && caminho == "api.php") {
            val resposta = try {
                val pedido = JsonParser.parseString(troca.requestBody.reader().readText()).asJsonObject
                responder(pedido)
            } catch (e: Exception) {
                erro("Requisição inválida.")
            }
            enviar(troca, 200, gson.toJson(resposta).toByteArray(), "application/json; charset=utf-8")
            return
        }
        val arquivo = File(pasta, caminho)
        if (troca.requestMethod == "GET" && arquivo.isFile) {
            enviar(troca, 200, arquivo.readBytes(), "application/geo+json")
        } else {
            enviar(troca, 404, "Arquivo não encontrado".toByteArray(), "text/plain; charset=utf-8")
        }
    }

    @Synchronized
    private fun responder(pedido: JsonObject): JsonObject = when (pedido.get("action")?.asString?.also { acoes += it }) {
        "login" -> login(pedido)
        "trocar_senha" -> trocarSenha(pedido)
        "sync" -> sync(pedido)
        "telemetria" -> receberTelemetria(pedido)
        else -> erro("Ação desconhecida.")
    }

    private fun usuarios() = dados.getAsJsonArray("usuarios").map { it.asJsonObject }

    private fun usuario(id: Int) = usuarios().firstOrNull { it.get("id").asInt == id }

    private fun login(pedido: JsonObject): JsonObject {
        val email = pedido.get("email").asString
        val usuario = usuarios().firstOrNull { it.get("email").asString.equals(email, ignoreCase = true) }
        if (usuario == null || usuario.get("senha").asString != pedido.get("senha").asString) {
            return erro("E-mail ou senha incorretos.")
        }
        return sucesso("Login realizado.").apply {
            add("usuario", JsonObject().apply {
                for (campo in listOf("id", "empresa_id", "nome", "nivel_acesso")) add(campo, usuario.get(campo))
            })
        }
    }

    private fun trocarSenha(pedido: JsonObject): JsonObject {
        val usuario = usuario(pedido.get("usuario_id").asInt) ?: return erro("Usuário não encontrado.")
        if (usuario.get("senha").asString != pedido.get("senha_atual").asString) return erro("Senha atual incorreta.")
        val nova = pedido.get("nova_senha").asString
        if (nova.isBlank()) return erro("A nova senha não pode ficar em branco.")
        usuario.addProperty("senha", nova)
        return sucesso("Senha alterada com sucesso!")
    }

    private fun sync(pedido: JsonObject): JsonObject {
        val empresaId = pedido.get("empresa_id").asInt
        val usuario = usuario(pedido.get("usuario_id").asInt)
        if (usuario == null || usuario.get("empresa_id").asInt != empresaId) return erro("Acesso negado a esta empresa.")
        fun daEmpresa(lista: String) = JsonArray().apply {
            dados.getAsJsonArray(lista).map { it.asJsonObject }
                .filter { it.get("empresa_id").asInt == empresaId }
                .forEach { item -> add(item.deepCopy().apply { remove("empresa_id") }) }
        }
        return sucesso("Mapas da empresa.").apply {
            add("dados", JsonObject().apply {
                add("rotas", daEmpresa("rotas"))
                add("camadas", daEmpresa("camadas"))
            })
        }
    }

    private fun receberTelemetria(pedido: JsonObject): JsonObject {
        val usuarioId = pedido.get("usuario_id").asInt
        if (usuario(usuarioId) == null) return erro("Usuário não encontrado.")
        val pontos = pedido.getAsJsonArray("pontos").map { it.asJsonObject }
        pontos.forEach { ponto ->
            telemetria += ponto.deepCopy().apply {
                addProperty("usuario_id", usuarioId)
                add("device_id", pedido.get("device_id"))
            }
        }
        return sucesso("Telemetria recebida.").apply { addProperty("total_inseridos", pontos.size) }
    }

    private fun sucesso(mensagem: String) = JsonObject().apply {
        addProperty("status", "success")
        addProperty("message", mensagem)
    }

    private fun erro(mensagem: String) = JsonObject().apply {
        addProperty("status", "error")
        addProperty("message", mensagem)
    }

    private fun enviar(troca: HttpExchange, codigo: Int, corpo: ByteArray, tipo: String) {
        troca.responseHeaders.add("Content-Type", tipo)
        troca.sendResponseHeaders(codigo, corpo.size.toLong())
        troca.responseBody.write(corpo)
    }
}
