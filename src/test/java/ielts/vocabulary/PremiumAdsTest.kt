/*
 * Robolectric tests drive MainActivity through its navigation drawer and its purchase callback,
 * then check what premium status changes: the banner's visibility, whether the premium drawer item
 * shows, and how many ad loads are logged. All helpers share one AppPreferences on the test
 * application. After every action the main looper is idled, so posted work runs before the
 * asserts. Counts come from ShadowLog entries matched by tag and message fragment, so the
 * assertions depend on exact log wording. Tests that loop reset preferences, counters or logs
 * themselves, because state left by one pass would otherwise carry into the next.
 */
package ielts.vocabulary

import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import ielts.vocabulary.advanced.R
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PremiumAdsTest {
    /**
     * Reads and writes the same preferences the activity reads at start, so flags set here before
     * startMain change how the activity comes up.
     */
    private val prefs = AppPreferences(RuntimeEnvironment.getApplication())

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun startMain(): MainActivity {
        // Marking first setup done keeps the first-start language dialog from opening over the
        // screen.
        prefs.setFirstSetupDone()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun MainActivity.tapDrawer(id: Int) {
        // performIdentifierAction runs the drawer's selection handling as a tap would, without
        // opening the drawer.
        nav().menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun MainActivity.nav() = findViewById<NavigationView>(R.id.nav_view)
    private fun MainActivity.banner() = findViewById<AdView>(R.id.adView).visibility
    private fun MainActivity.premiumItemShown() = nav().menu.findItem(R.id.nav_premium).isVisible
    /**
     * ShadowLog keeps entries until cleared, so counts add up across every activity started in the
     * same test.
     */
    private fun logs(tag: String, part: String) = ShadowLog.getLogsForTag(tag).count { part in it.msg }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
    /**
     * Each purchase is built unacknowledged, so a PURCHASED one must go through acknowledgement.
     * Its token embeds the state: PURCHASED (1) gives "tok-1", which the acknowledge log check
     * matches.
     */
    private fun purchase(state: Int) =
        Purchase("""{"purchaseState":$state,"acknowledged":false,"purchaseToken":"tok-$state"}""", "sig")

    /** The premium item runs the stand-in's flow, which ends unpaid: still non-premium, with ads. */
    @Test
    fun premiumItemRunsBillingFlowThatEndsUnpaid() {
        val main = startMain()
        main.tapDrawer(R.id.nav_premium)
        assertEquals(1, logs("Billing", "launchBillingFlow"))
        assertEquals(1, logs("MainActivity", "user cancelled"))
        assertFalse(prefs.isPremium)
        assertTrue(main.premiumItemShown())
        // The banner is checked on the category screen after the unpaid flow, and exactly one
        // banner load must have been logged by then.
        main.tapDrawer(R.id.nav_category)
        assertEquals(View.VISIBLE, main.banner())
        assertEquals(1, logs("Ads", "load banner"))
    }

    /** PENDING changes nothing; PURCHASED (acknowledged) and ITEM_ALREADY_OWNED unlock premium for good. */
    @Test
    fun purchasedOrOwnedUnlocksPremiumPendingDoesNot() {
        for (owned in listOf(false, true)) {
            // Wipes the "app_preferences" file so the premium flag from the first pass does not
            // leak into the second.
            RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).edit().clear().commit()
            ShadowLog.clear()
            val main = startMain()
            main.tapDrawer(R.id.nav_category)
            // A PENDING purchase must leave the user non-premium, with the banner and the premium
            // item still shown.
            main.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(Purchase.PurchaseState.PENDING)))
            idle()
            assertFalse(prefs.isPremium)
            assertEquals(View.VISIBLE, main.banner())
            assertTrue(main.premiumItemShown())

            // ITEM_ALREADY_OWNED comes with a null list, so nothing is acknowledged and both
            // acknowledgement counts below expect 0.
            if (owned) main.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null)
            else main.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(Purchase.PurchaseState.PURCHASED)))
            idle()
            assertEquals(if (owned) 0 else 1, logs("Billing", "acknowledgePurchase tok-1"))
            assertEquals(if (owned) 0 else 1, logs("MainActivity", "isAcknowledged success"))
            assertTrue(prefs.isPremium)
            assertEquals(View.GONE, main.banner())
            assertFalse(main.premiumItemShown())

            // A fresh activity must read the stored flag. The banner load count stays at 1 because
            // the later activity loads no banner.
            val later = startMain()
            later.tapDrawer(R.id.nav_category)
            assertEquals(View.GONE, later.banner())
            assertFalse(later.premiumItemShown())
            assertEquals(1, logs("Ads", "load banner"))
        }
    }

    /** The 1st counted screen (MainActivity) and the 11th (10th word sheet) ask for an interstitial. */
    @Test
    fun interstitialOnFirstAndEleventhScreenNeverForPremium() {
        for (premium in listOf(false, true)) {
            // Preferences are not cleared between passes, so the first pass is non-premium and
            // only the second is premium.
            if (premium) prefs.setPremium()
            // Restarts the screen count so each pass counts from its own first screen.
            prefs.resetNumberClick()
            ShadowLog.clear()
            val main = startMain()
            assertEquals(if (premium) 0 else 1, logs("Ads", "load interstitial"))
            val list = main.findViewById<RecyclerView>(R.id.recyclerView)
            repeat(10) {
                assertEquals(if (premium) 0 else 1, logs("Ads", "load interstitial"))
                // it % 3 taps rows 0, 1, 2, 0, … to open ten word sheets. The check at the top of
                // each loop shows that taps 1 to 9 load nothing, and only the tenth sheet (the
                // 11th screen) raises the count to 2.
                list.findViewHolderForAdapterPosition(it % 3)!!.itemView.performClick()
                idle()
            }
            assertEquals(if (premium) 0 else 2, logs("Ads", "load interstitial"))
        }
    }
}
