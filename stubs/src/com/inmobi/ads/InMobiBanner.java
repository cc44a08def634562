// Stand-in for the InMobi SDK's banner (not served by any registry): a plain view that an ad
// request hands over at once, on the main thread as the SDK's callbacks come; loading it does no
// network work.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends View {
    public enum AnimationType { ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS }

    public interface BannerAdRequestListener {
        void onAdRequestCompleted(InMobiAdRequestStatus status, InMobiBanner banner);
    }

    public abstract static class BannerAdListener {
        public abstract void onAdLoadSucceeded(InMobiBanner banner);

        public abstract void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        public abstract void onAdDisplayed(InMobiBanner banner);

        public abstract void onAdDismissed(InMobiBanner banner);

        public abstract void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        public abstract void onUserLeftApplication(InMobiBanner banner);

        public abstract void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    public InMobiBanner(Context context) {
        super(context);
    }

    public static void requestAd(Context context, InMobiAdRequest request, BannerAdRequestListener listener) {
        final InMobiBanner banner = new InMobiBanner(context);
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdRequestCompleted(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR), banner));
    }

    public void setAnimationType(AnimationType animationType) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setListener(BannerAdListener listener) {
    }

    /**
     * Unlike the SDK's load, this fetches nothing, and the listener given to setListener is never
     * called.
     */
    public void load(Context context) {
    }
}
