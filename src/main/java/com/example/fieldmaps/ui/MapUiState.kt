package com.example.fieldmaps.ui

import com.example.fieldmaps.model.CamadaShape
import com.example.fieldmaps.model.RotaKml

/**
 * Estado da tela do mapa.
 * - estaSincronizando/erroMensagem/mensagemSucesso: feedback de operações de sync
 * - usarSatelite: alterna entre satélite e mapa
 */
data class MapUiState(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val velocidadeKmH: Double = 0.0,
    val rotas: List<RotaKml> = emptyList(),
    val camadas: List<CamadaShape> = emptyList(),
    val estaSincronizando: Boolean = false,
    val erroMensagem: String? = null,
    val mensagemSucesso: String? = null,
    val modoGps3D: Boolean = false,
    val usarSatelite: Boolean = true
)
