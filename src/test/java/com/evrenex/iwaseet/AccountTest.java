/*
 * These Robolectric tests cover sign-in with an SMS verification code, sign-up, password reset and
 * logout. They use both the standalone activities and the fragment versions inside MasterAct_IWK.
 * Tests start activities with TestKit.start and follow each started intent with next or awaitNext.
 * They create accounts through the backend API with api or newUser, and read codes and passwords
 * back from the SMS outbox with lastSms and from request lines in target/backend/server.log. A
 * toast matches only if it is shown after the action, and a code dialog only if it differs from
 * the previous one, so repeated attempts in one test cannot match an earlier popup.
 */
package com.evrenex.iwaseet;

import static com.evrenex.iwaseet.TestKit.api;
import static com.evrenex.iwaseet.TestKit.choose;
import static com.evrenex.iwaseet.TestKit.idleFor;
import static com.evrenex.iwaseet.TestKit.lastSms;
import static com.evrenex.iwaseet.TestKit.newMobile;
import static com.evrenex.iwaseet.TestKit.newUser;
import static com.evrenex.iwaseet.TestKit.next;
import static com.evrenex.iwaseet.TestKit.peek;
import static com.evrenex.iwaseet.TestKit.prefs;
import static com.evrenex.iwaseet.TestKit.saveLogin;
import static com.evrenex.iwaseet.TestKit.start;
import static com.evrenex.iwaseet.TestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.landeTra.ResetPassIWK;
import com.landeTra.SignInIWK;
import com.landeTra.SignUpIWK;
import com.norbeVan.EditFrag_IWK;
import com.norbeVan.ProfileFrag_IWK;
import com.norbeVan.SignInFrag_IWK;

