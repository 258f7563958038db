/*
 * Robolectric tests that start the app and drive MainActivity. They cover the launch from
 * SplashActivity, drawer and toolbar links, back-press handling, banners by premium state and the
 * font on list rows. Most tests go through startMain, which writes preferences, builds
 * MainActivity and idles the main looper so posted work has run. Started activities are read from
 * the shadow's queue one at a time, in launch order.
 */
package ielts.vocabulary

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.function.splash.SplashActivity
import ielts.vocabulary.support.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * Native graphics mode makes root.draw render real pixels, so the saved screenshot shows the
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /**
     * Collects the non-blank text of every visible TextView below a view, depth first. A hidden
     * group hides all of its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The README's start command: launcher to MainActivity, its texts printed and its picture saved. */
    @Test
    fun launcherOpensMainActivityWithTheWordList() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash waits on timers, so the looper clock is moved 6 s ahead, past the 5 s
        // fallback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
        // nextStartedActivity removes the intent it returns, so the second call below sees only a
        // later launch.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The failed ad and the 5 s fallback both end the splash: only one main screen opens.
        assertEquals(null, shadowOf(splash).nextStartedActivity)

        // MainActivity is built from the intent the splash sent, so it gets the same extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(getMainLooper()).idle()
        val title = main.findViewById<TextView>(R.id.toolbar_title).text.toString()
        assertEquals(main.getString(R.string.nav_vocabulary), title)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The word list must have loaded at least one row.
        assertTrue(list.adapter!!.itemCount > 0)

        val root = main.window.decorView
        println("Screen texts: " + texts(root).joinToString(" | "))
        // The bitmap takes the window's laid-out size. The PNG is written to target/, relative to
        // the working directory.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun startMain(premium: Boolean = false): MainActivity {
        // Preferences are written before the activity is built, so they are in place when setup
        // runs.
        val prefs = AppPreferences(RuntimeEnvironment.getApplication())
        prefs.setFirstSetupDone()
        if (premium) prefs.setPremium()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        return main
    }

    private fun MainActivity.tapDrawer(id: Int) {
        // performIdentifierAction runs the item as if it were tapped, through the NavigationView's
        // selection handling.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Takes the next queued launch. If nothing was started the test fails here, since the return
     * type is non-null.
     */
    private fun MainActivity.started(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Share and feedback go through a chooser, so the real intent sits in its EXTRA_INTENT.
     */
    private fun Intent.inner(): Intent = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    /** Drawer links rate, more apps, website, feedback and the toolbar menu's rate and invite friend. */
    @Test
    fun drawerAndMenuLinksStartTheirIntents() {
        val main = startMain()
        // The drawer's rate item and the toolbar's rate action must both open this same store
        // address.
        val store = "market://details?id=${main.packageName}"
        main.tapDrawer(R.id.nav_rate_app)
        assertEquals(store, main.started().dataString)
        main.tapDrawer(R.id.nav_more)
        // Only the scheme and the search prefix are checked.
        assertTrue(main.started().dataString!!.startsWith("market://search?q=pub:"))
        main.tapDrawer(R.id.nav_website)
        main.started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https", it.data!!.scheme) }
        main.tapDrawer(R.id.nav_send_feedback)
        // Feedback goes out as email: ACTION_SENDTO on a mailto URI, inside the chooser.
        main.started().inner().let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto", it.data!!.scheme)
        }

        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        menu.performIdentifierAction(R.id.action_rate, 0)
        assertEquals(store, main.started().dataString)
        menu.performIdentifierAction(R.id.action_invite_friend, 0)
        main.started().inner().let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.contains(main.packageName))
        }
    }

    /** Back closes an open drawer; with it closed the close dialog's Rate opens the store, Close finishes. */
    @Suppress("DEPRECATION")
    @Test
    fun backClosesDrawerThenCloseDialogRatesOrFinishes() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing false opens the drawer without animation, so it is fully open once the looper is
        // idle.
        drawer.openDrawer(GravityCompat.START, false)
        shadowOf(getMainLooper()).idle()
        main.onBackPressed()
        // Robolectric draws no frames, so the drawer's slide is stepped by hand.
        repeat(20) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press only closes the drawer; no close dialog may appear.
        assertEquals(null, ShadowDialog.getLatestDialog())

        // A second back press, with the drawer closed, shows the close dialog. Rate must start the
        // store and leave the activity running.
        main.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_rate).performClick()
        assertEquals("market://details?id=${main.packageName}", main.started().dataString)
        assertFalse(main.isFinishing)

        // Another back press shows the dialog again, and Close finishes MainActivity.
        main.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_close).performClick()
        assertTrue(main.isFinishing)
    }

    /** A non-premium user's category screen loads the banner; a premium user's never does. */
    @Test
    fun bannerLoadsForNonPremiumOnly() {
        val free = startMain()
        free.tapDrawer(R.id.nav_category)
        assertEquals(View.VISIBLE, free.findViewById<AdView>(R.id.adView).visibility)
        // Counts debug log lines under the Ads tag, so the category screen must load its banner
        // exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").count { it.msg == "load banner" })

        // Clears the free user's logs so the premium check sees only its own.
        ShadowLog.clear()
        val premium = startMain(premium = true)
        premium.tapDrawer(R.id.nav_category)
        // Visits two screens, and neither may load a banner for a premium user.
        premium.tapDrawer(R.id.nav_favorites)
        assertEquals(View.GONE, premium.findViewById<AdView>(R.id.adView).visibility)
        assertTrue(ShadowLog.getLogsForTag("Ads").none { it.msg == "load banner" })
    }

    /** CustomTextViews (a category row) carry the Lato face from assets/fonts for their textStyle. */
    @Test
    fun customTextViewsCarryLatoForTheirStyle() {
        val main = startMain()
        main.tapDrawer(R.id.nav_category)
        val row = main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // Builds each expected face from assets; the bold name must use Lato-Bold.ttf and the
        // count must use Lato.ttf.
        val font = { name: String -> Typeface.createFromAsset(main.assets, "fonts/$name") }
        assertEquals(font("Lato-Bold.ttf"), row.findViewById<CustomTextView>(R.id.tvCategoryName).typeface)
        assertEquals(font("Lato.ttf"), row.findViewById<CustomTextView>(R.id.tvNumberWord).typeface)
    }
}
