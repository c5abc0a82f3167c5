/*
 * Sets a new password for the e-mail address kept in SharedPref, not one typed on this screen. The
 * reset button checks the entry and its confirmation, then sends both through
 * BasicActivity.requestAnswer, whose reply lands in tv_answer.
 */
package com.Calteto.Portugal.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Calteto.Portugal.R;

public class ResetActivity extends BasicActivity {
    EditText et_pass, et_pass_confirm;
    TextView tv_answer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        et_pass = findViewById(R.id.tv_pass);
        et_pass_confirm = findViewById(R.id.tv_pass_confirm);
        tv_answer = findViewById(R.id.tv_answer);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = et_pass.getText().toString();
                // The checks run in order and stop at the first one that fails: empty, shorter
                // than 6 characters ("abc12" stops here, "abc123" passes), then a confirmation
                // that differs.
                if (TextUtils.isEmpty(pass)) {
                    showMessage(R.string.type_password);
                } else if (pass.length() < 6) {
                    showMessage(R.string.type_confirm_password);
                } else if (!et_pass_confirm.getText().toString().equals(pass)) {
                    showMessage(R.string.type_miss_password);
                } else {
                    // Both values go through Uri.encode, so symbols in the password such as '&' or
                    // '=' stay inside their own parameter.
                    requestAnswer("http://app.example/pt/acc/reset.php?user_email=" + Uri.encode(sharedPref.getEmail())
                            + "&user_password=" + Uri.encode(pass) + "&api_key=YOUR_API_KEY", tv_answer);
                }
            }
        });
    }
}
