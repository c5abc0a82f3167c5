/*
 * Builds AdMob requests whose network extras for AdMobAdapter come from getBundleAd, which reads
 * the stored flag again on every call. updateConsentStatus changes nothing and nothing in this
 * class writes the flag.
 */
package com.Calteto.Portugal.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * The user's ad consent. No consent SDK is available, so the choice lives in the app's preferences and ads
 * are non-personalised ("npa" = "1") unless personalised ads were agreed to.
 */
public class GDPR {

    private static final String PREF_NAME = "gdpr";
    private static final String KEY_PERSONALIZED = "personalized_ads";

    /**
     * No consent service to ask: the stored choice stays as it is.
     */
    public static void updateConsentStatus(Activity activity) {
    }

    public static Bundle getBundleAd(Activity activity) {
        Bundle extras = new Bundle();
        // A key that was never written reads as false, so a fresh install always gets npa.
        if (!activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PERSONALIZED, false)) {
            extras.putString("npa", "1");
        }
        return extras;
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAd(activity)).build();
    }
}
