/*
 * Robolectric tests of how VideoDetails plays a video and how AppController's ready interstitial
 * and banner are handed out. Rows are tapped in a launched Home, and the VideoDetails intent that
 * Home starts is built into an activity. The InMobi classes compiled here post every ad result to
 * the main looper, so each idle of that looper is what delivers fetched ads.
 */
package com.app.ethos.stories;

import static com.app.ethos.stories.StartApp.idleUntil;
import static com.app.ethos.stories.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.utilities.Utilities;
import com.inmobi.ads.InMobiBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsAndAdsTest extends SyncedAppTest {
    AppController app;

    /** Lets the ads that AppController prefetched at start arrive. */
    @Before
    public void takeApplication() {
        app = (AppController) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's first row and opens the VideoDetails that Home starts. */
    VideoDetails openFirstRow(Home home, int listId) throws Exception {
        RecyclerView list = home.findViewById(listId);
        // The view holder is null until the list has laid out its rows, so callers idle after
        // launching Home before calling this.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetails.class.getName(), intent.getComponent().getClassName());
        // Building from the intent hands VideoDetails the videoobj extra that Home put into it.
        return Robolectric.buildActivity(VideoDetails.class, intent).setup().get();
    }

    @Test
    public void mainTabRowOpensDetailsThatPlayTheLinkAfterTheReadyInterstitial() throws Exception {
        Home home = launch();
        idleUntil(() -> false, 1);
        VideoDetails details = openFirstRow(home, R.id.rv_home_videolist);
        VideoModel video = (VideoModel) details.getIntent().getSerializableExtra("videoobj");
        assertEquals("1", video.getSl());
        assertEquals("Story 1", ((TextView) details.findViewById(R.id.tv_video_details_title)).getText().toString());
        VideoView player = details.findViewById(R.id.vv_video_details);
        // SyncServer builds videoLink as link() + "videos/" + the clip name, so a row from the
        // main tab plays from that URL.
        assertEquals(server.link() + "videos/story_1.mp4", shadowOf(player).getVideoURIString());
        // getInterstitial would return the ready interstitial if VideoDetails had not taken it;
        // null shows that it was used.
        assertNull("the ready interstitial was not taken", app.getInterstitial());
        assertEquals("0", Utilities.getSharedPreferences(app, "adsst"));
    }

    @Test
    public void detailsFetchTheInterstitialWhenNoneIsReady() throws Exception {
        // Taking the prefetched interstitial here leaves none ready, which forces VideoDetails to
        // fetch one.
        assertNotNull(app.getInterstitial());
        Utilities.setSharedPreferences(app, "adsst", "1");
        Intent intent = new Intent(app, VideoDetails.class).putExtra("videoobj",
                new VideoModel("1", "", "Story 1", "", "", "", "", 0, 0, 0, 0, "", "", null, "", server.link() + "videos/story_1.mp4"));
        // Only create runs and the looper is not idled, so the queued fetch is still pending when
        // it is counted.
        Robolectric.buildActivity(VideoDetails.class, intent).create();
        assertEquals("no interstitial fetched", 1, app.mIntFetcherQueue.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.mIntFetcherQueue.isEmpty());
        // null means the fetched interstitial was shown rather than kept ready.
        assertNull("the fetched interstitial was not shown", app.getInterstitial());
    }

    @Test
    public void savedTabRowPlaysTheSavedFileWithoutAnAd() throws Exception {
        Home home = launch();
        storeDownload("2", home.getFilesDir() + "/Videos/story_2.mp4");
        home.findViewById(R.id.button_playground).performClick();
        idleUntil(() -> false, 1);
        VideoDetails details = openFirstRow(home, R.id.rv_home_saved_videolist);
        // A saved row gives the player its local file path rather than the server link.
        assertEquals(home.getFilesDir() + "/Videos/story_2.mp4", shadowOf((VideoView) details.findViewById(R.id.vv_video_details)).getVideoPath());
        // The interstitial still waiting in its slot shows that the saved row used no ad.
        assertNotNull("an interstitial was taken", app.getInterstitial());
    }

    @Test
    public void homeShowsTheReadyBannerOrTheOneFetchedForIt() throws Exception {
        Home home = launch();
        ViewGroup ads = home.findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof InMobiBanner);
        // null shows that Home took the one ready banner.
        assertNull("a banner was handed out twice", app.getBanner());

        // With no banner ready, this second Home has to fetch one; idling delivers it into
        // ad_container.
        home = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) home.findViewById(R.id.ad_container)).getChildAt(0) instanceof InMobiBanner);
    }
}
