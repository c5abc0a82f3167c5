/*
 * Base for the account screens. It gives them a SharedPref built in onCreate, short toasts and one
 * shared loading dialog. requestAnswer ties these together: it checks the network, starts an
 * OtherTask for the address and raises the dialog, and when the task ends it closes the dialog and
 * shows the parsed answer. Subclasses must call super.onCreate before they use sharedPref.
 */
package com.Calteto.Portugal.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.SharedPref;
import com.Calteto.Portugal.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs; ResetActivity reads the stored e-mail address from it.
     */
    public SharedPref sharedPref;
    // static so that MainActivity.hideLoading() can close it from the fragments
    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = new SharedPref(this);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Closing any earlier dialog first keeps at most one open, because the static field can
        // hold only one; this also closes a dialog left by another activity.
        hideLoading();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next showLoading always starts
        // from nothing.
        progressDialog = null;
    }

    // Sends an account request (when online) and shows the message of its answer {"success":"..."} or
    // {"error":"..."} in tv_answer and as a toast
    protected void requestAnswer(String url, final TextView tv_answer) {
        if (!new Tools(this).isNetworkAvailable()) {
            showMessage(R.string.internet_not_connected);
            return;
        }
        new OtherTask(new OtherTask.RadioListListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String result) {
                hideLoading();
                String message;
                try {
                    JSONObject json = new JSONObject(result);
                    // An answer that has neither key, or is not JSON, throws here and gets the
                    // generic failure text instead; for example {"status":1} has no "error" key.
                    message = json.has("success") ? json.getString("success") : json.getString("error");
                } catch (JSONException e) {
                    message = getString(R.string.account_request_failed);
                }
                tv_answer.setText(message);
                showMessage(message);
            }
        }).execute(url);
        showLoading();
    }
}
