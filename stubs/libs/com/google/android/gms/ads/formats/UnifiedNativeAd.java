// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd: a native ad; none is ever made here.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
