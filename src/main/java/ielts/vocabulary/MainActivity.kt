/*
 * Hosts the app's main screen: a navigation drawer that swaps fragments into R.id.container, a
 * banner ad whose visibility follows the chosen screen, and a one-time premium purchase made
 * through the Play Billing library. onCreate sets up the toolbar, drawer toggle and menu listener,
 * shows the word list, schedules a sync job, and builds the billing client only while
 * preferences.isPremium is false. Tapping the premium drawer item connects that client, queries
 * the single product and launches the purchase flow. The result comes back through
 * onPurchasesUpdated, which acknowledges completed purchases and calls showPremiumUnlocked. On
 * first run a language dialog is shown, and the notification permission request waits until
 * onLanguageSelected.
 */
package ielts.vocabulary

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar


import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseActivity
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.function.category.CategoryFragment
import ielts.vocabulary.function.firebase.MyBroadcastReceiver
import ielts.vocabulary.function.firebase.SyncJobScheduler
import ielts.vocabulary.function.setting.SettingActivity
import ielts.vocabulary.model.Language
import ielts.vocabulary.translate.LanguageChangeListener
import ielts.vocabulary.translate.LanguageDialog
import ielts.vocabulary.translate.TranslateFragment
import ielts.vocabulary.favorite.FavoriteFragment
import ielts.vocabulary.worddetail.WordListFragment

/**
 * Implements three listener interfaces so the drawer menu, the billing client (registered with
 * setListener(this)) and the language dialog all call back into this one instance.
 */
