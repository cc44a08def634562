// Stand-in for the InMobi SDK's interstitial (not served by any registry): an ad request hands one
// over at once, on the main thread as the SDK's callbacks come; showing it does no network work and
// displays nothing.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InMobiInterstitial {

    public interface InterstitialAdRequestListener {
        void onAdRequestCompleted(InMobiAdRequestStatus status, InMobiInterstitial interstitial);
    }

    InMobiInterstitial() {
    }

    public static void requestAd(Context context, InMobiAdRequest request, InterstitialAdRequestListener listener) {
        // Never fails, unlike the SDK's request.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdRequestCompleted(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR), new InMobiInterstitial()));
    }

    public void show() {
    }
}
