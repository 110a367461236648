/*
 * Drives the app's first-start flow under Robolectric: the splash, the language and country
 * choices, the intro pager and the saved-login path. Each test starts an activity with
 * TestKit.start, clicks its views and pops the intent it launched with TestKit.next, often passing
 * that intent to the next start so the chain follows the app's own navigation. State passes
 * through the app's SharedPreferences and, for login tests, the backend reached over HTTP and read
 * with peek. Prefs must be seeded with choose or saveLogin before the splash starts, and time
 * moves by advancing the main looper's clock.
 */
package com.evrenex.iwaseet;

import static com.evrenex.iwaseet.TestKit.choose;
import static com.evrenex.iwaseet.TestKit.idleFor;
import static com.evrenex.iwaseet.TestKit.newUser;
import static com.evrenex.iwaseet.TestKit.next;
import static com.evrenex.iwaseet.TestKit.peek;
import static com.evrenex.iwaseet.TestKit.prefs;
import static com.evrenex.iwaseet.TestKit.saveLogin;
import static com.evrenex.iwaseet.TestKit.shown;
import static com.evrenex.iwaseet.TestKit.start;
import static com.evrenex.iwaseet.TestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.landeTra.Choose_CountryIWK;
import com.landeTra.Choose_LanguageIWK;
import com.landeTra.MasterAct_IWK;
import com.landeTra.SignInIWK;
import com.landeTra.SignUpIWK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner runs the activities in the JVM with shadowed framework classes, which
 * shadowOf, idleFor and ShadowToast rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The splash of a start without a login: the screen it opens after its 3 s. */
    private static Intent splash(Class<?> expected) {
        // A null intent starts the splash as the launcher would, so where it goes depends only on
        // what prefs hold at this point.
        SplashIWK s = start(SplashIWK.class, null);
        // Advancing the main looper's clock by 3000 ms fires the splash's delayed step without
        // real waiting; the splash must then be finishing and must have started the expected
        // screen.
        idleFor(3000);
        assertTrue(s.isFinishing());
        return next(s, expected);
    }

    /**
     * The cast means the id must belong to a TextView, or the test fails with a
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Language, country, intro and a guest entry; each first-start screen opens the next. */
    @Test
    public void firstStartOpensLanguage() {
        // The splash's intent is passed on, so the language screen gets the same extras it would
        // get in the app.
        Choose_LanguageIWK lang = start(Choose_LanguageIWK.class, splash(Choose_LanguageIWK.class));
        lang.findViewById(R.id.txtContinueBtn).performClick();
        Choose_CountryIWK country = start(Choose_CountryIWK.class, next(lang, Choose_CountryIWK.class));
        country.findViewById(R.id.txtLetsBtn).performClick();
        MainActivity intro = start(MainActivity.class, next(country, MainActivity.class));
        intro.findViewById(R.id.Tempbutton).performClick();
        Intent home = next(intro, MasterAct_IWK.class);
        assertEquals("home", home.getStringExtra("fromIntentMaster"));
        // Clicking through without picking anything saves the defaults, en-us and the first
        // country, Kuwait.
        assertEquals("en-us", prefs().getString("keysellanguage", ""));
        assertEquals("Kuwait", prefs().getString("keyselcountry", ""));
        // later starts skip what is saved
        splash(MainActivity.class);
        // With both values saved the splash skips to the intro; removing only the country makes it
        // reopen the country screen, so each key is checked on its own.
        prefs().edit().remove("keyselcountry").commit();
        splash(Choose_CountryIWK.class);
    }

    /** A saved login logs in again with the GCM id as token and opens Home with the fresh profile. */
    @Test
    public void savedLoginLogsInAgain() throws Exception {
        // Saving a language and country 1 keeps the splash from diverting to the first-start
        // screens.
        choose("en-us", 1);
        JSONObject u = newUser("Auto", "user");
        saveLogin(u);
        // Blanking the last name lets the later check prove the profile was refreshed from the
        // login reply rather than kept from saveLogin.
        prefs().edit().putString("keylname", "").commit();
        SplashIWK s = start(SplashIWK.class, null);
        idleFor(1000);
        // idleFor runs posted delays first; waitUntil then pumps the looper for up to 20 s until
        // the network reply has started the next screen.
        waitUntil("Home", () -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("home", next(s, MasterAct_IWK.class).getStringExtra("fromIntentMaster"));
        assertEquals("Tester", prefs().getString("keylname", ""));
        // The user's token column must equal the GCM registration id, showing the splash sends it
        // with the login.
        assertEquals(GCMRegistrar.getRegistrationId(s),
                peek("SELECT token FROM users WHERE id=?", u.getString("id")).getJSONObject(0).getString("token"));
    }

    /** A login the stand-in refuses (changed password, or an account not verified) clears the profile; the intro opens. */
    @Test
    public void refusedLoginGoesToIntro() throws Exception {
        choose("en-us", 1);
        JSONObject u = newUser("Refused", "user");
        // This account is registered but never sent its SMS code, unlike newUser, which verifies.
        String unverified = TestKit.newMobile();
        TestKit.api("new_register.php", "fname", "Nv", "lname", "X", "password", "secret1", "email", "",
                "mobile_no", unverified, "user_type", "user");
        // Each pair is a mobile and a password: the real account's number with a wrong password,
        // then an unverified account with its correct password.
        String[][] logins = {{u.getString("mobile_no"), "changed"}, {unverified, "secret1"}};
        for (String[] login : logins) {
            // The profile is saved again on each pass because a refused login clears it.
            saveLogin(u);
            prefs().edit().putString("keymobile", login[0]).putString("keypassword", login[1]).commit();
            SplashIWK s = start(SplashIWK.class, null);
            idleFor(1000);
            waitUntil("intro", () -> shadowOf(s).peekNextStartedActivity() != null);
            next(s, MainActivity.class);
            assertFalse(prefs().getBoolean("keyislogin", true));
            // The result is empty only if both keys are present and empty; a missing key would add
            // "x".
            assertEquals("", prefs().getString("keyuserid", "x") + prefs().getString("keymobile", "x"));
        }
        // a login the stand-in fails on says so and opens the intro
        saveLogin(u);
        // Renaming the users table makes the backend's login query fail, giving an error instead
        // of a refusal.
        peek("ALTER TABLE users RENAME TO users_away");
        try {
            SplashIWK s = start(SplashIWK.class, null);
            idleFor(1000);
            waitUntil("intro", () -> shadowOf(s).peekNextStartedActivity() != null);
            next(s, MainActivity.class);
            assertEquals(s.getString(R.string.str_ServerProb), ShadowToast.getTextOfLatestToast());
        } finally {
            // Running in finally restores the table even when an assertion fails.
            peek("ALTER TABLE users_away RENAME TO users");
        }
    }

    /** Arabic is saved and the next screens show Arabic; English switches back. */
    @Test
    public void languageIsSavedAndShown() {
        Choose_LanguageIWK lang = start(Choose_LanguageIWK.class, null);
        lang.findViewById(R.id.relArbSel).performClick();
        assertTrue(shown(lang.findViewById(R.id.relArbRadio)));
        assertFalse(shown(lang.findViewById(R.id.relEngRadio)));
        lang.findViewById(R.id.txtContinueBtn).performClick();
        assertEquals("ar", prefs().getString("keysellanguage", ""));
        Choose_CountryIWK country = start(Choose_CountryIWK.class, next(lang, Choose_CountryIWK.class));
        // The Arabic label shows that the saved language is applied to the next screen's
        // resources.
        assertEquals("هيا بنا", text(country, R.id.txtLetsBtn));
        country.findViewById(R.id.txtLetsBtn).performClick();
        MainActivity intro = start(MainActivity.class, next(country, MainActivity.class));
        assertEquals("المتابعة كزائر", text(intro, R.id.Tempbutton));

        lang = start(Choose_LanguageIWK.class, null);
        lang.findViewById(R.id.relArbSel).performClick();
        // Choosing Arabic and then English checks that the last choice wins.
        lang.findViewById(R.id.relEngSel).performClick();
        lang.findViewById(R.id.txtContinueBtn).performClick();
        assertEquals("en-us", prefs().getString("keysellanguage", ""));
        assertEquals("Let's go", text(start(Choose_CountryIWK.class, next(lang, Choose_CountryIWK.class)), R.id.txtLetsBtn));
    }

    /** The chosen flag is the only one marked and is saved by name and 1-based number; the intro opens. */
    @Test
    public void countryIsSaved() {
        Choose_CountryIWK c = start(Choose_CountryIWK.class, null);
        // With nothing saved, the first flag is marked.
        assertTrue(shown(c.findViewById(R.id.relC1)));
        c.findViewById(R.id.imgC6).performClick();
        // Picking flag 6 and then flag 3 checks that the mark moves rather than accumulating.
        c.findViewById(R.id.imgC3).performClick();
        int[] marks = {R.id.relC1, R.id.relC2, R.id.relC3, R.id.relC4, R.id.relC5, R.id.relC6, R.id.relC7, R.id.relC8};
        for (int i = 0; i < 8; i++) {
            // Only index 2, flag 3, may show its mark; the other seven must be hidden.
            assertEquals(i == 2, shown(c.findViewById(marks[i])));
        }
        c.findViewById(R.id.txtLetsBtn).performClick();
        assertEquals("UAE", prefs().getString("keyselcountry", ""));
        // The number is 1-based: flag index 2 is saved as 3, with the name UAE.
        assertEquals(3, prefs().getInt("keyselcountrynumber", 0));
        assertTrue(c.isFinishing());
        next(c, MainActivity.class);
        // opened again, the saved flag is marked; the last flag is saved and confirmed again
        c = start(Choose_CountryIWK.class, null);
        assertTrue(shown(c.findViewById(R.id.relC3)));
        assertFalse(shown(c.findViewById(R.id.relC4)));
        c.findViewById(R.id.imgC8).performClick();
        c.findViewById(R.id.txtLetsBtn).performClick();
        // A fresh screen confirmed with no new pick saves the already-saved flag 8 again.
        start(Choose_CountryIWK.class, null).findViewById(R.id.txtLetsBtn).performClick();
        assertEquals(8, prefs().getInt("keyselcountrynumber", 0));
    }

    /** Two pages with the counter; sign in, sign up, and the guest entry from a page. */
    @Test
    public void introPagesAndButtons() {
        choose("en-us", 1);
        MainActivity intro = start(MainActivity.class, null);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The counter is 1-based: the first page shows 1, and after moving to page index 1 and
        // idling 500 ms it shows 2.
        assertEquals("1", text(intro, R.id.txtNum));
        pager.setCurrentItem(1);
        idleFor(500);
        assertEquals("2", text(intro, R.id.txtNum));
        String pages = "";
        // Only pages the pager has created are its children; the texts of both pages must appear
        // among them in any order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages += ((TextView) pager.getChildAt(i).findViewById(R.id.txtPagText)).getText() + "|";
        }
        assertTrue(pages, pages.contains(intro.getString(R.string.str_page1)) && pages.contains(intro.getString(R.string.str_page2)));

        intro.findViewById(R.id.txtSignUpBtn).performClick();
        next(intro, SignUpIWK.class);
        // Sign-up leaves the intro open, while sign-in below finishes it.
        assertFalse(intro.isFinishing());
        // Tapping a page's image is another guest entry to Home.
        pager.getChildAt(0).findViewById(R.id.imgPag).performClick();
        next(intro, MasterAct_IWK.class);
        intro = start(MainActivity.class, null);
        intro.findViewById(R.id.txtSignInBtn).performClick();
        next(intro, SignInIWK.class);
        assertTrue(intro.isFinishing());
    }
}
