// The start, standing in for the phone's launcher: under Robolectric it opens the app against the stand-in
// site, waits until loading hides and prints each view's id name and text. Run: mvn -q test -Dtest=Start
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Points the page base at [path] on this site. */
fun HttpServer.pointAt(path: String) = System.setProperty("hl.base", "http://127.0.0.1:${address.port}$path")

/** Starts the stand-in site and points the page base at it. */
fun serveSite(): HttpServer = AlmanacSite.start().also { it.pointAt("/") }

/** Launches the manifest's launcher activity, as the phone's launcher would. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activity = Class.forName(intent.component!!.className) as Class<Activity>
    // Unlike the phone's launcher, which hands the intent to the system to start, this
    // instantiates the named class directly and drives it until it is resumed and visible.
    return Robolectric.buildActivity(activity, intent).setup().get()
}

/** Runs the main looper until the loading dialog hides. */
fun awaitLoaded() {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ShadowDialog.getLatestDialog()?.isShowing == false) return
        Thread.sleep(25)
    }
    throw AssertionError("loading still shows")
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val site = serveSite()
        val activity = launch()
        awaitLoaded()
        val screen = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        for (i in 0 until screen.childCount) {
            val view = screen.getChildAt(i) as TextView
            println(activity.resources.getResourceEntryName(view.id) + ": " + view.text.toString().replace("\n", "\\n"))
        }
        site.stop(0)
    }
}
