/*
 * Callback with two no-argument hooks, one for a successful fetch and one for a failed fetch.
 */
package com.app.ethos.stories.inmobi;

public interface BannerFetcher {
    public void onFetchSuccess();

    public void onFetchFailure();
}
