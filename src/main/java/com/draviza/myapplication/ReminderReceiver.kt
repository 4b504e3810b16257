/*
 * Turns each received broadcast into one notification showing a randomly chosen message, which
 * opens MainActivity when tapped. The work runs in a fixed order: make sure the channel exists,
 * stop if notifications are not permitted, build the tap intent, pick the text, then post. The
 * channel id string must be the same here and in the builder, or the notification has no valid
 * channel on Android 8+.
 */
package com.draviza.myapplication

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlin.random.Random

/**
 * Reçoit le rappel et affiche la notification quotidienne
 * avec un message choisi aléatoirement pour varier le contenu.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Logs the device manufacturer and the epoch-millisecond time, so alarm delivery can be
        // checked per device.
        Log.d("Reminder", "Alarm received on ${Build.MANUFACTURER} at ${System.currentTimeMillis()}")
        // ✅ 1. Créer le canal de notification si nécessaire (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "daily_halahot_channel",
                "Halakha du jour",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = context.getSystemService(NotificationManager::class.java)
            // Runs on every broadcast; if a channel with this id already exists, the call does not
            // create a second one.
            manager.createNotificationChannel(channel)
        }

        // ✅ 2. Vérifier la permission POST_NOTIFICATIONS
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("Notif", "Permission manquante : notification ignorée.")
            // Returning here skips the notification for this broadcast only.
            return
        }

        // ✅ 3. Intent qui ouvre directement la MainActivity
        val mainIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK
            // discards any existing task so MainActivity opens fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // FLAG_IMMUTABLE sets the mutability that Android 12+ requires, and FLAG_UPDATE_CURRENT
        // refreshes the existing PendingIntent for request code 0.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // ✅ 4. Liste de messages humains pour varier les notifications
        val messages = listOf(
            "🕊️ Deux halakhot pour élever ta journée.",
            "📜 Ton instant sagesse du jour t’attend.",
            "✨ Halakha du jour — à ne pas manquer.",
            "🧠 Nourris ton esprit, lis les halakhot.",
            "📖 Deux éclats de lumière pour aujourd’hui."
        )
        // nextInt(5) returns 0 to 4, so each index is valid.
        val randomMessage = messages[Random.nextInt(messages.size)]

        // ✅ 5. Construire et envoyer la notification
        val notification: Notification = NotificationCompat.Builder(context, "daily_halahot_channel")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Halakha du jour 📜")
            .setContentText(randomMessage)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The fixed id 42 makes each new notification replace the previous one if it is still
        // shown.
        NotificationManagerCompat.from(context).notify(42, notification)
        Log.d("Notif", "Notification affichée avec succès")
    }
}
