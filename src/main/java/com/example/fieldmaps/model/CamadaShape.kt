/*
 * Holds one layer entry read through Gson. The snake_case JSON keys are mapped, and selection and
 * local path stay mutable.
 */
package com.example.fieldmaps.model

import com.google.gson.annotations.SerializedName

data class CamadaShape(
    val id: Int,
    @SerializedName("nome_camada") val nomeCamada: String,
    @SerializedName("caminho_arquivo") val caminhoArquivo: String,
    var selecionada: Boolean = false,
    var caminhoLocal: String? = null
)
