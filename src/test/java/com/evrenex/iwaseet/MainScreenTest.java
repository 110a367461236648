package com.evrenex.iwaseet;

import static com.evrenex.iwaseet.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.landeTra.MasterAct_IWK;
import com.landeTra.SignInIWK;
import com.miriVo.objAdPostK;
import com.zaldeRel.appSetter_IWK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A fresh process has no popup open; the flag is static and other tests share the JVM. */
    @Before
    public void reset() {
        appSetter_IWK.Is_popupOpen = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tag(MasterAct_IWK m) {
        return screen(m).getTag();
    }

    private static View menuPanel(MasterAct_IWK m) {
        return m.resideMenu.getChildAt(2);
    }

    /** MasterAct's own banner popup (Home and Offers hold views of the same ids). */
    private static View maPopup(MasterAct_IWK m) {
        ViewGroup root = (ViewGroup) m.findViewById(R.id.container_main).getParent();
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** Taps the row of the screen's ad list that has this title. */
    private static void openRow(MasterAct_IWK m, String title) {
        ListView l = (ListView) m.findViewById(R.id.listView);
        waitUntil("ads", () -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        for (int i = 0; ; i++) {
            if (((objAdPostK) l.getAdapter().getItem(i)).getTitle().equals(title)) {
                click(l.getAdapter().getView(i, null, l).findViewById(R.id.linListDetail));
                return;
            }
        }
    }

    /** Hides the bottom banner, so it shows again only once a newly requested one has loaded. */
    private static void awaitNewBanner(MasterAct_IWK m, Runnable action) {
        View ads = m.findViewById(R.id.imgAds);
        ads.setVisibility(View.GONE);
        action.run();
        waitUntil("bottom banner", () -> shown(ads));
    }

    private static void pick(MasterAct_IWK m, int grid, int pos) {
        GridView g = (GridView) m.findViewById(grid);
        g.performItemClick(null, pos, pos);
        idle();
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    /** A finger from x0 to x1 at mid height. */
    private static void swipe(MasterAct_IWK m, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        float y = m.resideMenu.getHeight() / 2f;
        for (int[] a : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t + 10, a[0], a[1] == 0 ? x0 : x1, y, 0);
            m.resideMenu.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** The menu button of every root screen opens the menu; each entry opens its screen and closes the menu. */
    @Test
    public void sideMenuOpensEveryScreen() throws Exception {
        choose("en-us", 1);
        saveLogin(newUser("Menu", "individual"));
        MasterAct_IWK m = startMaster();
        idle();
        assertEquals("homeFragment1", tag(m));
        int w = m.resideMenu.getWidth();
        swipe(m, w - 5, w - 200);
        assertFalse(m.resideMenu.isOpened());
        swipe(m, 5, 200);
        assertTrue(m.resideMenu.isOpened());
        click(m.resideMenu.getChildAt(1));
        assertFalse(m.resideMenu.isOpened());
        assertEquals("homeFragment1", tag(m));
        String[] tags = {"individualFragment1", "companyFragment1", "auctionFragment1", "offersFragment1",
                "addpostFragment1", "Chat_List_Fragment1", "Search_Fragment1", "moreFragment1", "homeFragment1"};
        for (int i = 0; i < tags.length; i++) {
            click(m.findViewById(R.id.imgMenuBtn));
            assertTrue(tag(m), m.resideMenu.isOpened());
            assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) menuPanel(m).getLayoutParams()).gravity);
            click(menuEntry(m, (i + 1) % 9));
            assertFalse(m.resideMenu.isOpened());
            assertEquals(tags[i], tag(m));
        }
    }

    /** The home banner of the saved country; its popup calls, texts and browses; Back closes it; profile and search. */
    @Test
    public void homeBannerPopupAndButtons() {
        choose("en-us", 1);
        MasterAct_IWK m = startMaster();
        View banner = m.findViewById(R.id.imgHomeBanner);
        waitUntil("home banner", () -> shown(banner));
        click(banner);
        View popup = m.findViewById(R.id.PopupLayOut);
        assertTrue(shown(popup));
        Intent call = callOnceAllowed(m, () -> click(popup.findViewById(R.id.CallIcon)));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+96522220001", call.getDataString());
        click(popup.findViewById(R.id.SmsIcon));
        assertEquals("sms:%2B96522220001", shadowOf(m).getNextStartedActivity().getDataString());
        click(popup.findViewById(R.id.BrowserIcon));
        assertEquals("http://app.example/promo/kuwait", shadowOf(m).getNextStartedActivity().getDataString());
        m.onBackPressed();
        idle();
        assertFalse(shown(popup));
        click(m.findViewById(R.id.imgProfBtn));
        assertEquals("signinFragment2", tag(m));
        m.onBackPressed();
        idle();
        click(m.findViewById(R.id.Searchbtn));
        assertEquals("Search_Fragment2", tag(m));
    }

    /** The bottom banner of Individual, a category, a result list and a detail; its popup calls, texts, browses. */
    @Test
    public void bottomBannerPopup() {
        choose("en-us", 1);
        MasterAct_IWK m = startMaster();
        View ads = m.findViewById(R.id.imgAds);
        assertFalse(shown(ads));
        awaitNewBanner(m, () -> {
            click(m.findViewById(R.id.imgMenuBtn));
            click(menuEntry(m, 1));
        });
        click(ads);
        View popup = maPopup(m);
        assertTrue(shown(popup));
        Intent call = callOnceAllowed(m, () -> click(popup.findViewById(R.id.CallIcon)));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+96522221001", call.getDataString());
        click(popup.findViewById(R.id.SmsIcon));
        assertEquals("sms:%2B96522221001", shadowOf(m).getNextStartedActivity().getDataString());
        click(popup.findViewById(R.id.BrowserIcon));
        assertEquals("http://app.example/ads/kuwait", shadowOf(m).getNextStartedActivity().getDataString());
        m.onBackPressed();
        idle();
        assertFalse(shown(popup));
        // Cars: the category's banner
        awaitNewBanner(m, () -> pick(m, R.id.gridViewCat, 0));
        click(ads);
        click(popup.findViewById(R.id.BrowserIcon));
        assertEquals("http://app.example/ads/cars", shadowOf(m).getNextStartedActivity().getDataString());
        m.onBackPressed();
        idle();
        m.onBackPressed(); // up to the top grid, where the menu button opens the menu
        // Company, Cars: the result list shows the category's banner, the detail of a sedan the sub-category's (no link)
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 2));
        awaitNewBanner(m, () -> pick(m, R.id.gridViewCat, 0));
        assertEquals("resultlFragment2", tag(m));
        click(ads);
        click(popup.findViewById(R.id.BrowserIcon));
        assertEquals("http://app.example/ads/cars", shadowOf(m).getNextStartedActivity().getDataString());
        m.onBackPressed();
        openRow(m, "Toyota Camry 2015");
        assertEquals("detailFragment2", tag(m));
        // the detail asks for its sub-category's banner when its gallery closes
        click(m.findViewById(R.id.pagerNew).findViewById(R.id.imgV));
        assertFalse(shown(ads));
        awaitNewBanner(m, m::onBackPressed);
        assertEquals("detailFragment2", tag(m));
        click(ads);
        assertFalse(shown(popup));
    }

    /** Bikes › Bicycles has no leaves and asks twice for the same banner; the list keeps the one that loaded. */
    @Test
    public void bottomBannerStaysOnLeaflessSubCategory() {
        choose("en-us", 1);
        MasterAct_IWK m = startMaster();
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 1));
        waitUntil("categories", () -> ((GridView) m.findViewById(R.id.gridViewCat)).getCount() > 1);
        pick(m, R.id.gridViewCat, 1);
        awaitNewBanner(m, () -> pick(m, R.id.gridViewSubCat, 1));
        assertEquals("resultlFragment2", tag(m));
        idleFor(2000);
        assertTrue(shown(m.findViewById(R.id.imgAds)));
    }

    /** Back steps up the category grids and pops pushed screens; on a root screen it asks; "no" stays, "yes" finishes. */
    @Test
    public void backStepsUpAndAsksBeforeExit() {
        choose("en-us", 1);
        MasterAct_IWK m = startMaster();
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 1));
        click(m.findViewById(R.id.Searchbtn));
        assertEquals("Search_Fragment2", tag(m));
        m.onBackPressed();
        idle();
        assertEquals("individualFragment1", tag(m));
        waitUntil("categories", () -> ((GridView) m.findViewById(R.id.gridViewCat)).getCount() > 0);
        pick(m, R.id.gridViewCat, 0);
        pick(m, R.id.gridViewSubCat, 0);
        assertTrue(shown(m.findViewById(R.id.gridViewLeafCat)));
        Dialog progress = ShadowDialog.getLatestDialog();
        m.onBackPressed();
        idle();
        assertTrue(shown(m.findViewById(R.id.gridViewSubCat)));
        m.onBackPressed();
        idle();
        assertTrue(shown(m.findViewById(R.id.gridViewCat)));
        assertSame(progress, ShadowDialog.getLatestDialog());
        m.onBackPressed();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        click(((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(d.isShowing());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        idle();
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(m.isFinishing());
    }

    /** Arabic opens on the right and swipes from the right edge only; no swipe on a pushed screen; Inbox signs in first. */
    @Test
    public void sideMenuArabicPushedScreenAndInboxSignIn() {
        choose("ar", 1);
        MasterAct_IWK m = startMaster();
        idle();
        int w = m.resideMenu.getWidth();
        swipe(m, 5, 200);
        assertFalse(m.resideMenu.isOpened());
        swipe(m, w - 5, w - 200);
        assertTrue(m.resideMenu.isOpened());
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) menuPanel(m).getLayoutParams()).gravity);
        click(m.resideMenu.getChildAt(1));
        click(m.findViewById(R.id.Searchbtn));
        swipe(m, w - 5, w - 200);
        assertFalse(m.resideMenu.isOpened());
        m.onBackPressed();
        idle();
        swipe(m, w - 5, w - 200);
        assertTrue(m.resideMenu.isOpened());
        click(m.resideMenu.getChildAt(1));
        click(m.findViewById(R.id.imgMenuBtn));
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) menuPanel(m).getLayoutParams()).gravity);
        click(menuEntry(m, 6));
        assertFalse(m.resideMenu.isOpened());
        assertEquals(SignInIWK.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    /** A home banner without a link opens no popup; signed in, the profile button opens the profile. */
    @Test
    public void homeBannerWithoutLinkAndProfile() throws Exception {
        choose("en-us", 2);
        saveLogin(newUser("Home", "individual"));
        MasterAct_IWK m = startMaster();
        View banner = m.findViewById(R.id.imgHomeBanner);
        waitUntil("home banner", () -> shown(banner));
        click(banner);
        assertFalse(shown(m.findViewById(R.id.PopupLayOut)));
        click(m.findViewById(R.id.imgProfBtn));
        assertEquals("profileFragment2", tag(m));
    }

    /** Auction shows its country's banner; Offers and Home keep it hidden, also when it answers late. */
    @Test
    public void bottomBannerAuctionAndLocks() {
        choose("en-us", 3);
        MasterAct_IWK m = startMaster();
        ImageView ads = (ImageView) m.findViewById(R.id.imgAds);
        awaitNewBanner(m, () -> {
            click(m.findViewById(R.id.imgMenuBtn));
            click(menuEntry(m, 3));
        });
        click(ads);
        click(maPopup(m).findViewById(R.id.BrowserIcon));
        assertEquals("http://app.example/ads/uae", shadowOf(m).getNextStartedActivity().getDataString());
        m.onBackPressed();
        idle();
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 4));
        assertFalse(shown(ads));
        // Individual asks for a banner; Home opens before it has loaded
        ads.setImageDrawable(null);
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 1));
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 0));
        waitUntil("banner image", () -> ads.getDrawable() != null);
        assertFalse(shown(ads));
    }

    /** Back closes a playing video first, and pops two screens for a sign-in opened from a detail. */
    @Test
    public void backClosesVideoAndSignInFromDetail() throws Exception {
        choose("en-us", 1);
        saveLogin(newUser("Video", "individual"));
        MasterAct_IWK m = startMaster();
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 5));
        shadowOf(m.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestKit.Media.class, MediaStore.AUTHORITY);
        View thumb = m.findViewById(R.id.imgVdoThumb);
        click(thumb);
        ShadowActivity.IntentForResult cam = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.intent.getAction());
        // the camera's part: it records into the given file
        Files.write(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path")).toPath(), new byte[]{0});
        shadowOf(m).receiveResult(cam.intent, Activity.RESULT_OK, new Intent());
        idle();
        thumb.performLongClick();
        idle();
        View video = m.findViewById(R.id.relVDOview);
        assertTrue(shown(video));
        Dialog before = ShadowDialog.getLatestDialog();
        m.onBackPressed();
        idle();
        assertFalse(shown(video));
        assertEquals("addpostFragment1", tag(m));
        assertSame(before, ShadowDialog.getLatestDialog());
        // signed out: Company, Cars, an ad, the star asks to sign in; Back returns to the list
        prefs().edit().putBoolean("keyislogin", false).commit();
        click(m.findViewById(R.id.imgMenuBtn));
        click(menuEntry(m, 2));
        waitUntil("categories", () -> ((GridView) m.findViewById(R.id.gridViewCat)).getCount() > 0);
        pick(m, R.id.gridViewCat, 0);
        openRow(m, "Toyota Camry 2015");
        click(m.findViewById(R.id.imgFavStar));
        assertEquals("signinFragment2", tag(m));
        m.onBackPressed();
        idle();
        assertEquals("resultlFragment2", tag(m));
    }

    /** Back from an ad's update form pops one screen; after a saved update two, back to the profile. */
    @Test
    public void backAfterUpdatedAdPopsTwo() throws Exception {
        choose("en-us", 1);
        JSONObject u = newUser("Update", "individual");
        saveLogin(u);
        String id = postAd(u.getString("id"), "Back test sedan", 1, false);
        MasterAct_IWK m = startMaster();
        click(m.findViewById(R.id.imgProfBtn));
        openRow(m, "Back test sedan");
        click(m.findViewById(R.id.txtEditBtn));
        assertEquals("updadFragment2", tag(m));
        m.onBackPressed();
        idle();
        assertEquals("detailFragment2", tag(m));
        click(m.findViewById(R.id.txtEditBtn));
        ((EditText) m.findViewById(R.id.edItemName)).setText("Back test sedan, new");
        click(m.findViewById(R.id.txtAddBtn));
        waitUntil("profile", () -> "profileFragment2".equals(tag(m)));
        assertEquals("Back test sedan, new", peek("SELECT title FROM ads WHERE adv_id=?", id).getJSONObject(0).getString("title"));
    }
}
