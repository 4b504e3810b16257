package com.draviza.myapplication

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.myapplication.ZoomableImageView
import com.example.myapplication.ui.home.HomeFragment
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val daysSinceReference = ChronoUnit.DAYS.between(LocalDate.of(2025, 6, 27), LocalDate.now()).toInt()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.toolbar() = findViewById<MaterialToolbar>(R.id.topToolbar)
    private fun MainActivity.pager() = findViewById<ViewPager2>(R.id.viewPager)
    private fun MainActivity.select(id: Int) {
        assertTrue(toolbar().menu.performIdentifierAction(id, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.page(position: Int): RecyclerView.ViewHolder {
        val list = pager().getChildAt(0) as RecyclerView
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** Binds a page's holder as the pager does when it shows or recycles that page. */
    @Suppress("UNCHECKED_CAST")
    private fun MainActivity.bind(holder: RecyclerView.ViewHolder, position: Int) =
        (pager().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)

    private fun ZoomableImageView.shownName(): String =
        resources.getResourceEntryName(shadowOf(drawable).createdFromResId)

    @Test
    fun startShowsTheToolbarAsActionBarWithItsMenuAndHostsHome() {
        val activity = start()
        val toolbar = activity.toolbar()
        assertEquals(activity.getString(R.string.title_home), toolbar.title)
        assertEquals(toolbar.title, activity.supportActionBar!!.title)
        for (id in listOf(R.id.nav_previous, R.id.nav_next, R.id.nav_today, R.id.nav_skip_chevat, R.id.nav_website)) {
            assertTrue(toolbar.menu.findItem(id) != null)
        }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }

    @Test
    fun opensOnTodaysPageAmongAllDaysAndShowsEachDaysImage() {
        val activity = start()
        val pager = activity.pager()
        assertEquals(386, pager.adapter!!.itemCount)
        assertEquals(daysSinceReference % 386, pager.currentItem)
        val holder = activity.page(pager.currentItem)
        val image = holder.itemView.findViewById<ZoomableImageView>(R.id.photoView)
        for ((position, name) in listOf(0 to "tamouz1", 237 to "adaru1", 267 to "adard1", 385 to "sivan30")) {
            activity.bind(holder, position)
            assertEquals(name, image.shownName())
        }
    }

    @Test
    fun previousAndNextWrapAtBothEndsAndTodayComesBack() {
        val activity = start()
        val pager = activity.pager()
        val today = pager.currentItem
        pager.setCurrentItem(0, false)
        activity.select(R.id.nav_previous)
        assertEquals(385, pager.currentItem)
        activity.select(R.id.nav_next)
        assertEquals(0, pager.currentItem)
        activity.select(R.id.nav_next)
        assertEquals(1, pager.currentItem)
        activity.select(R.id.nav_today)
        assertEquals(today, pager.currentItem)
    }

    @Test
    fun yearTypeFlipsSavesRebuildsThePagesAndIsReadBackOnANewStart() {
        val activity = start()
        val item = activity.toolbar().menu.findItem(R.id.nav_skip_chevat)
        assertEquals(R.drawable.ic_skip_unchecked, shadowOf(item.icon).createdFromResId)
        assertEquals("↻ Chana Pochouta", item.title)

        activity.select(R.id.nav_skip_chevat)
        val prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("skipAdaru", false))
        assertEquals(356, activity.pager().adapter!!.itemCount)
        assertEquals(daysSinceReference % 356, activity.pager().currentItem)
        assertEquals(R.drawable.ic_skip_checked, shadowOf(item.icon).createdFromResId)
        assertEquals("🔄 Chana Mehouberete", item.title)
        assertEquals("שנה פשוטה Année Simple", ShadowToast.getTextOfLatestToast())

        val again = start()
        val pager = again.pager()
        assertEquals(356, pager.adapter!!.itemCount)
        assertEquals(daysSinceReference % 356, pager.currentItem)
        val holder = again.page(pager.currentItem)
        again.bind(holder, 237)
        assertEquals("adard1", holder.itemView.findViewById<ZoomableImageView>(R.id.photoView).shownName())

        again.select(R.id.nav_skip_chevat)
        assertEquals(386, pager.adapter!!.itemCount)
        assertTrue(!prefs.getBoolean("skipAdaru", true))
        assertEquals("שנה מעוברת Année Embolismique", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun websiteOpensTheSiteInABrowser() {
        val activity = start()
        activity.select(R.id.nav_website)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://hebrew-calendar.example"), intent.data)
    }

    private fun ZoomableImageView.scale() = FloatArray(9).also { imageMatrix.getValues(it) }[Matrix.MSCALE_X]

    /** Two fingers spread apart from 200 to 500 pixels around the middle of the view. */
    private fun pinch(target: View) {
        val start = SystemClock.uptimeMillis()
        val cx = target.width / 2f
        val cy = target.height / 2f
        fun event(action: Int, span: Float, pointers: Int): MotionEvent {
            val properties = Array(pointers) { i -> MotionEvent.PointerProperties().apply { id = i } }
            val coords = Array(pointers) { i ->
                MotionEvent.PointerCoords().apply { x = cx + (if (i == 0) -span else span) / 2; y = cy; pressure = 1f; size = 1f }
            }
            return MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, pointers, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        val second = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        target.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200f, 1))
        target.dispatchTouchEvent(event(second, 200f, 2))
        for (step in 1..10) {
            SystemClock.sleep(10)
            target.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200f + 30f * step, 2))
        }
        target.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500f, 2))
        target.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500f, 1))
    }

    @Test
    fun aPinchZoomsThePageWithoutTurningItAndARebindResetsTheZoom() {
        val activity = start()
        val pager = activity.pager()
        val today = pager.currentItem
        val holder = activity.page(today)
        val image = holder.itemView.findViewById<ZoomableImageView>(R.id.photoView)
        val unzoomed = image.scale()

        pinch(pager)
        assertTrue("zoom ${image.scale() / unzoomed}", image.scale() > 1.5f * unzoomed)
        assertEquals(today, pager.currentItem)

        activity.bind(holder, today)
        assertEquals(unzoomed, image.scale(), 0.0001f)
    }

    /** Fires the daily alarm that MainActivity set, as the alarm manager would. */
    private fun MainActivity.fireDailyAlarm(): NotificationManager {
        val alarm = shadowOf(getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        return getSystemService(NotificationManager::class.java)
    }

    @Test
    fun theDailyAlarmPostsTheReminderThatOpensTheApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = start()
        assertEquals(null, shadowOf(activity).lastRequestedPermission)

        val notification = shadowOf(activity.fireDailyAlarm()).getNotification(42)
        assertEquals("daily_halahot_channel", notification.channelId)
        assertEquals("Halakha du jour 📜", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT)!!.isNotBlank())
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun withoutThePermissionTheAppAsksForItAndTheAlarmPostsNothing() {
        val activity = start()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(0, shadowOf(activity.fireDailyAlarm()).size())
    }
}
