/*
 * Robolectric tests of the account screens against the ApiServer started by AppHost: drawer login
 * with favourite sync, the input checks of login and register, registration, forgot and reset
 * password, and the Facebook and Google sign-ins with logout. Each test sets fields by id, clicks,
 * then lets waitFor run frames until the background request's answer shows in a toast, a text
 * view, SharedPref or the server's request log. Within one test the database and preferences carry
 * over from step to step, so later asserts depend on the earlier steps.
 */
package com.Calteto.Portugal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Calteto.Portugal.activities.ForgotActivity;
import com.Calteto.Portugal.activities.LoginActivity;
import com.Calteto.Portugal.activities.MainActivity;
import com.Calteto.Portugal.activities.RegisterActivity;
import com.Calteto.Portugal.activities.ResetActivity;
import com.Calteto.Portugal.models.ItemRadio;
import com.Calteto.Portugal.utils.DatabaseHandler;
import com.Calteto.Portugal.utils.SharedPref;
import com.facebook.AccessToken;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppHost {

    /**
     * The account holds favourite 2 only on the server, and station 5 exists only in the local
     * database; after one refused try, the real login must pull 2 into the database and push 5 to
     * the server.
     */
    @Test
    public void drawerLoginFetchesAndSendsFavouritesAfterOneWrongPassword() throws Exception {
        String mail = "login@account.test";
        server.addAccount(mail, "Lia", "secret1");
        get("api/Add_Favorites?radio_id=2&email=" + mail);
        // Opened on the application context, so it shares the database file the activity will use.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.AddtoFavorite(new ItemRadio("5", "Local", "5.png", "http://stream.radio-app.example/pt/stream/5", "News"));

        // The drawer item starts LoginActivity, which open then takes from the intents recorded as
        // started.
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.signUpOrLogin, 0);
        LoginActivity login = open(main, LoginActivity.class);

        type(login, R.id.tv_email, mail);
        type(login, R.id.tv_pass, "wrong12");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password must produce the not-logged toast and leave the logged-in flag false.
        waitFor("the refusal", () -> login.getString(R.string.myaccount_notlogged).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pref().isLogined());

        type(login, R.id.tv_pass, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login and favourites", login::isFinishing);
        assertTrue(pref().isLogined());
        assertEquals(mail, pref().getEmail());
        // Checked right after the activity finishes, so this relies on the fetch of favourite 2
        // being done by then.
        assertTrue(db.checkFav("2"));
        // Sending station 5 is waited for on its own rather than assumed done when the activity
        // finishes.
        waitFor("the local favourite sent", () -> server.favourites(mail).contains("5"));
        // The request must carry the api_key parameter exactly as the app appends it.
        assertTrue(server.requests().contains("api/Add_Favorites?radio_id=5&email=" + mail + "&api_key=YOUR_API_KEY"));
    }

    /**
     * click returns the latest toast, so each assert expects the first check that still fails once
     * the previous field is filled: no mail, no password, the five-character password, then a mail
     * with no dot after the at sign.
     */
    @Test
    public void loginAndRegisterShowTheFirstFailingCheck() {
        LoginActivity login = show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(login.getString(R.string.type_email), click(login, R.id.btn_login));
        type(login, R.id.tv_email, "checks@account");
        assertEquals(login.getString(R.string.type_password), click(login, R.id.btn_login));
        type(login, R.id.tv_pass, "12345");
        assertEquals(login.getString(R.string.type_confirm_password), click(login, R.id.btn_login));
        type(login, R.id.tv_pass, "123456");
        assertEquals(login.getString(R.string.type_valid_email), click(login, R.id.btn_login));

        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(login, RegisterActivity.class);
        assertEquals(reg.getString(R.string.type_email), click(reg, R.id.btn_register));
        type(reg, R.id.tv_email, "checks@account");
        assertEquals(reg.getString(R.string.type_password), click(reg, R.id.btn_register));
        type(reg, R.id.tv_pass, "12345");
        assertEquals(reg.getString(R.string.type_confirm_password), click(reg, R.id.btn_register));
        type(reg, R.id.tv_pass, "123456");
        assertEquals(reg.getString(R.string.type_valid_email), click(reg, R.id.btn_register));
        // Register adds three checks after the shared ones: a mismatched confirmation, no gender,
        // and no birth year.
        type(reg, R.id.tv_email, "checks@account.test");
        type(reg, R.id.tv_pass_confirm, "654321");
        assertEquals(reg.getString(R.string.type_miss_password), click(reg, R.id.btn_register));
        type(reg, R.id.tv_pass_confirm, "123456");
        assertEquals(reg.getString(R.string.type_select_gender), click(reg, R.id.btn_register));
        reg.findViewById(R.id.chb_female).performClick();
        assertEquals(reg.getString(R.string.type_birthyear), click(reg, R.id.btn_register));
        // These frames give any stray request time to reach the server, and none that carries a
        // checks@ mail may appear.
        frames(5);
        assertFalse(server.requests().toString().contains("checks@"));
    }

    /**
     * Registering logs straight in with the typed name and mail; a second registration of the same
     * mail must be refused and leave the activity open.
     */
    @Test
    public void registerLogsInAndAKnownMailIsRefused() {
        String mail = "register@account.test";
        LoginActivity login = show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = fillRegister(open(login, RegisterActivity.class), mail);
        reg.findViewById(R.id.btn_register).performClick();
        waitFor("registered", reg::isFinishing);
        assertTrue(pref().isLogined());
        assertEquals(mail, pref().getEmail());
        assertEquals("Rui Sousa", pref().getUserName());
        // The expected url holds the name with its space unencoded and carries no api_key, exactly
        // as the server log records it.
        assertTrue(server.requests().contains("acc/register.php?email=" + mail + "&name=Rui Sousa&password=secret1&birth_year=1990&gender=male"));

        // A fresh RegisterActivity built directly rather than through LoginActivity, filled with
        // the same mail.
        RegisterActivity again = show(fillRegister(Robolectric.buildActivity(RegisterActivity.class).setup().get(), mail));
        again.findViewById(R.id.btn_register).performClick();
        waitFor("the refusal", () -> "Couldn't register.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /**
     * Forgot works while logged out; the reset link stays hidden until SharedPref holds a login
     * and a mail, which are set here directly instead of through a real login.
     */
    @Test
    public void forgotAndResetSendTheirRequestsAndShowTheAnswer() throws Exception {
        String mail = "reset@account.test";
        server.addAccount(mail, "Eva", "oldpass1");
        LoginActivity login = show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(View.GONE, login.findViewById(R.id.tv_reset_pass).getVisibility());
        login.findViewById(R.id.tv_forgot_pass).performClick();
        ForgotActivity forgot = open(login, ForgotActivity.class);
        type(forgot, R.id.tv_email, mail);
        forgot.findViewById(R.id.btn_send).performClick();
        waitFor("the forgot answer", () -> answer(forgot).equals("A link to reset your password was sent to your e-mail."));
        assertTrue(server.requests().contains("acc/forgot.php?user_email=" + mail + "&api_key=YOUR_API_KEY"));

        pref().setLogined(true);
        pref().setEmail(mail);
        LoginActivity loggedIn = show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.tv_reset_pass).getVisibility());
        loggedIn.findViewById(R.id.tv_reset_pass).performClick();
        ResetActivity reset = open(loggedIn, ResetActivity.class);
        type(reset, R.id.tv_pass, "newpass1");
        type(reset, R.id.tv_pass_confirm, "newpass1");
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor("the reset answer", () -> answer(reset).equals("Your password was changed."));
        // The new password is proven by asking the server directly for a login that must answer
        // with success.
        assertTrue(get("acc/do-login.php?user_email=" + mail + "&user_password=newpass1").contains("success"));
    }

    /**
     * The login button must start an activity for result with request code 64206; its result is
     * faked with the extras the app reads for the account.
     */
    @Test
    public void facebookSignInThenLogoutThenGoogleSignIn() {
        LoginActivity login = show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult fb = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(64206, fb.requestCode);
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra("id", "fb77")
                .putExtra("first_name", "Rita").putExtra("last_name", "Costa").putExtra("email", "fb@account.test"));
        waitFor("facebook login", login::isFinishing);
        // The name sent is the first and last name joined by one space.
        assertTrue(server.requests().contains("api/Create_UserFB?fbid=fb77&email=fb@account.test&given_name=Rita Costa&api_key=YOUR_API_KEY"));
        assertTrue(server.hasAccount("fb@account.test"));
        assertTrue(pref().isLogined());
        assertEquals("Rita Costa", pref().getUserName());

        LoginActivity account = show(Robolectric.buildActivity(LoginActivity.class).setup().get());
        TextView welcome = account.findViewById(R.id.tv_welcome);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        // Logout asks for confirmation; its positive button must clear the login flag, hide the
        // welcome text on this same activity and clear the access token.
        account.findViewById(R.id.tv_logout).performClick();
        latestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // One frame runs the main looper, so updates posted there land before the asserts.
        frame();
        assertFalse(pref().isLogined());
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals(null, AccessToken.getCurrentAccessToken());

        // The same activity, now logged out, starts the Google sign-in, whose faked result carries
        // the mail and display name.
        account.findViewById(R.id.btn_google_login).performClick();
        ShadowActivity.IntentForResult gg = shadowOf(account).getNextStartedActivityForResult();
        shadowOf(account).receiveResult(gg.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", "gg@account.test").putExtra("display_name", "Gil Gomes"));
        waitFor("google login", account::isFinishing);
        assertTrue(server.requests().contains("api/Create_UserGG?&email=gg@account.test&given_name=Gil Gomes&api_key=YOUR_API_KEY"));
        assertTrue(pref().isLogined());
        assertEquals("gg@account.test", pref().getEmail());
    }

    /**
     * A fresh SharedPref on every call reads the same "setting" file the app writes.
     */
    private static SharedPref pref() {
        return new SharedPref(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the next intent the given activity started, checks that it targets the expected class,
     * and builds that activity with the intent so its extras arrive.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, next).setup().get());
    }

    /**
     * Sets the text straight on the field; no key events or focus changes take place.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest toast after the click, which is an older one if the click shows none.
     */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String answer(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_answer)).getText().toString();
    }

    /**
     * Every field is valid and male is checked, so only the server can refuse this registration.
     */
    private static RegisterActivity fillRegister(RegisterActivity reg, String mail) {
        type(reg, R.id.tv_name, "Rui Sousa");
        type(reg, R.id.tv_email, mail);
        type(reg, R.id.tv_pass, "secret1");
        type(reg, R.id.tv_pass_confirm, "secret1");
        type(reg, R.id.tv_birth, "1990");
        reg.findViewById(R.id.chb_male).performClick();
        return reg;
    }

    /**
     * Talks to the server directly, bypassing the app; the \A delimiter makes next return the
     * whole reply up to the end of the stream.
     */
    private static String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://app.example/pt/" + pathAndQuery).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
