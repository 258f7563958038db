// Stand-in for the Mobile Ads SDK, which is not served: the error every ad load reports ("no fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
