/*
 * Holds the process-wide app object: it starts the InMobi SDK, keeps one interstitial and one
 * banner ready, and owns a lazily built Volley request queue. Each fetch call sends an ad request,
 * and its listener either queues the returned ad and reports success, or reports failure. Fetchers
 * wait in FIFO queues, so each result goes to the oldest waiting fetcher, whichever request
 * produced it. Callers then take the ad with the matching getter, which hands each queued ad out
 * only once. Activities reach all of this through the static instance set in onCreate.
 */
package com.app.ethos.stories;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.ethos.stories.inmobi.BannerFetcher;
import com.app.ethos.stories.inmobi.InterstitialFetcher;
import com.inmobi.ads.InMobiAdRequest;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Account and placement identifiers passed to InMobiSdk.init and to the two request builders
     * below.
     */
    private static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";
    private static final long INMOBI_INTERSTITIAL_PLACEMENT_ID = 0L;
    private static final long INMOBI_BANNER_PLACEMENT_ID = 0L;

    /**
     * Stays null until getRequestQueue first runs; cancelPendingRequests checks for that.
     */
    private RequestQueue mRequestQueue;

    /**
     * Request templates built once in onCreate and reused for every fetch; they stay null if SDK
     * setup throws before they are built.
     */
    InMobiAdRequest mInMobiAdRequest;
    InMobiAdRequest mInMobiAdRequestBanner;

    InMobiBanner.BannerAdRequestListener bannerAdRequestListener;
    InMobiInterstitial.InterstitialAdRequestListener interstitialAdRequestListener;

    /**
     * Loaded ads wait here until a caller takes them, and fetchers wait in the queue below until a
     * result arrives to report to them.
     */
    BlockingQueue<InMobiInterstitial> mIntQueue = new LinkedBlockingQueue<>();
    BlockingQueue<InterstitialFetcher> mIntFetcherQueue = new LinkedBlockingQueue<>();

    BlockingQueue<InMobiBanner> mBannerQueue = new LinkedBlockingQueue<>();
    BlockingQueue<BannerFetcher> mBannerFetcherQueue = new LinkedBlockingQueue<>();

    /**
     * Written once in onCreate; getInstance returns null before the Application has been created.
     */
    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getInstance works even if ad setup below throws.
        mInstance = this;

        // If init or the interstitial setup throws, nothing below runs, so no banner request is
        // made either.
        try {

            InMobiSdk.init(this, INMOBI_ACCOUNT_ID);
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

            mInMobiAdRequest = new InMobiAdRequest.Builder(INMOBI_INTERSTITIAL_PLACEMENT_ID)
                    .setMonetizationContext(InMobiAdRequest.MonetizationContext.MONETIZATION_CONTEXT_ACTIVITY)
                    .build();

            interstitialAdRequestListener = new InMobiInterstitial.InterstitialAdRequestListener() {
                @Override
                public void onAdRequestCompleted(InMobiAdRequestStatus status, final InMobiInterstitial interstitial) {
                    // Only a successful status with an actual ad object queues an ad; any other
                    // outcome counts as a failure.
                    if (status.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_ERROR && null != interstitial) {
                        mIntQueue.offer(interstitial);
                        signalIntResult(true);
                    } else {
                        signalIntResult(false);
                    }
                }
            };

            // Warms the interstitial queue at startup; with no fetcher registered, the result goes
            // to any fetcher already waiting.
            fetchInterstitial(null);


            // Kept separate so that a banner setup failure does not undo the interstitial request
            // already sent.
            try {
                mInMobiAdRequestBanner = new InMobiAdRequest.Builder(INMOBI_BANNER_PLACEMENT_ID)
                        .setMonetizationContext(InMobiAdRequest.MonetizationContext.MONETIZATION_CONTEXT_ACTIVITY)
                        .setSlotSize(Home.BANNER_WIDTH, Home.BANNER_HEIGHT)
                        .build();

                bannerAdRequestListener = new InMobiBanner.BannerAdRequestListener() {
                    @Override
                    public void onAdRequestCompleted(InMobiAdRequestStatus status, final InMobiBanner inlineAd) {

                        if (status.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_ERROR && null != inlineAd) {

                            mBannerQueue.offer(inlineAd);

                            signalBannerResult(true);

                        } else {
                            signalBannerResult(false);
                        }
                    }
                };

                fetchBanner(null);

            } catch (Exception e){
                e.printStackTrace();
            }


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers the fetcher before sending the request, so the callback can always find it in the
     * queue.
     */
    public void fetchBanner(BannerFetcher fetcher){
        if (null != fetcher) {
            mBannerFetcherQueue.offer(fetcher);
        }
        InMobiBanner.requestAd(AppController.this, mInMobiAdRequestBanner, bannerAdRequestListener);
    }

    /**
     * Takes the oldest waiting fetcher; with none waiting, the loaded ad simply stays queued for
     * getBanner.
     */
    private void signalBannerResult(boolean result) {
        BannerFetcher fetcher = mBannerFetcherQueue.poll();

        if (null != fetcher) {
            if (result) {
                fetcher.onFetchSuccess();
            } else {
                fetcher.onFetchFailure();
            }
        }
    }

    /**
     * Returns null when no banner has loaded yet or every loaded one has been taken.
     */
    public InMobiBanner getBanner(){
        return  mBannerQueue.poll();
    }

    public void fetchInterstitial(InterstitialFetcher fetcher) {

        if (null != fetcher) {
            mIntFetcherQueue.offer(fetcher);
        }

        // Each call sends a new request, so repeated calls can queue several interstitials.
        InMobiInterstitial.requestAd(AppController.this, mInMobiAdRequest, interstitialAdRequestListener);
    }

    private void signalIntResult(boolean result) {
        InterstitialFetcher fetcher = mIntFetcherQueue.poll();

        if (null != fetcher) {
            if (result) {
                fetcher.onFetchSuccess();
            } else {
                fetcher.onFetchFailure();
            }
        }
    }

    /**
     * Removes the ad it returns, so two callers never receive the same interstitial.
     */
    public InMobiInterstitial getInterstitial() {
        return mIntQueue.poll();
    }


    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on the application context, so the queue does not keep an activity alive.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Requests queued under one tag can later be dropped together through cancelPendingRequests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request has ever been queued, because no queue exists yet to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
