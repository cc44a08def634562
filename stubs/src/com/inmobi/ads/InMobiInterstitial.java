// Stand-in for the InMobi SDK's interstitial (not served by any registry): an ad request hands one
// over at once; showing it does no network work and displays nothing.
package com.inmobi.ads;

import android.content.Context;

public class InMobiInterstitial {

    public interface InterstitialAdRequestListener {
        void onAdRequestCompleted(InMobiAdRequestStatus status, InMobiInterstitial interstitial);
    }

    InMobiInterstitial() {
    }

    public static void requestAd(Context context, InMobiAdRequest request, InterstitialAdRequestListener listener) {
        listener.onAdRequestCompleted(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR), new InMobiInterstitial());
    }

    public void show() {
    }
}
