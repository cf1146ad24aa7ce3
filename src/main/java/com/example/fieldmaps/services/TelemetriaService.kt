/*
 * Runs a location-type foreground service that only shows an ongoing, low-importance notification
 * while telemetry is recorded. It does no location work itself and cannot be bound.
 */
package com.example.fieldmaps.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

/**
 * Mantém o app em primeiro plano (tipo localização) enquanto o GPS grava a telemetria.
 */
class TelemetriaService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val canalId = "telemetria"
        // Creating a channel whose id already exists adds no new channel, so repeating this on
        // every start command leaves one "telemetria" channel.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(canalId, "Telemetria GPS", NotificationManager.IMPORTANCE_LOW)
        )
        val notificacao = NotificationCompat.Builder(this, canalId)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("FieldMaps")
            .setContentText("Registrando a localização")
            .setOngoing(true)
            .build()
        // Every start reuses notification id 1, so repeated start commands replace the same
        // notification instead of stacking new ones.
        ServiceCompat.startForeground(this, 1, notificacao, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // recreated service gets this call with a null intent.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
