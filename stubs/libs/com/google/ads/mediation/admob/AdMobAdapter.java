// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only the key for an AdRequest's network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
