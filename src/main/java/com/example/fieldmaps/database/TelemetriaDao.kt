/*
 * Reads and writes the buffered GPS points. inserir stores one point, obterNaoSincronizados
 * returns every row in id order, and deletarSincronizados removes rows by primary key.
 */
package com.example.fieldmaps.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TelemetriaDao {
    @Insert
    suspend fun inserir(ponto: TelemetriaEntity)

    // Todos os pontos ainda na tabela: os enviados com sucesso são apagados
    @Query("SELECT * FROM telemetria ORDER BY id")
    suspend fun obterNaoSincronizados(): List<TelemetriaEntity>

    @Delete
    suspend fun deletarSincronizados(pontos: List<TelemetriaEntity>)
}
