/*
 * Sends blocking GETs through one static OkHttpClient shared by all callers, so it runs on
 * background threads, as in OtherTask and RadioTask; a refused status and any logged exception
 * both give null.
 */
package com.Calteto.Portugal.services.parser;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JSONParser {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs the url and returns the body, or null when the request fails or is refused.
     */
    public static String okHttpGET(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.e("JSONParser", "GET " + url + " failed", e);
            return null;
        }
    }
}
