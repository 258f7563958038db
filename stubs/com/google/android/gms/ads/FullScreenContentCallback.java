// Stand-in for the Mobile Ads SDK, which is not served: callbacks of a full-screen ad (never called, ads never fill).
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
