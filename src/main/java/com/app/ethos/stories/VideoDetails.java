package com.app.ethos.stories;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.ethos.stories.inmobi.InterstitialFetcher;
import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.utilities.Utilities;
import com.inmobi.ads.InMobiInterstitial;

/**
 * Plays one video, handed in as the "videoobj" extra: the saved file once it is downloaded, else
 * its link on the server. Opened from the main tab ("adsst" is "1") it shows an interstitial.
 */
public class VideoDetails extends AppCompatActivity {

    VideoModel videoModel;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        // The extra is required: without it getTitle below throws.
        videoModel = (VideoModel) getIntent().getSerializableExtra("videoobj");
        TextView title = findViewById(R.id.tv_video_details_title);
        videoView = findViewById(R.id.vv_video_details);
        title.setText(videoModel.getTitle());

        // A playback failure is only logged, so the interstitial is still tried.
        try {
            // Status 2 means the file is saved, and its path comes from the download row.
            if (videoModel.getDownloadStatus() == 2) {
                videoView.setVideoPath(videoModel.getDownloadModel().getPath());
            } else {
                videoView.setVideoURI(Uri.parse(videoModel.getVideoLink()));
            }
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            showInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the ready interstitial, or fetches one and shows it when it arrives; the flag is
     * cleared either way, so one main-tab tap shows at most one ad.
     */
    void showInterstitial() {
        // An unset flag reads as "", so no ad is shown.
        if ("1".equals(Utilities.getSharedPreferences(getApplicationContext(), "adsst"))) {
            final AppController appController = (AppController) getApplication();
            InMobiInterstitial interstitial = appController.getInterstitial();
            if (interstitial != null) {
                interstitial.show();
            } else {
                appController.fetchInterstitial(new InterstitialFetcher() {
                    @Override
                    public void onFetchSuccess() {
                        // Read again from the controller, since the fetch stores it there. It is
                        // null when none arrived.
                        InMobiInterstitial fetched = appController.getInterstitial();
                        if (fetched != null) {
                            fetched.show();
                        }
                    }

                    @Override
                    public void onFetchFailure() {
                    }
                });
            }
        }
        // This runs before an async fetch returns, so a later onFetchSuccess still shows the ad
        // after the flag is 0.
        Utilities.setSharedPreferences(getApplicationContext(), "adsst", "0");
    }
}
