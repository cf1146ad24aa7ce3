/*
 * Route entry shaped like CamadaShape, reading nome_rota instead of nome_camada, with mutable
 * selection and local path.
 */
package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

data class RotaKml(
    val id: Int,
    @SerializedName("nome_rota") val nomeRota: String,
    @SerializedName("caminho_arquivo") val caminhoArquivo: String,
    var selecionada: Boolean = false,
    var caminhoLocal: String? = null
)
