/*
 * Checks AppController's request tagging: a request added with no tag or an empty tag carries
 * AppController.TAG, and cancelling by one tag cancels only the requests carrying that tag.
 */
package com.app.ethos.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    static StringRequest request() {
        return new StringRequest(Request.Method.GET, "http://127.0.0.1:9/", response -> { }, error -> { });
    }

    @Test
    public void requestsAreTaggedAndCancelledByTag() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Clears anything already queued under the default tag before the requests below are
        // added.
        app.cancelPendingRequests(AppController.TAG);

        StringRequest untagged = request(), emptyTag = request(), tagged = request();
        app.addToRequestQueue(untagged);
        app.addToRequestQueue(emptyTag, "");
        app.addToRequestQueue(tagged, "sync");
        assertEquals(AppController.TAG, untagged.getTag());
        assertEquals(AppController.TAG, emptyTag.getTag());
        assertEquals("sync", tagged.getTag());

        app.cancelPendingRequests("sync");
        assertTrue(tagged.isCanceled());
        // The untagged request carries AppController.TAG, not "sync", so it stays live.
        assertFalse(untagged.isCanceled());
    }
}
