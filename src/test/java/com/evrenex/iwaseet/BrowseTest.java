/*
 * Robolectric tests that drive the main activity through its browsing flows: category grids,
 * result lists with banners and filtering, search, ad detail with gallery and contact actions,
 * auction timers, favourites and offers. Each test seeds backend rows through peek SQL and ad(),
 * starts the activity with start(), then taps views and reads the current screen through small
 * helpers that resolve ids against screen(m)'s view. The field m is shared by every helper, so
 * start() must run before any of them. Clicks and picks end with idle() so queued main-looper work
 * runs before the next assertion.
 */
package com.evrenex.iwaseet;

import static com.evrenex.iwaseet.TestKit.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.norbeVan.ResultListFrag_IWK;
import com.zaldeRel.appSetter_IWK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Minutes in a day, because ad() takes its age in minutes; for example 3 * DAY + 10 is three
     * days and ten minutes, which the detail shows as "3d ago".
     */
    private static final long DAY = 1440;
    /**
     * Set by start() and read by every view helper, so tests that never call start() cannot use
     * them.
     */
    private MasterAct_IWK m;

    @Before
    public void reset() {
        // These statics outlive a single test in the same JVM, so they are cleared to keep each
        // test from inheriting the previous screen number or an open-popup flag.
        MasterAct_IWK.curFragNum = 0;
        appSetter_IWK.Is_popupOpen = false;
    }

    /** Cars > Sedans > Japanese lists that leaf's ads; up to the top, Profile and Back stay there, Kids, Search and Back, Toys (no leaves) lists its ads. */
    @Test
    public void individualCategoriesOpenResults() throws Exception {
        JSONObject u = start("Indi", "user", 1);
        // The category string is "category,subcategory,leaf"; both cars share category 1, but only
        // the first is in leaf 27, which the Japanese tile opens.
        ad(u, "1,9,27", "Civic hybrid", "2100", 60, "ad1.png", "", "sale");
        ad(u, "1,9,28", "Golf diesel", "1900", 60, "ad1.png", "", "sale");
        // The trailing comma gives an empty leaf id, which is the case for a subcategory without
        // leaves.
        ad(u, "6,21,", "Lego castle", "35", 60, "ad4.png", "", "sale");
        menu(1);
        assertEquals("individualFragment1", tag());
        // The Individual grid has seven tiles, with Kids but no Services.
        assertEquals(asList("Cars", "Bikes", "Mobiles", "Electronics", "Real estate", "Kids", "Pets"), rows(v(R.id.gridViewCat), R.id.txtGridName));
        pick(v(R.id.gridViewCat), 0);
        assertEquals(asList("Sedans", "SUVs", "Number plates"), rows(v(R.id.gridViewSubCat), R.id.txtGridName));
        pick(v(R.id.gridViewSubCat), 0);
        assertEquals(asList("Japanese", "German"), rows(v(R.id.gridViewLeafCat), R.id.txtGridName));
        pick(v(R.id.gridViewLeafCat), 0);
        assertEquals("Cars", text(R.id.txtTop));
        assertEquals(asList("Civic hybrid"), list(R.id.listView));
        // Back from the results returns to the leaf grid, and each imgMenuBtn tap below climbs one
        // level up to the top grid.
        back();
        assertTrue(v(R.id.gridViewLeafCat).isShown());
        click(R.id.imgMenuBtn);
        assertTrue(v(R.id.gridViewSubCat).isShown());
        click(R.id.imgMenuBtn);
        assertEquals("INDIVIDUAL", text(R.id.txtTop));
        click(R.id.imgProfBtn);
        assertEquals("profileFragment2", tag());
        back();
        assertTrue(v(R.id.gridViewCat).isShown());
        assertFalse(v(R.id.gridViewSubCat).isShown());
        // Index 5 is Kids in the grid asserted above.
        pick(v(R.id.gridViewCat), 5);
        assertEquals(asList("Toys", "Kids clothes"), rows(v(R.id.gridViewSubCat), R.id.txtGridName));
        click(R.id.Searchbtn);
        assertEquals("Search_Fragment2", tag());
        back();
        assertEquals("individualFragment1", tag());
        assertTrue(v(R.id.gridViewCat).isShown());
        // After Search and Back the screen is rebuilt at the top grid, so no leaf grid lingers
        // from the earlier path.
        assertFalse(v(R.id.gridViewLeafCat).isShown());
        pick(v(R.id.gridViewCat), 5);
        // Toys has no leaves, so picking the subcategory lists its ads directly.
        pick(v(R.id.gridViewSubCat), 0);
        assertEquals(asList("Lego castle"), list(R.id.listView));
    }

    /** Company top categories (types filtered); Bikes has no company ads, Services lists the shop's ads. */
    @Test
    public void companyCategoryOpensResults() throws Exception {
        JSONObject u = start("Shop", "admin", 1);
        ad(u, "8,25,", "Office deep clean", "80", 30, "ad5.png", "", "sale");
        ad(u, "8,26,", "Two-room move", "120", 90, "ad6.png", "", "sale");
        // Set inactive by the next statement, so only two Services ads are listed at the end.
        ad(u, "8,26,", "Sold elsewhere", "1", 10, "ad6.png", "", "sale");
        peek("UPDATE ads SET ad_status='0' WHERE title='Sold elsewhere'");
        menu(2);
        // The company grid drops Kids and adds Services, giving a different index layout from the
        // Individual grid.
        assertEquals(asList("Cars", "Bikes", "Mobiles", "Electronics", "Real estate", "Pets", "Services"), rows(v(R.id.gridViewCat), R.id.txtGridName));
        // Index 1 is Bikes; with no company ads there, the adapter is set with zero rows and a
        // toast reports it.
        pick(v(R.id.gridViewCat), 1);
        assertEquals(asList(), list(R.id.listView));
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());
        back();
        pick(v(R.id.gridViewCat), 6);
        assertEquals("Services", text(R.id.txtTop));
        assertEquals(asList("Office deep clean", "Two-room move"), list(R.id.listView));
    }

    /** Opened while the categories are not cached yet, Individual and Company fetch them and fill their grids. */
    @Test
    public void categoriesFetchedByTheScreens() throws Exception {
        start(null, null, 1);
        try {
            // Clearing the cache makes the Individual screen load the categories itself, so the
            // grid is waited for rather than read at once.
            MasterAct_IWK.itemCatMaster = null;
            menu(1);
            waitUntil("individual grid", () -> ((AdapterView<?>) v(R.id.gridViewCat)).getAdapter() != null);
            assertEquals(asList("Cars", "Bikes", "Mobiles", "Electronics", "Real estate", "Kids", "Pets"), rows(v(R.id.gridViewCat), R.id.txtGridName));
            pick(v(R.id.gridViewCat), 0);
            assertEquals(asList("Sedans", "SUVs", "Number plates"), rows(v(R.id.gridViewSubCat), R.id.txtGridName));
            // Cleared again so the Company screen also has to fetch rather than reuse the list
            // just loaded.
            MasterAct_IWK.itemCatMaster = null;
            menu(2);
            waitUntil("company grid", () -> ((AdapterView<?>) v(R.id.gridViewCat)).getAdapter() != null);
            assertEquals(asList("Cars", "Bikes", "Mobiles", "Electronics", "Real estate", "Pets", "Services"), rows(v(R.id.gridViewCat), R.id.txtGridName));
        } finally {
            MasterAct_IWK.itemCatMaster = null; // the next start fetches the full lists again
        }
    }

    /** Newest first with price and age (weeks in sevens); banners on rows 2 and 5 with their own image, also after the title filter; a row opens its detail. */
    @Test
    public void resultListAgesBannersFilter() throws Exception {
        JSONObject u = start("Lister", "user", 1);
        String[] t = {"Sportage", "Tiguan X", "Qashqai", "CR-V", "Rav4 XLE", "Tucson", "Kona"};
        // Ages in minutes map to labels in row order reversed: 0 is "Just now", 5 is "5m ago", 180
        // is "3h ago", two days is "2d ago", sixteen days stays "16d ago", 28 days becomes "4w
        // ago" and 50 days "7w ago" (50 / 7 rounded down).
        long[] age = {50 * DAY + 10, 28 * DAY + 10, 16 * DAY + 10, 2 * DAY + 10, 180, 5, 0};
        for (int i = 0; i < t.length; i++) {
            // Prices come out as 100 to 106 and images as ad1.png to ad7.png, one per ad.
            ad(u, "1,10,30", t[i], "10" + i, age[i], "ad" + (i + 1) + ".png", "", "sale");
        }
        menu(1);
        pick(v(R.id.gridViewCat), 0);
        // SUVs, then its second leaf, which holds leaf id 30 used by these ads.
        pick(v(R.id.gridViewSubCat), 1);
        pick(v(R.id.gridViewLeafCat), 1);
        // Newest first, so the list is the seeded order reversed.
        assertEquals(asList("Kona", "Tucson", "Rav4 XLE", "CR-V", "Qashqai", "Tiguan X", "Sportage"), list(R.id.listView));
        AdapterView<?> lv = v(R.id.listView);
        assertEquals(asList("106 KWD", "105 KWD", "104 KWD", "103 KWD", "102 KWD", "101 KWD", "100 KWD"), rows(lv, R.id.txtPrice));
        assertEquals(asList("Just now", "5m ago", "3h ago", "2d ago", "16d ago", "4w ago", "7w ago"), rows(lv, R.id.txtTime));
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // The static item list lines up with the rows, so row i's banner data can be read from
            // index i.
            String b = ResultListFrag_IWK.item.get(i).getObjListBanner().getBanner_image();
            ImageView img = (ImageView) row(lv, i).findViewById(R.id.imgAdList);
            assertEquals(i == 2 || i == 5, img.getVisibility() == View.VISIBLE);
            // An empty banner name means the row has no banner, so only non-empty ones are checked
            // and collected.
            if (b.length() != 0) {
                banners.add(b);
                shows(img, "bottembanner/" + b);
            }
        }
        assertEquals(2, banners.size());
        assertNotEquals(banners.get(0), banners.get(1));
        click(R.id.imgSearch);
        ((EditText) v(R.id.edSearch)).setText("x");
        waitUntil("filter", () -> lv.getAdapter().getCount() == 2);
        assertEquals(asList("Rav4 XLE", "Tiguan X"), rows(lv, R.id.txtTitle));
        for (int i = 0; i < 2; i++) {
            View r = row(lv, i);
            // The filtered rows keep the banners of their original rows, in the same order as
            // collected.
            shows((ImageView) r.findViewById(R.id.imgAdList), "bottembanner/" + banners.get(i));
            r.findViewById(R.id.imgAdList).performClick();
            // Filtered row 0 (Rav4 XLE) was row 2 and filtered row 1 (Tiguan X) was row 5, hence
            // the index mapping.
            String url = ResultListFrag_IWK.item.get(i == 0 ? 2 : 5).getObjListBanner().getClick_url();
            Intent in = next();
            // With an empty click URL no activity starts and next() gives null; otherwise the
            // started intent carries the URL.
            assertEquals(url.isEmpty() ? null : url, in == null ? null : in.getDataString());
        }
        // Filtered row 1 is Tiguan X, whose detail shows price 101 and age 28 days as "4w ago".
        row(lv, 1).findViewById(R.id.linListDetail).performClick();
        idle();
        assertEquals("detailFragment2", tag());
        assertEquals("101 KWD", text(R.id.txtPrice));
        assertEquals("4w ago", text(R.id.txtTime));
    }

    /** Home's search button and the menu entry; a blank text sends nothing, no match shows the server's message, a row opens the detail. */
    @Test
    public void searchFromButtonAndMenu() throws Exception {
        JSONObject u = start("Finder", "user", 1);
        ad(u, "7,24,", "Quokka plush toy", "15", 60, "ad7.png", "", "sale");
        ad(u, "7,23,", "Quokka cat tree", "25", 30, "ad8.png", "", "sale");
        click(R.id.Searchbtn);
        assertEquals("Search_Fragment2", tag());
        // Only spaces: nothing is searched and the list's adapter stays unset.
        search("   ");
        assertNull(((AdapterView<?>) v(R.id.listview)).getAdapter());
        search("quokka");
        // The cat tree is 30 minutes old and the toy 60, so newest first puts the tree first.
        assertEquals(asList("Quokka cat tree", "Quokka plush toy"), list(R.id.listview));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(asList("Pets >> Cats", "Pets >> Dogs"), rows(v(R.id.listview), R.id.category));
        // Row 1 is the plush toy, priced 15.
        row(v(R.id.listview), 1).findViewById(R.id.linListDetail).performClick();
        idle();
        assertEquals("detailFragment2", tag());
        assertEquals("15 KWD", text(R.id.txtPrice));
        // Two backs: detail to search, then search to home.
        back();
        back();
        assertEquals("homeFragment1", tag());
        menu(7);
        assertEquals("Search_Fragment1", tag());
        search("no such thing");
        waitUntil("toast", () -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        // No match still sets an adapter, with zero rows, alongside the toast.
        assertEquals(0, ((AdapterView<?>) v(R.id.listview)).getAdapter().getCount());
        // Mixed case still matches, and only the cat tree contains "cat".
        search("Quokka CAT");
        assertEquals(asList("Quokka cat tree"), list(R.id.listview));
        // a server error says so, and the same text can be sent again
        peek("ALTER TABLE ads RENAME TO ads_away");
        try {
            search("quokka");
            waitUntil("failure", () -> "Server problem, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            peek("ALTER TABLE ads_away RENAME TO ads");
        }
        // The same text as the failed search is sent again and now returns both ads.
        search("quokka");
        waitUntil("retry", () -> ((AdapterView<?>) v(R.id.listview)).getAdapter().getCount() == 2);
    }

    /** Pager dots, full gallery at the tapped photo and the video, age, view count, call/SMS/e-mail intents, report abuse. */
    @Test
    public void adDetail() throws Exception {
        // A separate seller, so the contact intents below carry the seller's details rather than
        // the viewer's.
        JSONObject seller = newUser("Seller", "user");
        String id = ad(seller, "4,17,", "Wombat TV 4K", "777", 3 * DAY + 10, "ad1.png,ad2a.png,ad2b.png", "clip.mp4", "sale");
        JSONObject u = start("Viewer", "user", 1);
        openFromSearch("wombat tv", 0);
        assertEquals("777 KWD", text(R.id.txtPrice));
        assertEquals("Seller", text(R.id.txtSoldBy));
        assertEquals("3d ago", text(R.id.txtTime));
        assertTrue(shadowOf((WebView) v(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Wombat TV 4K"));
        // Opening the detail is expected to raise the view count to 1 on the server, which is
        // polled until it shows.
        waitUntil("view count", () -> peek("SELECT views FROM ads WHERE adv_id=?", id).optJSONObject(0).optInt("views") == 1);
        int[] dots = {R.id.imgIndi1, R.id.imgIndi2, R.id.imgIndi3, R.id.imgIndi4, R.id.imgIndi5};
        // Four pages (the video plus three photos) use four dots, so the fifth is hidden.
        assertEquals(View.GONE, v(dots[4]).getVisibility());
        ViewPager pager = v(R.id.pagerNew);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        idle();
        for (int i = 0; i < 4; i++) {
            // Only the current page's dot uses cir_appclr.
            assertEquals(i == 2 ? R.drawable.cir_appclr : R.drawable.cir_white, res(((ImageView) v(dots[i])).getDrawable()));
        }
        // Page 0 is the video, so page 2 is the second photo, ad2a.png.
        shows((ImageView) page(pager).findViewById(R.id.imgV), "advertisement_photo/ad2a.png");
        page(pager).findViewById(R.id.imgV).performClick();
        idle();
        ViewGroup gallery = v(R.id.scroll_gallery_view);
        assertTrue(gallery.isShown());
        ViewPager gp = (ViewPager) gallery.getChildAt(0);
        // The gallery opens at the tapped page, index 2.
        assertEquals(2, gp.getCurrentItem());
        // The thumbnail strip sits in the gallery's second child; its first thumbnail belongs to
        // the video, hence the i + 1 offset for photos.
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0);
        assertEquals(4, thumbs.getChildCount());
        String[] photos = {"ad1.png", "ad2a.png", "ad2b.png"};
        for (int i = 0; i < 3; i++) {
            shows((ImageView) thumbs.getChildAt(i + 1), "advertisement_photo/" + photos[i]);
        }
        shows((ImageView) page(gp), "advertisement_photo/ad2a.png");
        // Back closes the gallery but stays on the detail.
        back();
        assertFalse(gallery.isShown());
        assertEquals("detailFragment2", tag());
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.imgPlay).getVisibility());
        page(pager).findViewById(R.id.imgV).performClick();
        idle();
        assertEquals(0, gp.getCurrentItem());
        // Tapping the gallery's video page starts a viewer intent for the clip.
        page(gp).performClick();
        Intent play = next();
        assertEquals("http://classifieds.example/market/market/advertisement_video/clip.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        back();
        String mobile = seller.getString("mobile_no");
        click(R.id.imgCall);
        Intent call = next();
        // The detail dials rather than calls, with "+" before the stored number.
        assertEquals(asList(Intent.ACTION_DIAL, "tel:+" + mobile), asList(call.getAction(), call.getDataString()));
        click(R.id.imgSMS);
        assertEquals("smsto:+" + mobile, next().getDataString());
        click(R.id.imgMail);
        assertEquals(seller.getString("email"), next().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(R.id.imgAbuse);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("report", () -> "Thank you, the ad was reported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, peek("SELECT * FROM reports WHERE your_id=? AND adv_id=?", u.getString("id"), id).length());
    }

    /** An auction shows hours left, minutes left or time out; a guest's report and star lead to sign-in. */
    @Test
    public void auctionTimesAndGuest() throws Exception {
        JSONObject seller = newUser("Bidder", "user");
        // Ages of 50 hours, 47h20m and 29h50m. Results come newest first, so rows 0, 1 and 2 are
        // the desk, the monitor and the laptop.
        ad(seller, "4,18,35", "Numbat laptop", "300", 50 * 60, "ad3.png", "", "auction");
        ad(seller, "4,18,35", "Numbat monitor", "200", 47 * 60 + 20, "ad3.png", "", "auction");
        ad(seller, "4,18,35", "Numbat desk", "100", 29 * 60 + 50, "ad3.png", "", "auction");
        start(null, null, 1);
        openFromSearch("numbat", 0);
        assertEquals(asList("18", "Hours"), asList(text(R.id.txtDayHourCount), text(R.id.txtDayHourText)));
        back();
        openFromSearch(null, 1);
        int left = Integer.parseInt(text(R.id.txtDayHourCount));
        // A range rather than one value, because the clock moves while the test runs.
        assertTrue(left + "", left > 30 && left <= 40);
        assertEquals("Minutes", text(R.id.txtDayHourText));
        back();
        openFromSearch(null, 2);
        assertTrue(v(R.id.txtTimeOut).isShown());
        assertFalse(v(R.id.txtDayHourCount).isShown());
        // Started with no user, so reporting sends the guest to sign-in instead.
        click(R.id.imgAbuse);
        assertEquals("signinFragment2", tag());
        back();
        openFromSearch(null, 2);
        click(R.id.imgFavStar);
        assertEquals("signinFragment2", tag());
    }

    /** The star adds three ads and removes one (stand-in's favourites); More > Favourites lists the two, the title filter narrows them. */
    @Test
    public void favouritesToggleAndList() throws Exception {
        JSONObject seller = newUser("Owner", "user");
        ad(seller, "3,16,", "Gecko phone case", "5", 300, "ad2a.png", "", "sale");
        ad(seller, "3,16,", "Gecko charger", "9", 200, "ad2b.png", "", "sale");
        ad(seller, "3,16,", "Gecko cable", "3", 100, "ad4.png", "", "sale");
        JSONObject u = start("Fan", "user", 1);
        for (int i = 0; i < 3; i++) {
            // Only the first pass searches; rows 2, 1 and 0 are the phone case, charger and cable
            // (oldest to newest). The cable is starred then unstarred, leaving two favourites.
            openFromSearch(i == 0 ? "gecko" : null, 2 - i);
            assertEquals(R.drawable.starwht, res(((ImageView) v(R.id.imgFavStar)).getDrawable()));
            star(R.drawable.starlv);
            if (i == 2) {
                star(R.drawable.starwht);
            }
            back();
        }
        assertEquals(2, peek("SELECT * FROM favourites WHERE user_id=?", u.getString("id")).length());
        menu(8);
        click(R.id.txtFavBtn);
        assertEquals("favoriteFragment2", tag());
        assertEquals(asList("Gecko charger", "Gecko phone case"), list(R.id.listView));
        click(R.id.imgSearch);
        ((EditText) v(R.id.edSearch)).setText("CASE");
        AdapterView<?> lv = v(R.id.listView);
        waitUntil("filter", () -> lv.getAdapter().getCount() == 1);
        assertEquals(asList("Gecko phone case"), rows(lv, R.id.txtTitle));
    }

    /** The offers of Bahrain (the seed's and one made here without phone or link); the popup shows the image, calls, texts, opens the link. */
    @Test
    public void offersPopup() throws Exception {
        // An offer for country 4 with empty phone and link and sort 0; it is listed first below,
        // and its popup is used for the missing-phone and missing-link cases.
        peek("INSERT INTO offers(country_id,offers_image,offers_url,title,phone,active,sort) VALUES('4','offer_7.png','','Tyre fitting free','','1',0)");
        start(null, null, 4);
        menu(4);
        assertEquals("offersFragment1", tag());
        AdapterView<?> lv = v(R.id.listView);
        waitUntil("offers", () -> lv.getAdapter() != null);
        assertEquals(asList("Tyre fitting free", "Tyres 10% off"), rows(lv, R.id.txtOfferTitle));
        pick(lv, 1);
        assertTrue(v(R.id.PopupLayOut).isShown());
        shows(v(R.id.ImageBig), "offers_images/offer_5.png");
        // This popup places a direct call (ACTION_CALL), unlike the dial intent of the ad detail.
        Intent call = TestKit.callOnceAllowed(m, () -> click(R.id.CallIcon));
        assertEquals(asList(Intent.ACTION_CALL, "tel:+97322223005"), asList(call.getAction(), call.getDataString()));
        click(R.id.SmsIcon);
        // The data string comes back encoded, so it is decoded before comparing.
        assertEquals("sms:+97322223005", Uri.decode(next().getDataString()));
        click(R.id.BrowserIcon);
        assertEquals("http://app.example/offers/5", next().getDataString());
        back();
        assertFalse(v(R.id.PopupLayOut).isShown());
        assertEquals("offersFragment1", tag());
        pick(lv, 0);
        shows(v(R.id.ImageBig), "offers_images/offer_7.png");
        click(R.id.CallIcon);
        // An empty phone gives a toast and no intent.
        assertEquals("Phone number not available", ShadowToast.getTextOfLatestToast());
        click(R.id.BrowserIcon);
        // An empty link starts no activity.
        assertNull(next());
    }

    // ---- helpers

    /** Saves language and country and, with a name, a new logged-in user; opens the main screen once the categories are in. */
    private JSONObject start(String name, String type, int country) throws Exception {
        // Language and country are saved before the activity starts, so it opens with them.
        choose("en-us", country);
        JSONObject u = name == null ? null : newUser(name, type);
        if (u != null) {
            // Only with a name is a user created and saved as logged in; otherwise the app runs as
            // a guest and u stays null.
            saveLogin(u);
        }
        m = startMaster();
        // Tests read category grids right away, so start returns only once the category cache is
        // filled.
        waitUntil("categories", () -> MasterAct_IWK.itemCatMaster != null);
        return u;
    }

    /** An active ad of u in Kuwait in "cat,sub,leaf", created ageMin minutes ago; returns its id. */
    private static String ad(JSONObject u, String cats, String title, String price, long ageMin, String images, String video, String type) {
        // The -1 limit keeps a trailing empty part, so "6,21," still yields c[2] as "" instead of
        // a two-element array that would throw on c[2].
        String[] c = cats.split(",", -1);
        // The creation time is now in UTC minus the age, written as a SQL timestamp; an age of 180
        // gives a time three hours ago.
        String created = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(ageMin).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The country is fixed to 1 and the mobile number left empty; type_of_post takes the
        // owner's user_type, and RETURNING gives back the new id.
        return peek("INSERT INTO ads(user_id,country_id,title,description,images,video,category_id,sub_cat_id,leaf_cat_id,price,"
                        + "ad_type,type_of_post,mobile_no,created) VALUES(?,'1',?,'made by the test',?,?,?,?,?,?,?,?,'',?) RETURNING adv_id",
                u.optString("id"), title, images, video, c[0], c[1], c[2], price, type, u.optString("user_type"), created)
                .optJSONObject(0).optString("adv_id");
    }

    /** The side menu's entry i, as tapped. */
    private void menu(int i) {
        menuEntry(m, i).performClick();
        idle();
    }

    /** Opens the search from the menu when text is given, then the detail of result row i. */
    private void openFromSearch(String text, int i) {
        if (text != null) {
            menu(7);
            search(text);
        }
        // Waits for the result adapter before building the row, since the search answers after the
        // click.
        list(R.id.listview);
        row(v(R.id.listview), i).findViewById(R.id.linListDetail).performClick();
        idle();
        assertEquals("detailFragment2", tag());
    }

    /**
     * Types into the search screen's box and presses its own button (searchbtn, not home's
     * Searchbtn).
     */
    private void search(String text) {
        ((EditText) v(R.id.SearchText)).setText(text);
        click(R.id.searchbtn);
    }

    private void star(int icon) {
        click(R.id.imgFavStar);
        // Waits because the icon changes after the click, to the given drawable resource.
        waitUntil("star", () -> res(((ImageView) v(R.id.imgFavStar)).getDrawable()) == icon);
    }

    private String tag() {
        // The current fragment's tag names the screen and a number, as in "detailFragment2".
        return screen(m).getTag();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) screen(m).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private void back() {
        m.onBackPressed();
        idle();
    }

    private Intent next() {
        // Each call removes one started intent and gives null once none are left, so calls must
        // match the starts in order.
        return shadowOf(m).getNextStartedActivity();
    }

    /** Titles of the list once its adapter is set. */
    private List<String> list(int id) {
        waitUntil("list", () -> screen(m).getView() != null && ((AdapterView<?>) v(id)).getAdapter() != null);
        return rows(v(id), R.id.txtTitle);
    }

    private static View row(AdapterView<?> a, int i) {
        // Builds a fresh row from the adapter with no recycled view, independent of what is laid
        // out on screen.
        return a.getAdapter().getView(i, null, a);
    }

    private static List<String> rows(AdapterView<?> a, int textId) {
        List<String> out = new ArrayList<>();
        // Reads every adapter row, not only the visible ones.
        for (int i = 0; i < a.getAdapter().getCount(); i++) {
            out.add(((TextView) row(a, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static void pick(AdapterView<?> a, int i) {
        // Fires the item-click listener with a freshly built row view and id 0.
        a.performItemClick(row(a, i), i, 0);
        idle();
    }

    /** The page a ViewPager shows now. */
    private static View page(ViewPager p) {
        for (int i = 0; i < p.getChildCount(); i++) {
            // The current page is the child whose left edge matches the pager's scroll position.
            if (p.getChildAt(i).getLeft() == p.getScrollX()) {
                return p.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }

    private static int res(Drawable d) {
        // The resource id the drawable was created from, letting icons be compared by resource.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Waits until the view shows the stand-in's media file (colour of a pixel, RGB_565 rounding allowed). */
    private static void shows(ImageView v, String media) throws Exception {
        // Expected colour is the pixel at (5, 5) of the media file.
        int want = ImageIO.read(new File("stubs/backend/media/" + media)).getRGB(5, 5);
        waitUntil(media, () -> {
            // Advances the looper by 50 ms per poll so image loading can finish.
            idleFor(50);
            Drawable d = v.getDrawable();
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            int got = ((BitmapDrawable) d).getBitmap().getPixel(5, 5);
            // Shifts 0, 8 and 16 compare the blue, green and red channels, each within 8, to allow
            // for RGB_565 loss; alpha is not compared. A red of 200 read back as 197 still passes.
            for (int s = 0; s < 24; s += 8) {
                if (Math.abs((got >> s & 255) - (want >> s & 255)) > 8) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void idle() {
        // Runs every task queued on the main looper now, so the UI reflects the last action.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
