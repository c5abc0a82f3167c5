/*
 * Asks the server to start a password recovery for a typed e-mail address. The send button checks
 * that the field is not empty and is shaped like an address, then passes the request to
 * BasicActivity.requestAnswer, which shows the reply in tv_answer.
 */
package com.Calteto.Portugal.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Calteto.Portugal.R;

public class ForgotActivity extends BasicActivity {
    EditText et_mail;
    TextView tv_answer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        et_mail = findViewById(R.id.tv_email);
        tv_answer = findViewById(R.id.tv_answer);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_mail.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    showMessage(getString(R.string.type_email));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showMessage(getString(R.string.type_valid_email));
                } else {
                    requestAnswer("http://app.example/pt/acc/forgot.php?user_email=" + Uri.encode(email) + "&api_key=YOUR_API_KEY", tv_answer);
                }
            }
        });
    }
}
