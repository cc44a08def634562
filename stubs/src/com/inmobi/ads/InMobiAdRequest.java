// Stand-in for the InMobi SDK's ad request (not served by any registry): the app's calls only.
package com.inmobi.ads;

public final class InMobiAdRequest {
    public enum MonetizationContext { MONETIZATION_CONTEXT_ACTIVITY, MONETIZATION_CONTEXT_OTHER }

    InMobiAdRequest() {
    }

    public static class Builder {
        /**
         * The builder ignores the placement id and every setting, unlike the SDK's, whose request
         * carries them.
         */
        public Builder(long placementId) {
        }

        public Builder setMonetizationContext(MonetizationContext monetizationContext) {
            return this;
        }

        public Builder setSlotSize(int width, int height) {
            return this;
        }

        public InMobiAdRequest build() {
            return new InMobiAdRequest();
        }
    }
}
