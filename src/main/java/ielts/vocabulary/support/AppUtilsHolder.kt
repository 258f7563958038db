/*
 * Stateless helpers shared by the screens. They cover the reminder notification channel, banners
 * gated on premium, store and share intents, keyboard and clipboard, a network check, HTML text
 * and a toast for network errors. Each takes the Context or Activity it acts on and keeps nothing
 * between calls.
 */
package ielts.vocabulary.support

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import com.google.android.gms.ads.AdView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.settings.Settings
import java.io.IOException
import java.net.SocketTimeoutException

object AppUtilsHolder {

    // The channel the word reminders post on (Android 8+).
    fun createNotificationChannel(context: Context) {
        // NotificationChannel exists from API 26; below that, notifications need no channel and
        // this does nothing. Creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                Settings.channelId, Settings.channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    // Premium users see no banner.
    fun loadBannerAd(activity: Activity, adView: AdView) {
        // Premium is checked on every call, so a purchase takes effect the next time a screen
        // loads its banner.
        if (AppPreferences(activity).isPremium) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
            adView.loadAd(AdRequestFactory.createAdRequest())
        }
    }

    fun openDeveloperPage(context: Context) {
        openUri(context, "market://search?q=pub:Acme Devs")
    }

    fun rateApp(context: Context) {
        openUri(context, "market://details?id=${context.packageName}")
    }

    fun shareApp(context: Context) {
        shareText(context, "https://play.google.com/store/apps/details?id=${context.packageName}")
    }

    fun shareText(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        // The chooser offers every app that accepts text/plain.
        context.startActivity(Intent.createChooser(intent, "Share via"))
    }

    fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token to hide the keyboard from, so it returns
        // early.
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no network at all; comparing with == true turns
        // that into false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun setHtmlText(textView: TextView, html: String) {
        // Legacy mode separates block elements with blank lines, as the older framework fromHtml
        // did.
        textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    // A timeout and a lost connection get their own messages; anything else is a server error.
    fun showNetworkError(error: Throwable, activity: Activity) {
        // Order matters: SocketTimeoutException is itself an IOException, so the timeout branch
        // must come first or timeouts would show the no-internet message.
        val message = when (error) {
            is SocketTimeoutException -> activity.getString(R.string.msg_time_out)
            is IOException -> activity.getString(R.string.msg_no_internet)
            else -> "A server error occurred!"
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    private fun openUri(context: Context, uri: String) {
        // If no app handles the URI's scheme, startActivity throws ActivityNotFoundException.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
