// Stand-in for the Google Mobile Ads SDK's AdRequest: no ad server here, so nothing reads a request;
// the builder takes the network extras (the consent bundle for AdMobAdapter) and makes one.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
