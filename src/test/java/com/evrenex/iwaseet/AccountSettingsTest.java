/*
 * These Robolectric tests drive the account screens that MasterAct_IWK hosts as fragments:
 * profile, edit profile, settings, buying credits, payment, More, Info and History. Each test
 * seeds the backend database through TestKit.peek, which runs SQL with bound arguments and returns
 * rows as a JSON array. It then checks both the views and the saved preferences. The view helpers
 * read from the fragment that TestKit.screen(ma) returns, so `ma` must be set by start or
 * fromSplash first. After every navigation, `on` must be awaited before a view is looked up.
 * toast() clears the toast record after each match, so a later check cannot pass on an earlier
 * toast.
 */
package com.evrenex.iwaseet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.landeTra.SignInIWK;
import com.norbeVan.DetailFrag_IWK;
import com.norbeVan.EditFrag_IWK;
import com.norbeVan.FavoritesFrag_IWK;
import com.norbeVan.HistoryFrag_IWK;
import com.norbeVan.HomeFrag_IWK;
import com.norbeVan.InfoFrag_IWK;
import com.norbeVan.MoreFrag_IWK;
import com.norbeVan.PaymentFrag_IWK;
import com.norbeVan.ProfileFrag_IWK;
import com.norbeVan.PurchaseFrag_IWK;
import com.norbeVan.Search_Fragment;
import com.norbeVan.SettingsFrag_IWK;
import com.norbeVan.SignInFrag_IWK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Profile, edit profile, settings, buying credits, payment, More, Info and History. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The running MasterAct_IWK. fromSplash replaces it, and the language test rebuilds it from
     * the restart intent; every view helper reads through it.
     */
    private MasterAct_IWK ma;

    @Test
    public void profileShowsNameEmailFreeCreditsAndOwnAds() throws Exception {
        // newUser gives each test its own account with a last name of "Tester", so rows seeded by
        // other tests never show up in this profile.
        JSONObject u = TestKit.newUser("Prof", "user");
        String id = u.getString("id");
        // free_credit is the value that appears in txtCreditCount, while buy_credit is only
        // checked through the keycresale preference.
        TestKit.peek("UPDATE users SET free_credit=4, buy_credit=7 WHERE id=?", id);
        // The two ages go into datetime('now', ?), so the bike is three days old and the sofa one
        // hour old. The row-1 assertion below holds only if the newer ad is listed first.
        ad(id, "Old bike", "120", "-3 days");
        ad(id, "New sofa", "250", "-1 hours");
        start(u);
        click(R.id.imgProfBtn);
        on(ProfileFrag_IWK.class);
        ListView list = v(R.id.listView);
        // The adapter and the credit text are filled separately after the screen opens, so the
        // test waits for both before reading either.
        TestKit.waitUntil("ads and credits", () -> list.getAdapter() != null && "4".equals(text(R.id.txtCreditCount)));
        assertEquals("Prof|" + u.getString("email"), text(R.id.txtUname) + "|" + text(R.id.txtEmail));
        assertEquals("7", TestKit.prefs().getString("keycresale", ""));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // texts() joins the row's visible texts with single spaces. The age "-3 days" appears as
        // "3d ago", and the price gets the KWD suffix.
        assertTrue(texts(row).startsWith("Old bike Prof 120 KWD 3d ago"));
        row.findViewById(R.id.linListDetail).performClick();
        on(DetailFrag_IWK.class);
        // Tapping the row's detail area opens DetailFrag_IWK for that ad, which shows the same
        // price.
        assertEquals("120 KWD", text(R.id.txtPrice));
        // a credit the stand-in sends blank is saved as sent, and the profile stays open
        TestKit.peek("UPDATE users SET buy_credit='' WHERE id=?", id);
        // Going Back reopens the profile, which loads the credits again and so picks up the blank
        // value set just above.
        ma.onBackPressed();
        on(ProfileFrag_IWK.class);
        // The default "x" makes the wait pass only once the key is stored as an empty string, not
        // while it is still missing.
        TestKit.waitUntil("blank credit", () -> "".equals(TestKit.prefs().getString("keycresale", "x")));
        // Runs the main looper for a further 300 ms after the check before the test ends.
        TestKit.idleFor(300);
    }

    @Test
    public void editProfileSavesFieldsAndTheNewPasswordLogsIn() throws Exception {
        JSONObject u = TestKit.newUser("Edit", "user");
        // The mobile number is unique per run, and the e-mail is built from it, so the edited
        // values cannot clash with another account.
        String id = u.getString("id"), mobile = TestKit.newMobile(), email = "mona" + mobile + "@example.com";
        openEdit(u);
        assertEquals("Edit Tester " + u.getString("email") + " " + u.getString("mobile_no"),
                text(R.id.edFname) + " " + text(R.id.edLname) + " " + text(R.id.edEmail) + " " + text(R.id.edMobile));
        set(R.id.edFname, "Mona");
        set(R.id.edLname, "Haddad");
        set(R.id.edEmail, email);
        set(R.id.edMobile, mobile);
        click(R.id.txtDoneBtn);
        toast(ma.getString(R.string.str_EditSuccess));
        // user() joins first name, last name, e-mail, mobile and password from the database. The
        // password is unchanged because the change-password fields were not opened yet.
        assertEquals("Mona Haddad " + email + " " + mobile + " " + u.getString("password"), user(id));
        assertEquals("Haddad", TestKit.prefs().getString("keylname", ""));
        assertEquals("Haddad", text(R.id.edLname));
        // txtChangeBtn shows the new and retype password fields. From then on, Done also sends the
        // new password.
        click(R.id.txtChangeBtn);
        set(R.id.edPassNew, "secret77");
        set(R.id.edRePass, "secret77");
        click(R.id.txtDoneBtn);
        toast(ma.getString(R.string.str_EditSuccess));
        assertEquals("Mona Haddad " + email + " " + mobile + " secret77", user(id));
        // Both the new password and the new mobile are saved to preferences, and the splash uses
        // these to log in again.
        assertEquals("secret77|" + mobile, TestKit.prefs().getString("keypassword", "") + "|" + TestKit.prefs().getString("keymobile", ""));
        click(R.id.imgMenuBtn);
        on(ProfileFrag_IWK.class);
        assertEquals("Mona", text(R.id.txtUname));
        // Restarting from the splash logs in with the saved new password, which proves it works
        // and that the edited last name survives a fresh login.
        fromSplash();
        assertEquals("Haddad", TestKit.prefs().getString("keylname", ""));
    }

    @Test
    public void editChecksNameAndPasswordsAndShowsRefusal() throws Exception {
        JSONObject u = TestKit.newUser("Rule", "user");
        // This snapshot of the user row is compared at the end to show that none of the refused
        // saves changed the stored user.
        String id = u.getString("id"), before = user(id);
        openEdit(u);
        set(R.id.edFname, "");
        click(R.id.txtDoneBtn);
        toast(ma.getString(R.string.str_EnterFnamVAL));
        set(R.id.edFname, "Rule");
        click(R.id.txtChangeBtn);
        // In change mode, the retype field is shown and the old-password field stays hidden.
        assertTrue(TestKit.shown(v(R.id.edRePass)) && !TestKit.shown(v(R.id.edPass)));
        // Each row holds the new password, the retype and the expected toast. Empty gives the
        // enter-password message, a missing retype gives the retype message, "abc12" (5 chars) is
        // too short, and 6 chars that differ do not match.
        String[][] cases = {{"", "", ma.getString(R.string.str_EnterPassVAL)}, {"abc12", "", ma.getString(R.string.str_RetypePassVAL)},
                {"abc12", "abc12", ma.getString(R.string.str_Min6CharVAL)}, {"abc123", "abc124", ma.getString(R.string.str_PassDntMatchVAL)}};
        for (String[] c : cases) {
            set(R.id.edPassNew, c[0]);
            set(R.id.edRePass, c[1]);
            click(R.id.txtDoneBtn);
            toast(c[2]);
        }
        set(R.id.edRePass, "abc123");
        set(R.id.edMobile, "96550001234");
        click(R.id.txtDoneBtn);
        toast("Mobile number already registered");
        assertEquals(before, user(id));
        // After the refusal, the saved mobile preference is still the original number.
        assertEquals(u.getString("mobile_no"), TestKit.prefs().getString("keymobile", ""));
    }

    @Test
    public void settingsChangeCountryPushAndLanguage() throws Exception {
        JSONObject u = TestKit.newUser("Sett", "user");
        String id = u.getString("id");
        start(u);
        more();
        click(R.id.txtSettBtn);
        on(SettingsFrag_IWK.class);
        // The country starts as Kuwait because start() chose country 1.
        assertEquals("Kuwait", text(R.id.txtAutoCountry));
        // Picking row 1 of the country list selects the next country, and it is stored as number 2
        // (row index 1 plus 1).
        pick(R.id.txtChangeCountry, R.id.txtAutoCountry, 1);
        assertEquals(2, TestKit.prefs().getInt("keyselcountrynumber", 0));
        CompoundButton push = v(R.id.switchPush);
        // For a logged-in user the push switch is shown and starts checked.
        assertTrue(TestKit.shown(push) && push.isChecked());
        // The first tap turns push off and the second turns it on. Each time, the test waits until
        // the preference and the users.notification column agree ("0" with false, "1" with true).
        for (String state : new String[]{"0", "1"}) {
            push.performClick();
            TestKit.waitUntil("push " + state, () -> TestKit.prefs().getBoolean("keyispushena", true) == state.equals("1")
                    && state.equals(TestKit.peek("SELECT notification FROM users WHERE id=?", id).optJSONObject(0).optString("notification")));
        }
        click(R.id.imgMenuBtn);
        on(MoreFrag_IWK.class);
        click(R.id.txtPurchBtn);
        // The plan prices follow the chosen country, so after the change the list offers this
        // country's 40.000 price.
        assertTrue(plans().contains("10 Credits 40.000kd"));
        click(R.id.imgMenuBtn);
        on(MoreFrag_IWK.class);
        click(R.id.txtSettBtn);
        on(SettingsFrag_IWK.class);
        assertEquals("Saudi Arabia", text(R.id.txtAutoCountry));
        // Language row 1 saves "ar". The app then restarts MasterAct_IWK, and the test builds that
        // activity from the intent instead of keeping the old one.
        pick(R.id.txtChangeLanguage, R.id.txtAutoLanguage, 1);
        assertEquals("ar", TestKit.prefs().getString("keysellanguage", ""));
        Intent restart = shadowOf(ma).getNextStartedActivity();
        assertEquals("setting", restart.getStringExtra("fromIntentMaster"));
        ma = Robolectric.buildActivity(MasterAct_IWK.class, restart).setup().get();
        on(MoreFrag_IWK.class);
        // After the restart the More labels come from the Arabic strings.
        assertEquals("الإعدادات", text(R.id.txtSettBtn));
    }

    @Test
    public void buyCreditsShowsCountsPlansAndMyPlans() throws Exception {
        JSONObject u = TestKit.newUser("Buyer", "user");
        String id = u.getString("id");
        // txtAucCredit is expected to show 3 below, the sum of auction_credit 1 and
        // free_credit_auction 2.
        TestKit.peek("UPDATE users SET free_credit=2, buy_credit=3, auction_credit=1, free_credit_auction=2 WHERE id=?", id);
        // One sale purchase is still running (started 3 days ago, ends in 27 days) and one auction
        // purchase ended 30 days ago. Only the first may appear as the current plan.
        TestKit.peek("INSERT INTO purchases(user_id,plan_id,credit,price,credit_type,start_date,end_date) VALUES"
                + "(?,2,20,'15.000','sale',datetime('now','-3 days'),datetime('now','+27 days')),"
                + "(?,3,3,'6.000','auction',datetime('now','-60 days'),datetime('now','-30 days'))", id, id);
        start(u);
        more();
        click(R.id.txtPurchBtn);
        // Row 0 and row 3 are the "Sale" and "Auction" headers, and plan rows sit between them.
        assertEquals("Sale|5 Credits 5.000kd|20 Credits 15.000kd|Auction|3 Credits 6.000kd", plans());
        assertEquals("2 3 3", text(R.id.txtFreeCredit) + " " + text(R.id.txtSaleCredit) + " " + text(R.id.txtAucCredit));
        ListView list = v(R.id.listViewPlan);
        // Row 1, the first plan below the Sale header, is selected when the list opens.
        assertTrue(checked(list, 1));
        // getView with no recycled view draws the row fresh from the adapter. Tapping its
        // relPlanMain moves the choice to row 2, and the old row is unchecked.
        list.getAdapter().getView(2, null, list).findViewById(R.id.relPlanMain).performClick();
        assertTrue(checked(list, 2) && !checked(list, 1));
        click(R.id.relTab2);
        assertTrue(TestKit.shown(v(R.id.listViewHistory)) && !TestKit.shown(v(R.id.listViewPlan)));
        String h = rows(v(R.id.listViewHistory));
        // Expected layout: the current-plan header, the running 20-credit sale with a "dd MMM
        // yyyy" date, the history header, then both purchases including the expired auction.
        assertTrue(h, h.matches("Current plan\\|20 Credits Sale .+ \\d\\d \\w{3} \\d{4}\\|Purchase history"
                + "\\|20 Credits Sale .+\\|3 Credits Auction .+ \\d\\d \\w{3} \\d{4}"));
    }

    @Test
    public void companyPricesAndEmptyPlanRows() throws Exception {
        // An "admin" account gets the company price list, which differs from the individual prices
        // shown in the test above.
        start(TestKit.newUser("Firm", "admin"));
        more();
        click(R.id.txtPurchBtn);
        assertEquals("Sale|5 Credits 8.000kd|20 Credits 25.000kd|Auction|3 Credits 10.000kd", plans());
        click(R.id.relTab2);
        // With no purchases, both sections show a single placeholder row instead of staying empty.
        assertEquals("Current plan|You have no active plan|Purchase history|No purchases yet", rows(v(R.id.listViewHistory)));
    }

    @Test
    public void paymentPageAnswersUnpaidAndCreditsStay() throws Exception {
        JSONObject u = TestKit.newUser("Payer", "user");
        // These four credit columns are snapshotted before and after the payment to show that an
        // unpaid result grants nothing.
        String id = u.getString("id"), credits = "SELECT free_credit, buy_credit, auction_credit, free_credit_auction FROM users WHERE id=?";
        String before = TestKit.peek(credits, id).toString();
        start(u);
        more();
        click(R.id.txtPurchBtn);
        plans();
        String shown = text(R.id.txtFreeCredit) + " " + text(R.id.txtSaleCredit) + " " + text(R.id.txtAucCredit);
        ListView list = v(R.id.listViewPlan);
        // Row 2 is the 20-credit sale plan at 15.000, so the payment page and the payments row
        // should name plan 2.
        list.getAdapter().getView(2, null, list).findViewById(R.id.relPlanMain).performClick();
        click(R.id.txtPurchaseBtn);
        on(PaymentFrag_IWK.class);
        WebView web = v(R.id.webViewPayment);
        // The payment result page is loaded as HTML data into the WebView. Once the shadow records
        // that load, its data can be read.
        TestKit.waitUntil("payment page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Sale 20") && page.contains("15.000 kd") && page.contains("unpaid"));
        // An unpaid attempt is still logged with its plan, user type and country.
        assertEquals("[{\"plan_id\":\"2\",\"user_type\":\"user\",\"country_id\":\"1\",\"result\":\"unpaid\"}]",
                TestKit.peek("SELECT plan_id, user_type, country_id, result FROM payments WHERE user_id=?", id).toString());
        assertEquals(before, TestKit.peek(credits, id).toString());
        assertEquals(0, TestKit.peek("SELECT * FROM purchases WHERE user_id=?", id).length());
        // The menu button on the payment screen leads back to the purchase screen, whose counts
        // must match those shown before paying.
        click(R.id.imgMenuBtn);
        plans();
        assertEquals(shown, text(R.id.txtFreeCredit) + " " + text(R.id.txtSaleCredit) + " " + text(R.id.txtAucCredit));
    }

    @Test
    public void moreOpensEachScreenInfoHistoryAndSignsOut() throws Exception {
        JSONObject u = TestKit.newUser("Hub", "user");
        start(u);
        more();
        assertTrue(TestKit.shown(v(R.id.txtSignOutBtn)));
        String none = "No record found";
        // Each entry holds the button on More, the screen it opens and the toast it should show,
        // or null. A new user has no favourites or own ads, hence "No record found".
        Object[][] entries = {{R.id.txtFavBtn, FavoritesFrag_IWK.class, none}, {R.id.txtSettBtn, SettingsFrag_IWK.class, null},
                {R.id.Searchbtn, Search_Fragment.class, null}, {R.id.imgProfBtn, ProfileFrag_IWK.class, none}};
        for (Object[] e : entries) {
            click((Integer) e[0]);
            on((Class<?>) e[1]);
            if (e[2] != null)
                toast((String) e[2]);
            // The profile's credit load is awaited before Back, so it finishes while the profile
            // is still on screen.
            if (e[1] == ProfileFrag_IWK.class)
                TestKit.waitUntil("credits", () -> text(R.id.txtCreditCount).length() > 0);
            // Back from each screen must return to More, otherwise the next loop step would click
            // a button that is not there.
            ma.onBackPressed();
            on(MoreFrag_IWK.class);
        }
        click(R.id.txtInfoBtn);
        on(InfoFrag_IWK.class);
        // Info opens on the About tab; the second tab swaps it for Contact.
        assertTrue(TestKit.shown(v(R.id.scrollViewAbout)) && !TestKit.shown(v(R.id.scrollViewContact)));
        click(R.id.relTab2);
        assertTrue(TestKit.shown(v(R.id.scrollViewContact)) && !TestKit.shown(v(R.id.scrollViewAbout)));
        click(R.id.imgMenuBtn);
        on(MoreFrag_IWK.class);
        click(R.id.txtPurchBtn);
        plans();
        // History is reached from the purchase screen, and its menu button returns there, not to
        // More.
        click(R.id.txtHistBtn);
        on(HistoryFrag_IWK.class);
        click(R.id.imgMenuBtn);
        plans();
        click(R.id.imgMenuBtn);
        on(MoreFrag_IWK.class);
        click(R.id.txtSignOutBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestKit.waitUntil("sign-in screen", () -> shadowOf(ma).peekNextStartedActivity() != null);
        assertEquals(SignInIWK.class.getName(), shadowOf(ma).getNextStartedActivity().getComponent().getClassName());
        // "false||" means three things: the login flag is off, the user id is stored as empty (the
        // default "x" would show if it were removed), and the server has cleared the token.
        assertEquals("false||", TestKit.prefs().getBoolean("keyislogin", true) + "|" + TestKit.prefs().getString("keyuserid", "x")
                + "|" + TestKit.peek("SELECT token FROM users WHERE id=?", u.getString("id")).getJSONObject(0).getString("token"));
    }

    @Test
    public void guestMoreHidesSignOutAndPushAndAsksToSignIn() {
        // No saved login here, so the app opens as a guest.
        TestKit.choose("en-us", 1);
        ma = TestKit.startMaster();
        on(HomeFrag_IWK.class);
        more();
        assertFalse(TestKit.shown(v(R.id.txtSignOutBtn)));
        click(R.id.txtSettBtn);
        on(SettingsFrag_IWK.class);
        assertFalse(TestKit.shown(v(R.id.switchPush)));
        // Each entry needs an account, so for a guest each one opens the sign-in fragment. Back
        // first leaves the previous screen, which is Settings on the first pass.
        for (int entry : new int[]{R.id.txtFavBtn, R.id.txtPurchBtn, R.id.imgProfBtn}) {
            ma.onBackPressed();
            on(MoreFrag_IWK.class);
            click(entry);
            on(SignInFrag_IWK.class);
        }
    }

    // ---- helpers

    /** The saved login, English and Kuwait, then the app from its start: SplashIWK logs in with the saved password. */
    private void start(JSONObject u) throws Exception {
        // The saved login must be in place before the splash runs, because the splash reads it to
        // log in.
        TestKit.saveLogin(u);
        TestKit.choose("en-us", 1);
        fromSplash();
        on(HomeFrag_IWK.class);
    }

    private void fromSplash() {
        SplashIWK splash = Robolectric.buildActivity(SplashIWK.class).setup().get();
        // Runs the splash's start-up work for a second before waiting for the activity it starts.
        TestKit.idleFor(1000);
        TestKit.waitUntil("splash leaves", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterAct_IWK.class.getName(), next.getComponent().getClassName());
        // MasterAct_IWK is built from the splash's own intent, so any extras it set reach the
        // activity.
        ma = Robolectric.buildActivity(MasterAct_IWK.class, next).setup().get();
    }

    private void openEdit(JSONObject u) throws Exception {
        start(u);
        click(R.id.imgProfBtn);
        on(ProfileFrag_IWK.class);
        TestKit.waitUntil("credits", () -> text(R.id.txtCreditCount).length() > 0);
        // A new user's profile has no ads, and that toast is consumed here so later toast checks
        // start from a clean record.
        toast("No record found");
        click(R.id.txtEditBtn);
        on(EditFrag_IWK.class);
    }

    /** Home's menu button opens the side menu; its last entry opens More. */
    private void more() {
        click(R.id.imgMenuBtn);
        // Entry 8 is the last side-menu entry, which opens More.
        TestKit.menuEntry(ma, 8).performClick();
        on(MoreFrag_IWK.class);
    }

    /** Taps the button that opens the drop-down, then row pos of the list. */
    private void pick(int button, int field, int pos) {
        click(button);
        AutoCompleteTextView auto = v(field);
        assertTrue(auto.isPopupShowing());
        // The latest list popup is the drop-down just opened; clicking its row view selects
        // position pos.
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
    }

    /** The plan rows once the purchase screen has loaded. */
    private String plans() {
        on(PurchaseFrag_IWK.class);
        ListView list = v(R.id.listViewPlan);
        // The adapter is set only after the plans arrive, so rows are read only once it exists.
        TestKit.waitUntil("plans", () -> list.getAdapter() != null);
        return rows(list);
    }

    private static boolean checked(ListView list, int row) {
        // Row views come from getView with no recycled view, so the radio button shows the
        // adapter's current choice.
        return ((CompoundButton) list.getAdapter().getView(row, null, list).findViewById(R.id.rb_Choice)).isChecked();
    }

    private static void ad(String user, String title, String price, String age) {
        // Inserts a sale ad for country 1. age is a SQLite datetime modifier such as "-3 days",
        // counted from now.
        TestKit.peek("INSERT INTO ads(user_id,country_id,title,description,images,category_id,sub_cat_id,leaf_cat_id,price,ad_type,"
                + "type_of_post,mobile_no,created) VALUES(?,'1',?,'d','','1','','',?,'sale','user','',datetime('now',?))", user, title, price, age);
    }

    private static String user(String id) throws Exception {
        JSONObject r = TestKit.peek("SELECT * FROM users WHERE id=?", id).getJSONObject(0);
        return r.getString("fname") + " " + r.getString("lname") + " " + r.getString("email") + " " + r.getString("mobile_no")
                + " " + r.getString("password");
    }

    private <T extends View> T v(int id) {
        // The returned type is inferred from the caller. A view of another type fails with
        // ClassCastException at the call site.
        return TestKit.screen(ma).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
    }

    private void set(int id, String s) {
        ((EditText) v(id)).setText(s);
    }

    private void on(Class<?> screen) {
        // The wait needs both the right fragment class on top and its view created, since the
        // helpers look views up inside it.
        TestKit.waitUntil(screen.getSimpleName(), () -> screen.isInstance(TestKit.screen(ma)) && TestKit.screen(ma).getView() != null);
    }

    private static void toast(String text) {
        TestKit.waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        // Clearing the record means the same text will not match again in a later call.
        ShadowToast.reset();
    }

    /** The rows of a list as its adapter draws them: visible texts, rows joined by "|". */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(i == 0 ? "" : "|").append(texts(list.getAdapter().getView(i, null, list)));
        return b.toString();
    }

    private static String texts(View v) {
        // A hidden view, and everything inside it, contributes nothing.
        if (v.getVisibility() != View.VISIBLE)
            return "";
        // TextView subclasses such as buttons and edit fields return their own text and are not
        // searched further.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // A space is added only between two non-empty parts. For example, children "Old bike",
            // "" and "Prof" give "Old bike Prof".
            b.append(b.length() > 0 && t.length() > 0 ? " " : "").append(t);
        }
        return b.toString();
    }
}