class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    PurchasesUpdatedListener,
    LanguageChangeListener {

    /**
     * Stays null when the user is already premium at startup, so every use goes through ?. and
     * silently does nothing in that case.
     */
    private var billingClient: BillingClient? = null
    /**
     * Queried as an "inapp" product, so it has to match a one-time product id known to the store.
     */
    private val premiumSkuId = "word_avanced_premium"
    /**
     * Set on every screen switch because onCreate turns off the action bar's own title.
     */
    private var toolbarTitle: TextView? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; the callback only logs whether the user granted the permission.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        Log.e(logTag, "requestPermissionLauncher: $isGranted")
    }

    /**
     * Reached from onPurchasesUpdated (OK or ITEM_ALREADY_OWNED) and from the premium menu item
     * when already premium. It hides the banner and the premium menu item and calls
     * preferences.setPremium(), which setupBilling checks on the next start.
     */
    private fun showPremiumUnlocked() {
        Toast.makeText(this, "You are Premium! Congratulations!", Toast.LENGTH_LONG).show()
        findViewById<AdView>(R.id.adView).visibility = View.GONE
        preferences.setPremium()
        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_premium)
            .isVisible = false
    }

    /**
     * replace removes whatever fragment is in the container, so only one screen fragment is
     * attached there at a time.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * Three outcomes on API 33+: already granted only logs, a prior denial shows a snackbar
     * pointing to app settings, otherwise the system prompt is launched. Below API 33 it does
     * nothing.
     */
    private fun requestNotificationPermission() {
        // Make sure it's Android 13 or higher to use this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This is only necessary for API level >= 33 (TIRAMISU)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                Log.e(logTag, "onCreate: PERMISSION GRANTED")
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // shouldShowRequestPermissionRationale is true after an earlier denial, so this
                // sends the user to settings instead of prompting again.
                Snackbar.make(
                    findViewById(R.id.drawer_layout),
                    "Notification blocked",
                    Snackbar.LENGTH_LONG
                )
                    .setAction("Settings") {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A "package" URI with this app's package name makes the settings screen
                        // open this app's details page.
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                    .show()
            } else {
                Log.e(logTag, "onCreate: ask for permissions")
                Log.e(logTag, "onCreate: 33")
                // The user's answer arrives in permissionLauncher's callback.
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * The client is only built here, not connected; the connection is opened later when the
     * premium menu item is tapped.
     */
    private fun setupBilling() {
        if (!preferences.isPremium) {
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        } else {
            findViewById<AdView>(R.id.adView).visibility = View.GONE
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_premium)
                .isVisible = false
        }
    }

    /**
     * Marks setup done so the check in onCreate skips the language dialog next time. Unlike
     * onLanguageSelected, it stores no language and does not request the notification permission.
     */
    override fun onSettingsLanguageChange() {
        AppPreferences(this).setFirstSetupDone()
        Toast.makeText(this, "Change language in Setting Menu!", Toast.LENGTH_SHORT).show()
    }

    /**
     * The views looked up in onCreate (toolbar, drawer_layout, nav_view, adView, container,
     * fab_translate) must all exist in this layout.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Comes first so the content view is in place before the findViewById calls below.
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById(R.id.toolbar))
        toolbarTitle = findViewById<Toolbar>(R.id.toolbar).findViewById(R.id.toolbar_title)

        val actionBar = supportActionBar
        // Hides the default title so only the custom toolbarTitle text shows.
        actionBar?.setDisplayShowTitleEnabled(false)

        val toggle = DrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            findViewById(R.id.toolbar)
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // syncState makes the toolbar icon match whether the drawer is currently open or closed.
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        // A null tint list keeps the menu icons in their own colors.
        findViewById<NavigationView>(R.id.nav_view).itemIconTintList = null

        // The opening state repeats the nav_vocabulary branch: word list shown, banner hidden,
        // vocabulary title, and the item at index 0 checked.
        replaceFragment(WordListFragment())

        findViewById<AdView>(R.id.adView).visibility = View.GONE
        toolbarTitle?.text = getStringById(R.string.nav_vocabulary)
        findViewById<NavigationView>(R.id.nav_view).menu.getItem(0).isChecked = true

        AppUtilsHolder.createNotificationChannel(this)

        // API 21 and later use SyncJobScheduler; older versions fall back to MyBroadcastReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SyncJobScheduler.schedule(this)
        } else {
            MyBroadcastReceiver().schedule(this)
        }

        // Runs after the ad and drawer views are set up, because the premium branch hides them.
        setupBilling()

        findViewById<FloatingActionButton>(R.id.fab_translate).setOnClickListener {
             TranslateFragment().show(supportFragmentManager, "translateDialogFragment")
        }

        // On first run the permission request is deferred until the user picks a language in
        // onLanguageSelected.
        if (!AppPreferences(this).isFirstSetupDone) {
            LanguageDialog().apply {
                setLanguageChangeListener(this@MainActivity)
                show(supportFragmentManager, "")
            }
        } else {
            requestNotificationPermission()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Every branch falls through to closing the drawer and returning true, which marks the tapped
     * item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_vocabulary -> {
                // The vocabulary screen hides the banner, while category and favorites load one
                // into the same AdView.
                findViewById<AdView>(R.id.adView).visibility = View.GONE
                replaceFragment(WordListFragment())
                toolbarTitle?.text = getStringById(R.string.nav_vocabulary)
            }
            R.id.nav_category -> {
                AppUtilsHolder.loadBannerAd(this, findViewById(R.id.adView))
                replaceFragment(CategoryFragment())
                toolbarTitle?.text = getStringById(R.string.nav_category)
            }
            R.id.nav_favorites -> {
                AppUtilsHolder.loadBannerAd(this, findViewById(R.id.adView))
                replaceFragment(FavoriteFragment())
                toolbarTitle?.text = getStringById(R.string.nav_favorite)
            }
            R.id.nav_premium -> {
                if (!preferences.isPremium) {
                    // A new connection is started on each tap. The product query runs only inside
                    // the setup callback, once the result is OK.
                    billingClient?.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                                // One product of type "inapp", meaning a one-time purchase rather
                                // than a subscription.
                                val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
                                productList.add(
                                    QueryProductDetailsParams.Product.newBuilder().setProductId(premiumSkuId).setProductType("inapp").build()
                                )
                                val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

                                // The query's own result code is ignored. An empty list launches
                                // nothing, and otherwise only the first entry is used.
                                billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { _: BillingResult,
                                                                              skuDetailsList: List<ProductDetails> ->
                                    if (skuDetailsList.isNotEmpty()) {

                                        val productDetailsParamsList = listOf(
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetailsList[0]).build()
                                        )

                                        val billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build()


                                        // Opens the store's purchase UI; the outcome is delivered
                                        // to onPurchasesUpdated, not here.
                                        billingClient?.launchBillingFlow(this@MainActivity, billingFlowParams)
                                    }
                                }
                            }
                        }

                        // Only shows a toast; tapping the menu item again starts a fresh
                        // connection.
                        override fun onBillingServiceDisconnected() {
                            Toast.makeText(
                                this@MainActivity,
                                "Billing service disconnected! Please try again!",
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    })
                } else {
                    // Already premium: repeats the unlocked message and hides the ad and menu item
                    // again.
                    showPremiumUnlocked()
                }
            }
            R.id.nav_more -> AppUtilsHolder.openDeveloperPage(this)
            R.id.nav_website -> startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://app-website.example/"
                    )
                )
            )
            R.id.nav_setting -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.nav_rate_app -> AppUtilsHolder.rateApp(this)
            // ACTION_SENDTO with a mailto URI limits the targets to email apps, and the chooser
            // lets the user pick one.
            R.id.nav_send_feedback -> {
                val intent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@developer.example", null)
                )
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback IELTS Collocations")
                intent.putExtra(Intent.EXTRA_TEXT, "Your feedback...")
                startActivity(Intent.createChooser(intent, "Send mail using..."))
            }
        }

        // Runs after any item, including ones that start another activity.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the action-bar overflow items; any other id goes to the superclass.
        return when (item.itemId) {
            R.id.action_rate -> {
                AppUtilsHolder.rateApp(this)
                true
            }
            R.id.action_invite_friend -> {
                AppUtilsHolder.shareApp(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Saves the chosen language and marks setup done, then issues the notification request that
     * onCreate deferred on first run.
     */
    override fun onLanguageSelected(language: Language) {
        Toast.makeText(this, "Change language in Setting Menu!", Toast.LENGTH_SHORT).show()
        AppPreferences(this).setFirstSetupDone()
        AppPreferences(this).setTargetLanguage(language)

        requestNotificationPermission()
    }

    /**
     * Example: OK with one purchase still PENDING leaves the filtered list empty, so it returns
     * without unlocking. OK with one unacknowledged PURCHASED entry starts an async
     * acknowledgement and unlocks right away.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when {
            // Ownership already exists, so it unlocks without querying or acknowledging anything.
            billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> {
                showPremiumUnlocked()
            }
            billingResult.responseCode == BillingResponseCode.OK -> {
                // A null purchase list is treated as empty.
                val completedPurchases = purchases.orEmpty()
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                if (completedPurchases.isEmpty()) {
                    Log.i(logTag, "onPurchasesUpdated() - purchase not completed yet")
                    return
                }
                completedPurchases.forEach { purchase ->
                    if (!purchase.isAcknowledged) {
                        Log.i(logTag, "onPurchasesUpdated() - need isAcknowledged!")
                        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // The callback only logs success; a failed acknowledgement produces no log
                        // and does not stop the unlock.
                        billingClient?.acknowledgePurchase(
                            acknowledgeParams
                        ) { billingResult1: BillingResult ->
                            if (billingResult1.responseCode == BillingResponseCode.OK) {
                                Log.i(logTag, "onPurchasesUpdated() - isAcknowledged success!")
                            }
                        }
                    }
                }
                // Runs once after the loop, without waiting for any acknowledgement callback.
                showPremiumUnlocked()
            }
            billingResult.responseCode == BillingResponseCode.USER_CANCELED -> {
                Log.i(logTag, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            }
            else -> {
                // Any other response code is only logged, and the premium state stays unchanged.
                Log.w(logTag, "onPurchasesUpdated() got unknown resultCode: ${billingResult.responseCode}")
            }
        }
    }

    /**
     * Casts the passed views to DrawerLayout and Toolbar; a layout id pointing to another view
     * type would throw ClassCastException during construction.
     */
    private class DrawerToggle(
        private val activity: MainActivity,
        toggle: View,
        toolbar: View,
    ) : ActionBarDrawerToggle(
        activity,
        toggle as DrawerLayout,
        toolbar as Toolbar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close
    ) {
        override fun onDrawerOpened(drawerView: View) {
            // Hides the keyboard before the superclass updates the toggle for the opened drawer.
            AppUtilsHolder.hideKeyboard(activity)
            super.onDrawerOpened(drawerView)
        }
    }

    /**
     * onBackPressed is deprecated in recent AndroidX, so the warning is suppressed rather than
     * moving to a back-press callback.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // An open drawer takes the back press for itself and is closed, without showing the exit
        // dialog.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            val dialog = Dialog(this)
            // requestWindowFeature must be called before setContentView, or the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_confirm_close)

            val btnClose = dialog.findViewById<CustomTextView>(R.id.btn_close)
            val btnRate = dialog.findViewById<CustomTextView>(R.id.btn_rate)
            // Close ends the activity; Rate opens the rating page and only dismisses the dialog,
            // so the app stays open.
            btnClose.setOnClickListener {
                dialog.dismiss()
                finish()
            }
            btnRate.setOnClickListener {
                AppUtilsHolder.rateApp(this)
                dialog.dismiss()
            }
            // Set after setContentView so the dialog spans the full width at the bottom, with its
            // height fitting the content.
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.show()
        }
    }
}
