/*
 * Runs JSONParser.okHttpGET on AsyncTask's background thread and calls the listener on the main
 * thread: onStart before the request, onEnd after it. The body arrives unparsed with success "1",
 * and a null body becomes success "0".
 */
package com.Calteto.Portugal.utils;

import android.os.AsyncTask;

import com.Calteto.Portugal.services.parser.JSONParser;

/**
 * GETs one url and hands the body to the listener. A failed request ends with an "error" answer.
 */
public class OtherTask extends AsyncTask<String, Void, String> {

    private final RadioListListener listener;

    public OtherTask(RadioListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first url is used; any further params are ignored.
        return JSONParser.okHttpGET(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            listener.onEnd("0", "{\"error\":\"request failed\"}");
        } else {
            listener.onEnd("1", result);
        }
    }

    public interface RadioListListener {
        void onStart();

        void onEnd(String success, String result);
    }
}
