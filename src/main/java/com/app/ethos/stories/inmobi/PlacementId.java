/*
 * Two long placement identifier constants, one named for banners and one named FULL.
 */
package com.app.ethos.stories.inmobi;

public interface PlacementId {
    public static final long YOUR_PLACEMENT_ID_BANNER = 0L;
    public static final long YOUR_PLACEMENT_ID_FULL = 0L;
}
