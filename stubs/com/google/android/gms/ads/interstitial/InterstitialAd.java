// Stand-in for the Mobile Ads SDK, which is not served: an interstitial load logs and always reports "no fill".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        Log.i("Ads", "load interstitial " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "no fill")));
    }

    /**
     * This does nothing, unlike the SDK, which shows the ad.
     */
    public void show(Activity activity) {
    }
}
