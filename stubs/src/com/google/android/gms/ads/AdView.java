// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served): the app's calls only.
package com.google.android.gms.ads;

public class AdView {
    /**
     * Unlike Google's AdView, a ViewGroup, this stub is no View, and resume and destroy do
     * nothing.
     */
    public void resume() {
    }

    public void destroy() {
    }
}
