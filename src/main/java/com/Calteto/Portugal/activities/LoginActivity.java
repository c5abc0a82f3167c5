/*
 * Drives the account screen: it lets a user sign in with e-mail and password, Facebook or Google,
 * or sign out when already signed in. All setup runs in onResume, and the views shown depend on
 * sharedPref.isLogined(). Every sign-in path ends in callApiForLogin, which sends a login request
 * built by getURL. When the reply has no "error" text, it stores the user in sharedPref and starts
 * two calls at once. One downloads the server's favourites into the local database and then closes
 * the screen. The other uploads every local favourite to the server.
 */
package com.Calteto.Portugal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calteto.Portugal.R;
import com.Calteto.Portugal.iOSDialog.iOSDialog;
import com.Calteto.Portugal.iOSDialog.iOSDialogBuilder;
import com.Calteto.Portugal.iOSDialog.iOSDialogClickListener;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.OtherTask;
import com.Calteto.Portugal.utils.Tools;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BasicActivity {
    /**
     * Each field holds the task started most recently for that request, and is replaced on every
     * new login or favourites download.
     */
    OtherTask loginTask, getFavourTask;
    EditText et_mail, et_pass;
    /**
     * Results arriving with this request code go to callbackManager in onActivityResult.
     */
    private static final int FACEBOOK_SIGNIN_REQUEST = 64206;
    /**
     * Request code used when starting the Google sign-in intent, and matched in onActivityResult
     * so that handleSignInResult sees the returned account.
     */
    private static final int GOOGLE_SIGNIN_REQUEST = 11111;
    TextView tv_logout, tv_welcome;
    Tools tools;
    /**
     * Rebuilt on every onResume by configFacebookLogin. Android calls onActivityResult before
     * onResume, so a returning Facebook result reaches the manager that the login button
     * registered with on the previous resume.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private DatabaseHandler databaseHandler;
    /**
     * Set in configGoogleSignIn and used both to start sign-in and to sign out in the logout
     * dialog, so configGoogleSignIn must run before either can happen.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created here, before any click handler can call tools.isNetworkAvailable.
        tools = new Tools(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
        configFacebookLogin();
        configGoogleSignIn();
        configLogoutLayout();
    }

    private void initUI() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        et_mail = findViewById(R.id.tv_email);
        et_pass = findViewById(R.id.tv_pass);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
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
                } else {
                    // Type 2 passes empty name and id. getURL reads the password straight from
                    // et_pass rather than receiving it as an argument.
                    callApiForLogin(et_mail.getText().toString(), "", "", 2);
                }
            }
        });

        findViewById(R.id.tv_forgot_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
            }
        });

        findViewById(R.id.tv_reset_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetActivity.class));
            }
        });

        // A signed-in user sees only the reset-password link; the credential fields, login button,
        // register row and forgot link are hidden.
        if (sharedPref.isLogined()) {
            findViewById(R.id.tv_pass).setVisibility(View.GONE);
            findViewById(R.id.tv_email).setVisibility(View.GONE);
            findViewById(R.id.btn_login).setVisibility(View.GONE);
            findViewById(R.id.lyt_register).setVisibility(View.GONE);
            findViewById(R.id.tv_forgot_pass).setVisibility(View.GONE);
            findViewById(R.id.tv_reset_pass).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_pass).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_email).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            findViewById(R.id.lyt_register).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_forgot_pass).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_reset_pass).setVisibility(View.GONE);
        }
    }

    private boolean validEmail(String email) {
        // Uses the platform's e-mail pattern and requires the whole string to match, not just a
        // part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void configLogoutLayout() {
        // Logout and welcome views are shown only while sharedPref reports a login; the welcome
        // text joins the welcome string and the stored user name with two spaces.
        tv_logout = findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        tv_welcome = findViewById(R.id.tv_welcome);
        if (sharedPref.isLogined()) {
            tv_welcome.setText(getString(R.string.welcome) + "  " + sharedPref.getUserName());
            tv_welcome.setVisibility(View.VISIBLE);
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_welcome.setVisibility(View.GONE);
            tv_logout.setVisibility(View.GONE);
        }
    }

    private void showLogoutDialog() {
        new iOSDialogBuilder(this)
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.logout_confirm))
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener(getString(R.string.yes), new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        // Local login state is cleared first, whichever provider was used.
                        sharedPref.setLogined(false);
                        sharedPref.setUserName("");
                        sharedPref.setEmail("");
                        // A valid, unexpired Facebook token is taken to mean a Facebook session,
                        // and that is closed. Otherwise Google sign-out is called, which also
                        // covers e-mail logins.
                        boolean isFacebookLogin = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
                        if (isFacebookLogin) {
                            LoginManager.getInstance().logOut();
                        } else {
                            mGoogleSignInClient.signOut();
                        }
                        dialog.dismiss();
                        // Re-running onResume rebuilds the views so the login controls reappear
                        // and the logout views hide.
                        onResume();
                    }
                })
                .setNegativeListener(getString(R.string.no), new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    private void configFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // While signed in, the Facebook button is hidden. When signed out, any still-valid
        // Facebook token is cleared so the next tap starts a fresh login.
        if (sharedPref.isLogined()) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            boolean isLoggedIn = (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
            if (isLoggedIn) {
                LoginManager.getInstance().logOut();
            }
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFacebookSignIn();
            }
        });

        // On success, a Graph "me" request is sent with the new token, and its callback forwards
        // the profile to callApiForLogin. Cancel and error are only logged.
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                try {
                                    String email = "", fbid = "", given_name = "";
                                    // Without an "email" field, the Facebook id is used as the
                                    // e-mail value sent to the server.
                                    if (object.has("email")) {
                                        email = object.getString("email");
                                    } else if (object.has("id")) {
                                        email = object.getString("id");
                                    }

                                    if (object.has("id")) {
                                        fbid = object.getString("id");
                                    }

                                    // A name is built only when both first and last names are
                                    // present, for example "Ana" and "Silva" giving "Ana Silva".
                                    if (object.has("first_name") && object.has("last_name")) {
                                        given_name = object.getString("first_name") + " " + object.getString("last_name");
                                    }
                                    // If any of the three values is empty, nothing further happens
                                    // and the user sees no message.
                                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(given_name) && !TextUtils.isEmpty(fbid)) {
                                        callApiForLogin(email, given_name, fbid, 0);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(LoginActivity.this, "facebook:onError" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to these profile fields; only id, names and email are
                // read above.
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.v("LoginActivity", "Facebook Login: Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.v("LoginActivity", error.getMessage());
            }
        };
        loginButton.registerCallback(callbackManager, callback);
    }

    private void onFacebookSignIn() {
        // Asks for the email and public_profile read permissions. The result comes back through
        // onActivityResult and then to the callback registered in configFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    private void configGoogleSignIn() {
        // Sign-in options ask for the account's e-mail, which handleSignInResult requires.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        if (sharedPref.isLogined()) {
            findViewById(R.id.btn_google_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_google_login).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });
    }

    private void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGNIN_REQUEST);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // getResult throws ApiException when sign-in failed or was cancelled; that case is only
        // logged with its status code.
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String email = "";
                if (!TextUtils.isEmpty(account.getEmail())) {
                    email = account.getEmail();
                }
                String name = "";
                if (!TextUtils.isEmpty(account.getDisplayName())) {
                    name = account.getDisplayName();
                }
                // Both e-mail and display name must be non-empty before the server login, type 1,
                // is called.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(name)) {
                    callApiForLogin(email, name, "", 1);
                }
            }
        } catch (ApiException e) {
            Log.w("Google : ", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    // Query parameters are URL-encoded so that characters like '&' or '#' can't alter the request
    private static String encode(String value) {
        // A null value is passed through unchanged rather than encoded.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback returning the
            // raw value is not expected to run.
            return value;
        }
    }

    // type: 0 = Facebook, 1 = Google, 2 = e-mail and password
    private String getURL(String email, String name, String id, int type) {
        String webservice;
        // Type 2 calls the password login endpoint. Any other type creates or looks up a social
        // user: type 0 adds the Facebook id, and every other value is treated as Google. Email,
        // name and key are then appended with '&' in the same way for both.
        if (type == 2) {
            webservice = "http://app.example/pt/acc/do-login.php?user_email=" + encode(email)
                    + "&api_key=YOUR_API_KEY"
                    + "&user_password=" + encode(et_pass.getText().toString());
        } else {
            if (type == 0) {
                webservice = "http://app.example/pt/api/Create_UserFB?fbid=" + encode(id);
            } else {
                webservice = "http://app.example/pt/api/Create_UserGG?";
            }

            webservice += "&email=" + encode(email) + "&given_name=" + encode(name) + "&api_key=YOUR_API_KEY";
        }
        return webservice;
    }

    private void callApiForLogin(final String email, final String name, String id, int type) {
        // Without a network, only a message is shown and no task starts.
        if (tools.isNetworkAvailable()) {
            loginTask = new OtherTask(new OtherTask.RadioListListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String result) {
                    hideLoading();
                    // Success is decided only by the reply text: any reply without the substring
                    // "error" counts as a login, whatever its format.
                    if (!result.contains("error")) {
                        showMessage(getString(R.string.welcome) + "  " + name);
                        sharedPref.setLogined(true);
                        sharedPref.setUserName(name);
                        sharedPref.setEmail(email);
                        // Both favourite calls start without waiting for each other. The upload
                        // reads the local database now, so it sends only favourites that existed
                        // before this login.
                        callApiForGetFavour(email);
                        callApiForPostFavour(email);
                    } else {
                        // On failure, sharedPref is left unchanged and the screen stays open.
                        showMessage(R.string.myaccount_notlogged);
                    }
                }
            });
            loginTask.execute(getURL(email, name, id, type));
            showLoading();
        } else {
            showMessage(R.string.internet_not_connected);
        }
    }

    private String getFavourURL(String email) {
        return "http://app.example/pt/api/get_Favorites?email=" + encode(email)
                + "&api_key=YOUR_API_KEY";
    }

    private void callApiForPostFavour(final String email) {
        // Every locally stored radio is sent as a separate Add request, fav 0, and each reply only
        // hides the loading indicator. An empty database sends nothing.
        databaseHandler = new DatabaseHandler(LoginActivity.this);
        List<ItemRadio> data = databaseHandler.getAllData();
        for (ItemRadio itemRadio : data) {
            OtherTask otherTask = new OtherTask(new OtherTask.RadioListListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String result) {
                    hideLoading();
                }
            });
            otherTask.execute(getAddFavorURL(itemRadio.getRadio_id(), 0, email));
        }
    }

    private String getAddFavorURL(String radioId, int fav, String email) {
        // fav 0 selects the add endpoint and any other value the delete endpoint; this screen
        // passes only 0.
        String webservice;
        if (fav == 0) {
            webservice = "http://app.example/pt/api/Add_Favorites";
        } else {
            webservice = "http://app.example/pt/api/Del_Favorites";
        }
        webservice += "?radio_id=" + encode(radioId) + "&email=" + encode(email) + "&api_key=YOUR_API_KEY";
        Log.e("favUrl", "radio_id=" + radioId);
        return webservice;
    }

    public void callApiForGetFavour(String email) {
        if (tools.isNetworkAvailable()) {
            // When the download ends, its reply is merged into the local database and the activity
            // closes, so this call controls when a successful login leaves the screen.
            getFavourTask = new OtherTask(new OtherTask.RadioListListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String result) {
                    hideLoading();
                    parsingJson(result);
                    finish();
                }
            });
            getFavourTask.execute(getFavourURL(email));
            showLoading();
        } else {
            showMessage(R.string.internet_not_connected);
        }
    }

    private void parsingJson(String result) {
        // Expects a JSON object with a "posts" array whose entries each hold radio_id, radio_name,
        // radio_image, radio_url and category_name.
        databaseHandler = new DatabaseHandler(LoginActivity.this);
        try {
            JSONObject mainJson = new JSONObject(result);
            JSONArray jsonArray = mainJson.getJSONArray("posts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // THIS OBJECT INCLUDE ALL DATA FROM ONE RADIO
                String radio_id = jsonObject.getString("radio_id");
                String radio_name = jsonObject.getString("radio_name");
                String radio_image = jsonObject.getString("radio_image");
                String radio_url = jsonObject.getString("radio_url");
                String category_name = jsonObject.getString("category_name");
                ItemRadio objItem = new ItemRadio(radio_id, radio_name, radio_image, radio_url, category_name);
                // A radio is added only if no local favourite row has its id. For example, with
                // posts for ids 1, 2 and 3 where 2 is already stored, only 1 and 3 are inserted.
                List<ItemRadio> row = databaseHandler.getFavRow(radio_id);
                if (row.size() == 0) {
                    databaseHandler.AddtoFavorite(objItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
        // Only the two known request codes are handled; any other result is left to the superclass
        // call above. Exceptions from the Facebook manager are printed rather than thrown.
        super.onActivityResult(requestCode, resultCode, requestData);
        if (requestCode == FACEBOOK_SIGNIN_REQUEST) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, requestData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GOOGLE_SIGNIN_REQUEST) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(requestData);
            handleSignInResult(task);
        }
    }
}