import com.google.android.gcm.GCMRegistrar;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The array index is the digit, so keypad() maps the character '5' to R.id.txt5.
     */
    private static final int[] KEYS = {R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6,
            R.id.txt7, R.id.txt8, R.id.txt9};

    /**
     * The next activity starts only after a server reply, so the test waits for it before next()
     * checks its class.
     */
    private static Intent awaitNext(Activity a, Class<?> expected) {
        waitUntil(expected.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, expected);
    }

    /** The app from its launcher: the splash (it registers with GCM), then the intro. */
    private static MainActivity intro() {
        choose("en-us", 1);
        SplashIWK s = start(SplashIWK.class, null);
        // Gives the splash three seconds to run its start-up and GCM registration before it opens
        // the intro.
        idleFor(3000);
        return start(MainActivity.class, next(s, MainActivity.class));
    }

    private static SignInIWK signIn() {
        MainActivity m = intro();
        m.findViewById(R.id.txtSignInBtn).performClick();
        return start(SignInIWK.class, next(m, SignInIWK.class));
    }

    /** Home entered as a guest from the intro. */
    private static MasterAct_IWK guestHome() {
        MainActivity m = intro();
        // Tempbutton enters the app without an account.
        m.findViewById(R.id.Tempbutton).performClick();
        return start(MasterAct_IWK.class, next(m, MasterAct_IWK.class));
    }

    /** Home after the splash logged the saved user in again. */
    private static MasterAct_IWK loggedInHome(JSONObject u) throws Exception {
        choose("en-us", 1);
        // The login is saved before the splash starts, so the splash logs in with it and opens
        // Home.
        saveLogin(u);
        SplashIWK s = start(SplashIWK.class, null);
        idleFor(1000);
        return start(MasterAct_IWK.class, awaitNext(s, MasterAct_IWK.class));
    }

    private static View root(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    private static void click(Activity a, int id) {
        root(a).findViewById(id).performClick();
        // Idles the main looper so work the click handler posted runs before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A side-menu entry (tags 0..8: Home ... More). */
    private static void menu(MasterAct_IWK m, int entry) {
        TestKit.menuEntry(m, entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) root(a).findViewById(id)).setText(text);
    }

    private static void keypad(Activity a, String digits) {
        for (char d : digits.toCharArray()) {
            // d - '0' turns the character into its digit, so "50" taps txt5 then txt0.
            click(a, KEYS[d - '0']);
        }
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the action and waits for the toast it leads to (directly or after the stand-in answered). */
    private static void toast(Runnable action, String expected) {
        // The count is taken before the action, so only a toast shown afterwards ends the wait,
        // even if an earlier one had the same text.
        int n = ShadowToast.shownToastCount();
        action.run();
        waitUntil("toast " + expected, () -> ShadowToast.shownToastCount() > n);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** The verification-code dialog shown after `previous` (a progress dialog is not it). */
    private static AlertDialog codeDialog(Dialog previous) {
        // The latest dialog can still be the earlier code dialog or a progress dialog, which is an
        // AlertDialog subclass. Both are excluded so that only the new code dialog matches.
        waitUntil("code dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the code and taps OK. */
    private static void enterCode(AlertDialog d, String code) {
        ((EditText) d.findViewById(R.id.editText)).setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A support-library popup (terms, privacy, logout) that is showing; returns its message. */
    private static android.support.v7.app.AlertDialog popup() {
        // A dialog that is not the support-library type fails here with ClassCastException.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (android.support.v7.app.AlertDialog) d;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String top(MasterAct_IWK m) {
        // Idles first so a pending fragment change finishes; the tag then names the top screen,
        // such as "signinFragment2".
        shadowOf(Looper.getMainLooper()).idle();
        return TestKit.screen(m).getTag();
    }

    private static String arabic(String digits) {
        StringBuilder b = new StringBuilder();
        for (char c : digits.toCharArray()) {
            // Maps to the Extended Arabic-Indic digits starting at U+06F0, so "12" becomes U+06F1
            // U+06F2.
            b.append((char) ('\u06f0' + c - '0'));
        }
        return b.toString();
    }

    /** The same digits in the Arabic-Indic range (U+0660...), as a standard Arabic keyboard types them. */
    private static String indic(String digits) {
        StringBuilder b = new StringBuilder();
        for (char c : digits.toCharArray()) {
            // "50" becomes U+0665 U+0660; the app must turn these back into Western digits before
            // sending.
            b.append((char) ('\u0660' + c - '0'));
        }
        return b.toString();
    }

    /** The last request line for this endpoint in the stand-in's log. */
    private static String lastRequest(String endpoint) throws Exception {
        String last = "";
        for (String line : Files.readAllLines(Paths.get("target/backend/server.log"))) {
            // The whole log is scanned and the last matching line kept, so the result is "" when
            // the endpoint was never called.
            last = line.contains(endpoint) ? line : last;
        }
        return last;
    }

    private static JSONObject userRow(String mobile) throws Exception {
        // Reads the first row with this mobile; getJSONObject(0) throws if there is none.
        return peek("SELECT * FROM users WHERE mobile_no=?", mobile).getJSONObject(0);
    }

    private static String user(String mobile) throws Exception {
        JSONObject r = userRow(mobile);
        return r.getString("fname") + "|" + r.getString("lname") + "|" + r.getString("email") + "|" + r.getString("password");
    }

    /** Registers an account the stand-in has not verified; returns its code from the SMS outbox. */
    private static String unverified(String mobile, String lname, String pass) {
        api("new_register.php", "fname", "New", "lname", lname, "password", pass, "email", "", "mobile_no", mobile,
                "user_type", "user");
        // The SMS holds the code among other text; removing every non-digit leaves just the code.
        return lastSms(mobile).replaceAll("\\D", "");
    }

    /** Keypad number and password; the code dialog refuses a wrong code, the SMS code verifies and logs in. */
    @Test
    public void signInVerifiesWithSmsCode() throws Exception {
        String mobile = newMobile();
        String code = unverified(mobile, "Nasser", "huda2024");
        SignInIWK in = signIn();
        // substring(3) drops the three-digit country code that newMobile puts first, leaving the
        // local number that the keypad takes.
        keypad(in, mobile.substring(3));
        assertEquals(mobile.substring(3), ((TextView) in.findViewById(R.id.txtEngNum)).getText().toString());
        type(in, R.id.edPass, "huda2024");
        click(in, R.id.txtSignInBtn);
        AlertDialog d = codeDialog(null);
        // The chosen code always differs from the real one: "4321" only when the real code is
        // "1234", otherwise "1234".
        toast(() -> enterCode(d, code.equals("1234") ? "4321" : "1234"), str(R.string.str_IncorrVeriCode));
        click(in, R.id.txtSignInBtn);
        AlertDialog d2 = codeDialog(d);
        // An empty code is refused locally with a request to enter it. Each retry taps sign-in
        // again to get a fresh dialog.
        toast(() -> enterCode(d2, ""), str(R.string.str_PlzVeriCode));
        click(in, R.id.txtSignInBtn);
        // The correct code typed in Extended Arabic-Indic digits is accepted, so the dialog
        // converts digits before comparing.
        enterCode(codeDialog(d2), arabic(code));
        assertEquals("home", awaitNext(in, MasterAct_IWK.class).getStringExtra("fromIntentMaster"));
        assertTrue(in.isFinishing());
        assertTrue(prefs().getBoolean("keyislogin", false));
        assertEquals(mobile, prefs().getString("keymobile", ""));
        assertEquals("Nasser", prefs().getString("keylname", ""));
        // A verified account has user_status "1"; sign-up leaves it at "0".
        assertEquals("1", userRow(mobile).getString("user_status"));
    }

    /** Empty fields, a wrong password, another country code; skip and the links. */
    @Test
    public void signInChecksAndLinks() throws Exception {
        SignInIWK in = signIn();
        toast(() -> click(in, R.id.txtSignInBtn), str(R.string.str_EnterMobilVAL));
        type(in, R.id.edEmail, "50001234");
        toast(() -> click(in, R.id.txtSignInBtn), str(R.string.str_EnterPassVAL));
        type(in, R.id.edPass, "wrong1");
        // Both fields are filled but the pair does not match an account, so the server's message
        // is shown as the toast.
        toast(() -> click(in, R.id.txtSignInBtn), "Invalid mobile number or password");
        // seed user 3 has a Saudi number: 966 chosen in the spinner
        ((Spinner) in.findViewById(R.id.country_code)).setSelection(1);
        idleFor(100);
        type(in, R.id.edEmail, "50003456");
        type(in, R.id.edPass, "vip123");
        // a device not yet registered for push signs in on the same tap
        in.getSharedPreferences("com.google.android.gcm", 0).edit().clear().commit();
        click(in, R.id.txtSignInBtn);
        awaitNext(in, MasterAct_IWK.class);
        assertEquals("3", prefs().getString("keyuserid", ""));

        // A fresh SignInIWK is used for the links, because the first one has already moved to
        // Home.
        SignInIWK other = start(SignInIWK.class, null);
        click(other, R.id.txtSignUpBtn);
        next(other, SignUpIWK.class);
        click(other, R.id.txtForgotBtn);
        next(other, ResetPassIWK.class);
        click(other, R.id.txtSkipBtn);
        // Skipping enters Home as a guest with "home" as the extra, and the sign-in activity
        // finishes.
        assertEquals("home", next(other, MasterAct_IWK.class).getStringExtra("fromIntentMaster"));
        assertTrue(other.isFinishing());
    }

    /** An individual signs up with the popups read; the stand-in holds the typed names and sends a code. */
    @Test
    public void signUpIndividual() throws Exception {
        SignInIWK in = start(SignInIWK.class, null);
        click(in, R.id.txtSignUpBtn);
        SignUpIWK up = start(SignUpIWK.class, next(in, SignUpIWK.class));
        click(up, R.id.txtCondition);
        assertEquals(str(R.string.str_conditiontext), message(popup()));
        popup().dismiss();
        click(up, R.id.txtPrivacy);
        assertEquals(str(R.string.str_privacytext), message(popup()));
        popup().dismiss();
        String mobile = newMobile();
        type(up, R.id.edFname, "Mona");
        type(up, R.id.edLname, "Saleh");
        type(up, R.id.edEmail, "mona" + mobile + "@example.com");
        // The mobile is typed in Extended Arabic-Indic digits, but the row is found by its Western
        // digits, so sign-up converts them.
        type(up, R.id.edMobile, arabic(mobile.substring(3)));
        type(up, R.id.edPass, "mona2024");
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_RegiSuccess));
        assertTrue(up.isFinishing());
        JSONObject row = userRow(mobile);
        // A new individual is stored as type "user" with status "0" until the SMS code verifies
        // it.
        assertEquals("Mona Saleh user 0", row.getString("fname") + " " + row.getString("lname") + " "
                + row.getString("user_type") + " " + row.getString("user_status"));
        // The verification code in the database is the one sent by SMS.
        assertTrue(lastSms(mobile).contains(row.getString("verification_code")));
    }

    /** &, %, + and # typed at sign-up and in the edit are stored as typed, and both passwords log in. */
    @Test
    public void typedSymbolsSignUpEditAndSignIn() throws Exception {
        String mobile = newMobile();
        SignUpIWK up = start(SignUpIWK.class, null);
        type(up, R.id.edFname, "Noor & Sons");
        type(up, R.id.edLname, "huda+2026");
        type(up, R.id.edEmail, "huda+" + mobile + "@example.org");
        type(up, R.id.edMobile, mobile.substring(3));
        type(up, R.id.edPass, "50%sami#2026");
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_RegiSuccess));
        // The symbols arrive in the database unchanged, so the app encodes them when it sends the
        // form.
        assertEquals("Noor & Sons|huda+2026|huda+" + mobile + "@example.org|50%sami#2026", user(mobile));

        SignInIWK in = signIn();
        keypad(in, mobile.substring(3));
        type(in, R.id.edPass, "50%sami#2026");
        click(in, R.id.txtSignInBtn);
        // Signs in with the symbol password, verifying with the code read from the sign-up SMS.
        enterCode(codeDialog(null), lastSms(mobile).replaceAll("\\D", ""));
        MasterAct_IWK m = start(MasterAct_IWK.class, awaitNext(in, MasterAct_IWK.class));
        click(m, R.id.imgProfBtn);
        waitUntil("profile", () -> TestKit.screen(m) instanceof ProfileFrag_IWK);
        click(m, R.id.txtEditBtn);
        waitUntil("edit", () -> TestKit.screen(m) instanceof EditFrag_IWK && TestKit.screen(m).getView() != null);
        type(m, R.id.edEmail, "quentin+shop" + mobile + "@example.org");
        click(m, R.id.txtChangeBtn);
        type(m, R.id.edPassNew, "Sun&Sea77");
        type(m, R.id.edRePass, "Sun&Sea77");
        toast(() -> click(m, R.id.txtDoneBtn), str(R.string.str_EditSuccess));
        assertEquals("Noor & Sons|huda+2026|quentin+shop" + mobile + "@example.org|Sun&Sea77", user(mobile));

        SplashIWK s = start(SplashIWK.class, null);
        idleFor(1000);
        awaitNext(s, MasterAct_IWK.class);
        // passwords and the push token go in the request bodies, not in the logged URLs
        String log = new String(Files.readAllBytes(Paths.get("target/backend/server.log")), "UTF-8");
        // The URL-encoded forms of # and & in the two passwords must not appear anywhere in the
        // server log.
        assertFalse(log.contains("sami%23") || log.contains("Sun%26Sea77"));
        // The device's GCM registration id must not appear as a token parameter in any logged
        // line.
        assertFalse(log.contains("token=" + GCMRegistrar.getRegistrationId(s)));
    }

    /** The sign-up form's messages: no first name, short password, e-mail taken, mobile taken. */
    @Test
    public void signUpMessages() throws Exception {
        SignUpIWK up = start(SignUpIWK.class, null);
        // Each tap fixes one more field, which shows the order of the checks: first name, mobile,
        // password length, e-mail taken, mobile taken.
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_EnterFnamVAL));
        type(up, R.id.edFname, "Omar");
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_EnterMobilVAL));
        type(up, R.id.edMobile, newMobile().substring(3));
        type(up, R.id.edPass, "abc");
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_Min6CharVAL));
        type(up, R.id.edPass, "abcdef");
        type(up, R.id.edEmail, "ali@example.com");
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_EmailAlreadyExist));
        type(up, R.id.edEmail, "");
        // Typed in Arabic-Indic digits, this local number matches an existing account once
        // converted.
        type(up, R.id.edMobile, indic("50001234"));
        toast(() -> click(up, R.id.txtSignUpBtn), str(R.string.str_MBLAlreadyExist));
        // The request carries the number as 965 plus the Western local digits (96550001234),
        // followed by the next parameter.
        assertTrue(lastRequest("new_register.php"), lastRequest("new_register.php").contains("mobile_no=96550001234&"));
        // A refused sign-up keeps the form open.
        assertFalse(up.isFinishing());
    }

    /** ResetPassIWK: no number, an unknown number, then a known one whose password reaches the SMS outbox. */
    @Test
    public void resetPasswordBySms() throws Exception {
        SignInIWK in = start(SignInIWK.class, null);
        click(in, R.id.txtForgotBtn);
        ResetPassIWK r = start(ResetPassIWK.class, next(in, ResetPassIWK.class));
        toast(() -> click(r, R.id.txtResetBtn), str(R.string.str_EnterMobilVAL));
        // A well-formed number with no account gets the not-registered message.
        type(r, R.id.edMobile, "59999990");
        toast(() -> click(r, R.id.txtResetBtn), str(R.string.str_MBLnoNotExist));
        JSONObject u = newUser("Reset", "user");
        // The known number is typed in Arabic-Indic digits without its country code, and the app
        // rebuilds the full number.
        type(r, R.id.edMobile, indic(u.getString("mobile_no").substring(3)));
        toast(() -> click(r, R.id.txtResetBtn), str(R.string.str_CheckUrSMS));
        // The space after the number in the log line shows the number ends there with nothing
        // appended.
        assertTrue(lastRequest("forgot_password.php").contains("mobile_no=" + u.getString("mobile_no") + " "));
        // After a successful reset request the field is cleared.
        assertEquals("", ((EditText) r.findViewById(R.id.edMobile)).getText().toString());
        assertEquals("Your password is " + u.getString("password"), lastSms(u.getString("mobile_no")));
    }

    /** A guest taps Profile on Home, signs in by the keypad and is back on Home, logged in. */
    @Test
    public void signInInsideTheAppGoesBack() throws Exception {
        JSONObject u = newUser("Inside", "user");
        MasterAct_IWK m = guestHome();
        click(m, R.id.imgProfBtn);
        // A guest's Profile tap opens the sign-in fragment inside MasterAct_IWK instead of the
        // profile.
        assertEquals("signinFragment2", top(m));
        keypad(m, u.getString("mobile_no").substring(3));
        type(m, R.id.edPass, u.getString("password"));
        click(m, R.id.txtSignInBtn);
        waitUntil("back on Home", () -> "homeFragment1".equals(top(m)));
        // After logging in, the app returns to Home (fragment number 1), not to the profile that
        // was asked for.
        assertEquals(1, MasterAct_IWK.curFragNum);
        assertEquals(u.getString("id"), prefs().getString("keyuserid", ""));
        assertEquals("Tester", prefs().getString("keylname", ""));
        // Now logged in, the same button opens the profile.
        click(m, R.id.imgProfBtn);
        assertEquals("profileFragment2", top(m));
    }

    /** From a detail Back pops the sign-in and the detail, a login returns to the detail; More's purchase returns to More. */
    @Test
    public void signInFromDetailAndMore() throws Exception {
        JSONObject u = newUser("Detail", "user");
        MasterAct_IWK m = guestHome();
        // More's purchase entry needs an account. Sign-in opened from here is not marked as coming
        // from a detail, and Back returns to More.
        menu(m, 8);
        click(m, R.id.txtPurchBtn);
        assertEquals("signinFragment2", top(m));
        assertFalse(SignInFrag_IWK.isFromDetail);
        m.onBackPressed();
        assertEquals("moreFragment1", top(m));

        // Entry 3 opens the auction list. Its first row is opened twice: the first Back pops both
        // the sign-in and the detail, and the second round stays on sign-in.
        menu(m, 3);
        for (int round = 0; round < 2; round++) {
            waitUntil("auction rows", () -> ((ListView) m.findViewById(R.id.listView)).getAdapter() != null);
            ListView list = (ListView) m.findViewById(R.id.listView);
            list.getAdapter().getView(0, null, list).findViewById(R.id.linListDetail).performClick();
            assertEquals("detailFragment2", top(m));
            click(m, R.id.imgFavStar);
            assertEquals("signinFragment2", top(m));
            assertTrue(SignInFrag_IWK.isFromDetail);
            if (round == 0) {
                m.onBackPressed();
                assertEquals("auctionFragment1", top(m));
            }
        }
        // Here the local number is typed straight into the field instead of using the keypad.
        type(m, R.id.edEmail, u.getString("mobile_no").substring(3));
        type(m, R.id.edPass, u.getString("password"));
        click(m, R.id.txtSignInBtn);
        // Because the sign-in came from a detail, logging in returns to that detail.
        waitUntil("back on the detail", () -> "detailFragment2".equals(top(m)));
        click(m, R.id.imgFavStar);
        String id = u.getString("id");
        // The star tapped after logging in saves exactly one favourite row for this user.
        waitUntil("favourite saved", () -> peek("SELECT * FROM favourites WHERE user_id=?", id).length() == 1);
    }

    /** The sign-in's links: a company signs up in SignUpFrag_IWK, resets in ResetPassFrag_IWK, verifies and logs in. */
    @Test
    public void signInLinksSignUpAndReset() throws Exception {
        MasterAct_IWK m = guestHome();
        menu(m, 8);
        // Favourites needs sign-in as well, and the sign-in fragment's sign-up link opens the
        // sign-up fragment.
        click(m, R.id.txtFavBtn);
        click(m, R.id.txtSignUpBtn);
        assertEquals("signupFragment2", top(m));
        String mobile = newMobile();
        ((android.widget.RadioButton) m.findViewById(R.id.rbComp)).setChecked(true);
        type(m, R.id.edFname, "Bayt");
        type(m, R.id.edLname, "Trading");
        type(m, R.id.edMobile, mobile.substring(3));
        type(m, R.id.edPass, "short");
        toast(() -> click(m, R.id.txtSignUpBtn), str(R.string.str_Min6CharVAL));
        click(m, R.id.txtPrivacy);
        assertEquals(str(R.string.str_privacytext), message(popup()));
        popup().dismiss();
        type(m, R.id.edPass, "bayt2024");
        toast(() -> click(m, R.id.txtSignUpBtn), str(R.string.str_RegiSuccess));
        // The password is not in the logged request line.
        assertFalse(lastRequest("new_register.php").contains("password="));
        // After the company signs up, the screen returns to the sign-in fragment.
        assertEquals("signinFragment2", top(m));
        JSONObject row = userRow(mobile);
        assertEquals("Trading admin", row.getString("lname") + " " + row.getString("user_type"));

        click(m, R.id.txtForgotBtn);
        assertEquals("resetpFragment2", top(m));
        type(m, R.id.edMobile, "59999991");
        toast(() -> click(m, R.id.txtResetBtn), str(R.string.str_MBLnoNotExist));
        type(m, R.id.edMobile, indic(mobile.substring(3)));
        toast(() -> click(m, R.id.txtResetBtn), str(R.string.str_CheckUrSMS));
        // As in the activity version, the Arabic-Indic local number is sent as the full
        // Western-digit number.
        assertTrue(lastRequest("forgot_password.php").contains("mobile_no=" + mobile + " "));
        assertEquals("Your password is bayt2024", lastSms(mobile));
        m.onBackPressed();
        assertEquals("signinFragment2", top(m));

        type(m, R.id.edEmail, mobile.substring(3));
        type(m, R.id.edPass, "bayt2024");
        click(m, R.id.txtSignInBtn);
        AlertDialog d = codeDialog(null);
        // "0" is never a valid code, so it is refused. The next attempt needs a new sign-in tap
        // and dialog.
        toast(() -> enterCode(d, "0"), str(R.string.str_IncorrVeriCode));
        click(m, R.id.txtSignInBtn);
        enterCode(codeDialog(d), row.getString("verification_code"));
        // Because this sign-in began at More's Favourites, a successful login returns to More,
        // where sign-out is now shown.
        waitUntil("back on More", () -> "moreFragment1".equals(top(m)));
        assertEquals("admin", prefs().getString("keyusertype", ""));
        assertTrue(m.findViewById(R.id.txtSignOutBtn).isShown());
    }

    /** Logging out from More (after a "no") and from Profile clears the profile and the token; sign-in opens. */
    @Test
    public void logOutFromMoreAndProfile() throws Exception {
        JSONObject u = newUser("Leaving", "user");
        // The first round logs out from More, after first answering "no"; the second logs out from
        // the profile. Both start from a fresh splash login with the same account.
        for (int from = 0; from < 2; from++) {
            MasterAct_IWK m = loggedInHome(u);
            // The splash login stores a push token for the user.
            assertFalse(userRow(u.getString("mobile_no")).getString("token").isEmpty());
            if (from == 0) {
                menu(m, 8);
                click(m, R.id.txtSignOutBtn);
                assertEquals(str(R.string.poptitlelogout), message(popup()));
                // The negative button leaves the login as it was.
                popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                idleFor(100);
                assertTrue(prefs().getBoolean("keyislogin", false));
            } else {
                click(m, R.id.imgProfBtn);
                assertEquals("profileFragment2", top(m));
            }
            click(m, R.id.txtSignOutBtn);
            popup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitNext(m, SignInIWK.class);
            assertTrue(m.isFinishing());
            assertFalse(prefs().getBoolean("keyislogin", true));
            // Both the user id and the last name are stored empty, not removed; the default "x"
            // would show if they were missing.
            assertEquals("", prefs().getString("keyuserid", "x") + prefs().getString("keylname", "x"));
            // Logging out also clears the token on the server.
            assertEquals("", userRow(u.getString("mobile_no")).getString("token"));
        }
    }
}
