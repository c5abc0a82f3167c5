/*
 * Downloads and parses a station list on AsyncTask's background thread, then hands onEnd a success
 * flag and the arrayList field on the main thread. doInBackground fills that field and
 * onPostExecute passes the same list on, not a copy.
 */
package com.Calteto.Portugal.utils;

import android.os.AsyncTask;

import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.services.parser.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * GETs a station list ({"RadioPortugal":[...]}) and hands the stations to the listener; an empty or failed
 * answer gives an empty list.
 */
public class RadioTask extends AsyncTask<String, Void, String> {

    private final RadioListListener listener;
    private final ArrayList<ItemRadio> arrayList = new ArrayList<>();

    public RadioTask(RadioListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A failed GET returns null, which makes this parse throw and lands in the catch, as a
            // missing RadioPortugal array does.
            JSONArray jsonArray = new JSONObject(JSONParser.okHttpGET(params[0])).getJSONArray("RadioPortugal");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                // Every object needs all five string keys; one missing key ends the loop, and the
                // stations added before it stay in the list passed along with "0".
                arrayList.add(new ItemRadio(objJson.getString("radio_id"), objJson.getString("radio_name"),
                        objJson.getString("radio_image"), objJson.getString("radio_url"), objJson.getString("category_name")));
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        listener.onEnd(success, arrayList);
    }

    public interface RadioListListener {
        void onStart();

        void onEnd(String success, ArrayList<ItemRadio> arrayListRadio);
    }
}
