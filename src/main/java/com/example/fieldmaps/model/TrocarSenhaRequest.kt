package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

// TROCA DE SENHA
data class TrocarSenhaRequest(
    val action: String = "trocar_senha",
    @SerializedName("usuario_id") val usuarioId: Int,
    @SerializedName("senha_atual") val senhaAtual: String,
    @SerializedName("nova_senha") val novaSenha: String
)
