// Stand-in for the Facebook SDK's GraphRequest: no Graph server here; the "me" request answers on
// the main thread with the token's own account fields (id, first_name, last_name, email).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * The requested fields are ignored here, whereas the SDK sends them so the server returns only
     * those fields.
     */
    public void setParameters(Bundle parameters) {
        // the answer always carries the token's fields
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("id", token.id);
                    object.put("first_name", token.firstName);
                    object.put("last_name", token.lastName);
                    object.put("email", token.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
