/*
 * Robolectric tests that run the app against a local almanac site and compare each field with what
 * the lunar library computes for that date. Each check follows awaitLoaded, so it runs only once
 * the loading dialog has hidden. The failure tests stop the site or repoint the page base, and the
 * last one destroys screens before their responses arrive.
 */
package com.qx.hl

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.widget.TextView
import awaitLoaded
import com.nlf.calendar.Solar
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pointAt
import serveSite

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val site = serveSite()
    private val today = Calendar.getInstance()
    private val year = today.get(Calendar.YEAR)
    private val month = today.get(Calendar.MONTH) + 1
    private val day = today.get(Calendar.DAY_OF_MONTH)

    @After
    fun stopSite() = site.stop(0)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Two items per line: ["a","b","c"] gives "a b\nc ", since each odd index ends a line and each
     * even one adds a space.
     */
    private fun twoToALine(items: List<String>) = items.withIndex().joinToString("") { (i, s) -> s + if (i % 2 != 0) "\n" else " " }

    private fun assertShowsDay(activity: Activity, y: Int, m: Int, d: Int) {
        val l = Solar.fromYmd(y, m, d).lunar
        assertEquals("$y.$m.$d", activity.text(R.id.tvDateTitle))
        assertEquals("$d", activity.text(R.id.tvCurrDay))
        assertEquals(twoToALine(l.dayYi), activity.text(R.id.tvYi))
        assertEquals(twoToALine(l.dayJi), activity.text(R.id.tvJi))
        assertEquals("${l.yearInGanZhi}年 ${l.monthInChinese}月${l.dayInChinese}", activity.text(R.id.tvNongli))
        assertEquals("${l.pengZuGan} ${l.pengZuZhi}", activity.text(R.id.tv11))
        assertEquals(l.dayJiShen.joinToString(" ") + "\n" + l.dayXiongSha.joinToString(" "), activity.text(R.id.tv13))
        // Clauses of xiuSong are split at the full-width comma and stop, empty ones dropped, one
        // per line: "A，B。" gives "A\nB\n".
        assertEquals(l.xiuSong.split("，", "。").filter { it.isNotEmpty() }.joinToString("") { it + "\n" }, activity.text(R.id.tv18))
    }

    @Test
    fun opensOnTodaysAlmanac() {
        val activity = launch()
        awaitLoaded()
        assertShowsDay(activity, year, month, day)
    }

    @Test
    fun pickingAnotherDayReloadsIt() {
        val activity = launch()
        awaitLoaded()
        activity.findViewById<TextView>(R.id.tvDateTitle).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so the dialog must open on today with month - 1.
        assertEquals(listOf(year, month - 1, day), picker.datePicker.run { listOf(this.year, this.month, dayOfMonth) })
        // Month 1 is February, hence the 2027.2.6 check below.
        picker.updateDate(2027, 1, 6)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitLoaded()
        assertShowsDay(activity, 2027, 2, 6)
    }

    @Test
    fun unreachableSiteShowsFailureToast() {
        // With the site stopped, the fetch cannot connect.
        site.stop(0)
        val activity = launch()
        awaitLoaded()
        assertEquals("查询失败，请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("$year.$month.$day", activity.text(R.id.tvDateTitle))
    }

    @Test
    fun pageWithoutTheCellsShowsFailureToast() {
        site.createContext("/empty/") { it.responseHeaders.add("Content-Type", "text/html"); it.sendResponseHeaders(200, -1); it.close() }
        // Pages are now fetched under /empty/, which answers 200 with no body, so none of the
        // cells the screen parses exist.
        site.pointAt("/empty/")
        launch()
        awaitLoaded()
        assertEquals("查询失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingBeforeTheFetchEndsCrashesNothing() {
        var crash: Throwable? = null
        val handlerBefore = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions on other threads don't fail a JUnit test by themselves, so the handler
        // records them for the final assertNull.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val failLater = CountDownLatch(1)
        // Each request waits up to 5 s for the latch, then answers 500 with no body.
        site.createContext("/later/") { failLater.await(5, SECONDS); it.sendResponseHeaders(500, -1); it.close() }
        // The first screen's failure and the second's page each arrive once that screen is gone.
        site.pointAt("/later/")
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        failLater.countDown()
        site.pointAt("/")
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        // The sleep lets both responses arrive, and idling runs what they posted to the main
        // looper, so any late crash happens before the check.
        Thread.sleep(500)
        shadowOf(getMainLooper()).idle()
        // Restored before asserting, so a failing check still leaves the handler as it was found.
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore)
        assertNull(crash)
    }
}
