package com.example.fieldmaps.util

import android.content.Context
import android.content.SharedPreferences

class PreferencesManager(context: Context) {

    // Cria o arquivo de preferências e o modo (MODE_PRIVATE torna seguro, só este app lê)
    private val prefs: SharedPreferences =
        context.getSharedPreferences("FieldMapsPrefs", Context.MODE_PRIVATE)

    /**
     * All four keys go in one editor batch; apply() updates memory at once and writes to disk
     * later.
     */
    fun salvarSessao(usuarioId: Int, empresaId: Int, nome: String) {
        prefs.edit().apply {
            putInt("usuario_id", usuarioId)
            putInt("empresa_id", empresaId)
            putString("usuario_nome", nome)
            putBoolean("is_logged_in", true)
            apply() // Grava em background
        }
    }

    /**
     * -1 means no id was saved.
     */
    fun obterUsuarioId(): Int = prefs.getInt("usuario_id", -1)
    fun obterEmpresaId(): Int = prefs.getInt("empresa_id", -1)
    fun obterUsuarioNome(): String = prefs.getString("usuario_nome", "") ?: ""
    fun isLogado(): Boolean = prefs.getBoolean("is_logged_in", false)

    /**
     * Removes the ids and name but keeps is_logged_in, set to false.
     */
    fun encerrarSessao() {
        prefs.edit().apply {
            remove("usuario_id")
            remove("empresa_id")
            remove("usuario_nome")
            putBoolean("is_logged_in", false)
            apply()
        }
    }



    // Salva a lista de IDs ativos (convertendo os números para Strings provisoriamente pois o SharedPreferences não aceita Set<Int>)
    fun salvarCamadasAtivas(ids: Set<Int>) {
        // Replaces the whole stored set; an empty input clears it.
        prefs.edit().putStringSet("camadas_ativas", ids.map { it.toString() }.toSet()).apply()
    }

    // Recupera os IDs e converte de volta para Int
    fun obterCamadasAtivas(): Set<Int> {
        val stringSet = prefs.getStringSet("camadas_ativas", emptySet()) ?: emptySet()
        // toInt() throws on any non-numeric entry.
        return stringSet.map { it.toInt() }.toSet()
    }

    fun salvarRotasAtivas(ids: Set<Int>) {
        prefs.edit().putStringSet("rotas_ativas", ids.map { it.toString() }.toSet()).apply()
    }

    fun obterRotasAtivas(): Set<Int> {
        val stringSet = prefs.getStringSet("rotas_ativas", emptySet()) ?: emptySet()
        return stringSet.map { it.toInt() }.toSet()
    }

}
