/*
 * Collects sign-up details, checks them locally, and sends them as query parameters to the
 * registration endpoint. When the reply contains "success", it stores the user as logged in and
 * closes the screen. The two gender checkboxes behave like a pair in which checking one clears the
 * other.
 */
package com.Calteto.Portugal.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterActivity extends BasicActivity {
    EditText et_mail, et_pass, et_name, et_pass_confirm, et_birth;
    Tools tools;
    CheckBox chk_male, chk_female;
    /**
     * Starts as "male" and changes only when a checkbox is checked. Unchecking a box leaves the
     * last value, but the register button then refuses to send unless one box is checked.
     */
    String gender = "male";
    OtherTask registerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        configCloseBtn();
        tools = new Tools(this);
        initUI();
    }

    private void initUI() {
        et_mail = findViewById(R.id.tv_email);
        et_pass = findViewById(R.id.tv_pass);
        et_name = findViewById(R.id.tv_name);
        et_birth = findViewById(R.id.tv_birth);
        et_pass_confirm = findViewById(R.id.tv_pass_confirm);
        chk_male = findViewById(R.id.chb_male);
        chk_female = findViewById(R.id.chb_female);
        chk_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a click that leaves this box checked changes gender and clears the other
                // box, so the two boxes are never both checked through these handlers.
                if (chk_male.isChecked()) {
                    gender = "male";
                    chk_female.setChecked(false);
                }
            }
        });

        chk_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chk_female.isChecked()) {
                    gender = "female";
                    chk_male.setChecked(false);
                }
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_mail.getText().toString())) {
                    showMessage(getString(R.string.type_email));
                } else if (TextUtils.isEmpty(et_pass.getText().toString())) {
                    showMessage(R.string.type_password);
                } else if (et_pass.getText().toString().length() < 6) {
                    showMessage(R.string.type_confirm_password);
                } else if (!validEmail(et_mail.getText().toString())) {
                    showMessage(getString(R.string.type_valid_email));
                } else if (!et_pass_confirm.getText().toString().equals(et_pass.getText().toString())) {
                    showMessage(R.string.type_miss_password);
                } else if (!chk_male.isChecked() && !chk_female.isChecked()) {
                    showMessage(R.string.type_select_gender);
                } else if (TextUtils.isEmpty(et_birth.getText().toString())) {
                    showMessage(R.string.type_birthyear);
                } else {
                    callApiForRegister(et_mail.getText().toString(), et_name.getText().toString(), et_pass.getText().toString());
                }
            }
        });
    }

    private boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void configCloseBtn() {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Query parameters are URL-encoded so that characters like '&' or '#' can't alter the request
    private static String encode(String value) {
        // A null value is returned as null rather than encoded.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private String getURL(String email, String name, String password) {
        // Every value except gender is URL-encoded. Gender is sent raw because it can only be
        // "male" or "female". The birth year is read from its field at call time.
        return "http://app.example/pt/acc/register.php?email="+encode(email)+"&name="+encode(name)+"&password="+encode(password)+"&birth_year="+encode(et_birth.getText().toString())+"&gender="+gender;
    }

    private void callApiForRegister(final String email, final String name, String password) {
        if (tools.isNetworkAvailable()) {
            registerTask = new OtherTask(new OtherTask.RadioListListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String result) {
                    hideLoading();
                    // Unlike the login screen, success here requires the reply to contain
                    // "success"; anything else shows a fixed message and keeps the screen open.
                    if (!result.contains("success")) {
                        showMessage("Couldn't register.");
                    } else {
                        showMessage(getString(R.string.welcome) + "  " + name);
                        sharedPref.setLogined(true);
                        sharedPref.setUserName(name);
                        sharedPref.setEmail(email);
                        finish();
                    }
                }
            });
            registerTask.execute(getURL(email, name, password));
            showLoading();
        } else {
            showMessage(R.string.internet_not_connected);
        }
    }
}
