package com.draviza.myapplication

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.myapplication.ui.home.HomeFragment
import com.google.android.material.appbar.MaterialToolbar

/**
 * The app's start: the toolbar is the action bar, whose menu HomeFragment fills. It also sets the
 * daily reminder.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.topToolbar))

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, HomeFragment())
                .commit()
        }

        scheduleDailyReminder()
        // Without this permission ReminderReceiver shows nothing; from API 33 the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }

    /** An alarm that reaches ReminderReceiver once a day; setting it again replaces the last one. */
    private fun scheduleDailyReminder() {
        val reminder = PendingIntent.getBroadcast(
            this, 0, Intent(this, ReminderReceiver::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        getSystemService(AlarmManager::class.java).setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY,
            reminder
        )
    }
}
