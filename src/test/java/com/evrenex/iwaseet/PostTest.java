/*
 * Drives the main activity under Robolectric through the auction list and bids, posting sale and
 * auction ads, editing, deleting, and forms that find their category lists empty, then checks each
 * outcome on screen and in the database rows that peek reads or changes with SQL. setUp grants the
 * photo permissions and makes the capture and pick intents resolvable, so photo tiles can start
 * them and the tests answer through receiveResult. Each test logs a user in, calls start, moves
 * with menu and click, and polls with waitUntil for screens, lists, dialogs and toasts, because
 * the app finishes that work later. The view helpers all read the fragment that TestKit.screen
 * returns for the shared activity field, so they work only once that fragment's view exists. Tests
 * that change static category lists or database rows put them back in finally blocks.
 */
package com.evrenex.iwaseet;

import static com.evrenex.iwaseet.TestKit.media;
import static com.evrenex.iwaseet.TestKit.peek;
import static com.evrenex.iwaseet.TestKit.png;
import static com.evrenex.iwaseet.TestKit.postAd;
import static com.evrenex.iwaseet.TestKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.miriVo.objAdPostK;
import com.norbeVan.AddPostAuctionFrag_IWK;
import com.norbeVan.AddPostFrag_IWK;
import com.norbeVan.AdvertisementFrag_IWK;
import com.norbeVan.AuctionFrag_IWK;
import com.norbeVan.AuctionOffersFrag_IWK;
import com.norbeVan.DetailFrag_IWK;
import com.norbeVan.MakeAnOfferFrag_IWK;
import com.norbeVan.MoreFrag_IWK;
import com.norbeVan.ProfileFrag_IWK;
import com.norbeVan.PurchaseFrag_IWK;
import com.norbeVan.UpdatePostFrag_IWK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Auctions and bids, posting, editing and deleting ads. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * Set by start; v, click, text, shown and the other view helpers look up the current screen
     * through it, so start must run before any of them.
     */
    MasterAct_IWK a;

    @Before
    public void setUp() {
        TestKit.choose("en-us", 1);
        // Granted up front so photo tiles go straight to the gallery or camera chooser; the denial
        // test revokes CAMERA again for its own run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One fake activity is registered for the capture intent and both pick intents so the
        // package manager resolves them and the app can start them, while the tests answer in its
        // place with receiveResult.
        ResolveInfo host = new ResolveInfo();
        host.activityInfo = new ActivityInfo();
        host.activityInfo.packageName = "host.media";
        host.activityInfo.name = "host.media.Picker";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), host);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI), host);
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), host);
        // Registered under the authority "media", the same one MediaStore content Uris use, so the
        // Uris handed back by fromGallery resolve against this provider.
        Robolectric.setupContentProvider(TestKit.Media.class, "media");
    }

    @Test
    public void auctionListFiltersAndOpensDetailWithBids() throws Exception {
        TestKit.saveLogin(TestKit.newUser("Rana", "user"));
        start();
        menu(R.string.menu_auction);
        ListView lv = waitList(AuctionFrag_IWK.class);
        // The three auction ads must be listed and a sale ad must not be.
        assertTrue(titles(lv).containsAll(java.util.Arrays.asList("Land Cruiser auction", "55 inch TV auction", "Mountain bike")));
        assertFalse(titles(lv).contains("Toyota Camry 2015"));
        click(R.id.imgSearch);
        ((TextView) v(R.id.edSearch)).setText("CRUISER");
        // The filter finishes later, so the row count is polled instead of being read right after
        // setText.
        waitUntil("filter", () -> lv.getAdapter().getCount() == 1);
        openRow(lv, "Land Cruiser auction");
        String html = shadowOf((WebView) v(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // indexOf above 0 proves the higher amount is in the page, and its position before the
        // lower one proves bids are printed highest first.
        assertTrue(html, html.indexOf("5500") > 0 && html.indexOf("5500") < html.indexOf("5200"));
        assertTrue(html.contains("Vip Member"));
        // Two values are accepted so the check does not depend on where in the hour the test runs.
        int hours = Integer.parseInt(text(R.id.txtDayHourCount));
        assertTrue("" + hours, hours >= 44 && hours <= 45);
        // An open auction offers the make-an-offer button and hides the time-out label.
        assertTrue(shown(R.id.linMakeAnOff));
        assertFalse(shown(R.id.txtTimeOut));
    }

    @Test
    public void bidIsAddedRaisedCheckedAndRefusedWhenExpired() throws Exception {
        JSONObject u = TestKit.newUser("Sami", "user");
        TestKit.saveLogin(u);
        start();
        menu(R.string.menu_auction);
        openRow(waitList(AuctionFrag_IWK.class), "Land Cruiser auction");
        // Attempts in order: empty is refused, 4999 is refused as too low, the very large amount
        // becomes this user's first bid, and 5600 then replaces that bid rather than being added.
        String[] amounts = {"", "4999", "10000000000", "5600"};
        String[] answers = {a.getString(R.string.str_EnterPriceVAL), a.getString(R.string.str_LowerOfferAmount),
                a.getString(R.string.str_OfferAddSuccess), a.getString(R.string.str_OfferUpdateSuccess)};
        for (int i = 0; i < amounts.length; i++) {
            // An accepted bid leaves the offer screen and a refused one keeps it, so the button is
            // tapped again only when the screen has changed.
            if (!(TestKit.screen(a) instanceof MakeAnOfferFrag_IWK)) {
                click(R.id.linMakeAnOff);
            }
            ((TextView) v(R.id.edPrice)).setText(amounts[i]);
            click(R.id.txtOfferBtn);
            toast(answers[i]);
            // i < 2 marks the two refusals, which must keep the offer screen open; the two
            // accepted bids must leave it.
            assertEquals(i < 2, TestKit.screen(a) instanceof MakeAnOfferFrag_IWK);
            if (i == 1) {
                // After the too-low attempt no bid row may exist for this user.
                assertEquals(0, peek("SELECT * FROM bids WHERE user_id=?", u.getString("id")).length());
            }
        }
        waitUntil("detail", () -> TestKit.screen(a) instanceof DetailFrag_IWK);
        // The stored amount is the last one sent, 5600, not the larger bid placed before it.
        assertEquals("5600", peek("SELECT amount FROM bids WHERE adv_id=3 AND user_id=?", u.getString("id"))
                .getJSONObject(0).getString("amount"));
        click(R.id.imgMenuBtn);
        openRow(waitList(AuctionFrag_IWK.class), "Mountain bike");
        // This auction has ended, so the time-out label shows; the offer screen still opens but
        // the submit is refused and the app returns to the auction list with no bid stored.
        assertTrue(shown(R.id.txtTimeOut));
        click(R.id.linMakeAnOff);
        ((TextView) v(R.id.edPrice)).setText("50");
        click(R.id.txtOfferBtn);
        toast(a.getString(R.string.str_OfferExpired));
        waitList(AuctionFrag_IWK.class);
        assertEquals(0, peek("SELECT * FROM bids WHERE adv_id=4 AND user_id=?", u.getString("id")).length());
    }

    @Test
    public void ownerSeesBidsHighestFirstAndContactsBidder() throws Exception {
        JSONObject b1 = TestKit.newUser("Noor", "user"), b2 = TestKit.newUser("Huda", "user");
        // Two bids of 150 and 120 are placed on ad 8 through the API before anyone logs in; with
        // the bid already in the seed data the owner should see three.
        TestKit.api("insertauctionbid.php", "user_id", b1.getString("id"), "advs_id", "8", "amount_bids", "150");
        TestKit.api("insertauctionbid.php", "user_id", b2.getString("id"), "advs_id", "8", "amount_bids", "120");
        // Logs in through the API as the seeded owner of ad 8 and stores the returned user record
        // as the session.
        JSONObject owner = TestKit.api("get_user_login.php", "mobile_no", "96650003456", "password", "vip123",
                "token", "t", "device_type", "android").getJSONArray("Get_user_data").getJSONObject(0);
        TestKit.saveLogin(owner);
        start();
        menu(R.string.menu_auction);
        openRow(waitList(AuctionFrag_IWK.class), "55 inch TV auction");
        // For the owner the offer label reads as total offers, editing is offered and chat is
        // hidden.
        assertEquals(a.getString(R.string.str_TotalOffer), text(R.id.txtMAO));
        assertTrue(shown(R.id.txtEditBtn));
        assertFalse(shown(R.id.txtChat));
        click(R.id.linBidList);
        ListView lv = waitList(AuctionOffersFrag_IWK.class);
        assertEquals(3, lv.getAdapter().getCount());
        // Rows must come in descending amount order; each expected value joins the bidder name and
        // the price with its currency by "|".
        String[] expect = {"Noor Tester|150 KWD", "Huda Tester|120 KWD", "Ali Salem|110 KWD"};
        for (int i = 0; i < 3; i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            assertEquals(expect[i], ((TextView) r.findViewById(R.id.txtUname)).getText() + "|"
                    + ((TextView) r.findViewById(R.id.txtPrice)).getText());
        }
        // getView with a null convertView builds a fresh row bound to the highest bidder, so the
        // contact buttons below must target that bidder.
        View r = lv.getAdapter().getView(0, null, lv);
        r.findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // The dial Uri carries the stored mobile number with a "+" in front.
        assertEquals(Intent.ACTION_DIAL + " tel:+" + b1.getString("mobile_no"), call.getAction() + " " + call.getData());
        r.findViewById(R.id.imgSMS).performClick();
        assertEquals("smsto:+" + b1.getString("mobile_no"), shadowOf(a).getNextStartedActivity().getData().toString());
        r.findViewById(R.id.imgMail).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The mail intent addresses the bidder's stored email as its first recipient.
        assertEquals(b1.getString("email"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void auctionAdTakesAuctionCreditThenOffersPurchase() throws Exception {
        JSONObject u = TestKit.newUser("Faris", "user");
        TestKit.saveLogin(u);
        start();
        menu(R.string.menu_auction);
        waitList(AuctionFrag_IWK.class);
        click(R.id.imgProfBtn);
        waitUntil("auction form", () -> TestKit.screen(a) instanceof AddPostAuctionFrag_IWK);
        // Gallery photo, camera photo, then a camera attempt that cannot save a file: only two
        // images reach the ad.
        fromGallery(R.id.img3, png("a1"));
        fromCamera(R.id.img4);
        noCameraWithoutPhotoFile(R.id.img1);
        form("Camera auction", "250", "Cars", "Sedans", "Japanese");
        // Leaf 27 is renamed on the server just before Add, so the post succeeds only if the app
        // sends the leaf by id.
        postWithLeafRenamed("27");
        assertEquals("Camera auction", titles(waitList(AuctionFrag_IWK.class)).get(0));
        JSONObject ad = peek("SELECT * FROM ads WHERE user_id=?", u.getString("id")).getJSONObject(0);
        // Expected type auction, category 1, subcategory 9, leaf 27, price 250 and two
        // comma-separated images, from the two photos that succeeded.
        assertEquals("auction 1 9 27 250 2", ad.getString("ad_type") + " " + ad.getString("category_id") + " "
                + ad.getString("sub_cat_id") + " " + ad.getString("leaf_cat_id") + " " + ad.getString("price") + " "
                + ad.getString("images").split(",").length);
        // The free and bought auction credits together drop to 0, so the one credit the user had
        // was used.
        assertEquals(0, peek("SELECT free_credit_auction+auction_credit n FROM users WHERE id=?", u.getString("id"))
                .getJSONObject(0).getInt("n"));

        click(R.id.imgProfBtn);
        waitUntil("auction form", () -> TestKit.screen(a) instanceof AddPostAuctionFrag_IWK);
        fromGallery(R.id.img1, png("a2"));
        form("Second auction", "90", "Bikes", "Motorcycles");
        click(R.id.txtAddBtn);
        AlertDialog d = dialog();
        // With no auction credit left, Add opens the no-credit dialog instead of posting.
        assertEquals(a.getString(R.string.poptitleNoCreditAuction), ((TextView) d.findViewById(android.R.id.message)).getText());
        purchaseAndBack(d);
        // Waits for the form's view too, because clicks before it exists would find no views.
        waitUntil("form again", () -> TestKit.screen(a) instanceof AddPostAuctionFrag_IWK && TestKit.screen(a).getView() != null);
        click(R.id.relCatDrop);
        // After the purchase round trip the category drop-down still lists as many entries as
        // MasterAct_IWK.itemCatIndi holds.
        assertEquals(MasterAct_IWK.itemCatIndi.size(), ShadowListPopupWindow.getLatestListPopupWindow().getListView().getCount());
        // Still one ad: the second was never posted.
        assertEquals(1, peek("SELECT * FROM ads WHERE user_id=?", u.getString("id")).length());
    }

    @Test
    public void saleAdWithPhotosVideoAndCategoriesUsesFreeCredit() throws Exception {
        JSONObject u = TestKit.newUser("Laila", "user");
        TestKit.saveLogin(u);
        start();
        menu(R.string.menu_post);
        waitUntil("sale form", () -> TestKit.screen(a) instanceof AddPostFrag_IWK);
        // Gallery and camera photos succeed and the third tile's camera attempt fails, leaving two
        // images.
        fromGallery(R.id.img1, png("s1"));
        fromCamera(R.id.img2);
        noCameraWithoutPhotoFile(R.id.img3);
        click(R.id.imgVdoThumb);
        // The video tile starts video capture with an output Uri; its "path" query parameter names
        // the file the app expects the recorder to fill.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, r.intent.getAction());
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A few fixed bytes are written to that file so there is something to play, then RESULT_OK
        // with no data is returned, as a recorder given EXTRA_OUTPUT does.
        java.nio.file.Files.write(new File(out.getQueryParameter("path")).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        // A long press on the thumbnail must open the player and must not start a new capture;
        // Back closes the player again.
        longPress(v(R.id.imgVdoThumb));
        assertTrue(a.isVDOshow());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        a.onBackPressed();
        assertFalse(a.isVDOshow());
        form("Pixel phone", "75", "Mobiles", "Smartphones", "Android");
        ((TextView) v(R.id.edphone)).setText("96551112222");
        postWithLeafRenamed("33");
        // A successful post clears the title and category fields.
        assertEquals("", text(R.id.edItemName) + text(R.id.txtAutoCat) + text(R.id.txtAutoLeafCat));
        JSONObject ad = peek("SELECT * FROM ads WHERE user_id=?", u.getString("id")).getJSONObject(0);
        // Expected type sale, category 3, subcategory 15, leaf 33, price 75, the typed phone
        // number and two images.
        assertEquals("sale 3 15 33 75 96551112222 2", ad.getString("ad_type") + " " + ad.getString("category_id") + " "
                + ad.getString("sub_cat_id") + " " + ad.getString("leaf_cat_id") + " " + ad.getString("price") + " "
                + ad.getString("mobile_no") + " " + ad.getString("images").split(",").length);
        assertTrue(ad.getString("video").endsWith(".mp4"));
        // Posting with the free credit leaves "1" in the keycrefree preference.
        assertEquals("1", TestKit.prefs().getString("keycrefree", ""));
        click(R.id.imgProfBtn);
        // The profile lists this user's single ad.
        assertEquals("[Pixel phone]", titles(waitList(ProfileFrag_IWK.class)).toString());
    }

    @Test
    public void boughtCreditIsConfirmedWithinTenSecondsElseNoCreditOffersPurchase() throws Exception {
        JSONObject u = TestKit.newUser("Omar", "user");
        TestKit.saveLogin(u);
        // No free credit and one bought credit, so Add must ask whether to use the bought one.
        peek("UPDATE users SET free_credit=0, buy_credit=1 WHERE id=?", u.getString("id"));
        start();
        menu(R.string.menu_post);
        waitUntil("sale form", () -> TestKit.screen(a) instanceof AddPostFrag_IWK);
        fromGallery(R.id.img1, png("b1"));
        form("Desk lamp", "12", "Electronics", "Computers");
        click(R.id.txtAddBtn);
        AlertDialog d = dialog();
        assertEquals(a.getString(R.string.poptitleUseBoughtCredit), ((TextView) d.findViewById(android.R.id.message)).getText());
        // Still shown after 9 s and gone after 10.5 s, so the dialog closes itself somewhere
        // between those times.
        TestKit.idleFor(9000);
        assertTrue(d.isShowing());
        TestKit.idleFor(1500);
        assertFalse(d.isShowing());
        click(R.id.txtAddBtn);
        // A second Add with a confirm uses the bought credit.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(a.getString(R.string.str_AddSuccess));
        // "0 0 1" reads as free credit 0, bought credit 0 and one ad stored.
        assertEquals("0 0 1", credits(u) + " " + peek("SELECT * FROM ads WHERE user_id=?", u.getString("id")).length());

        // The cleared form is filled again for a post the user now has no credit for.
        fromGallery(R.id.img1, png("b2"));
        form("Desk lamp 2", "12", "Electronics", "Computers");
        click(R.id.txtAddBtn);
        AlertDialog none = dialog();
        assertEquals(a.getString(R.string.poptitleNoCredit), ((TextView) none.findViewById(android.R.id.message)).getText());
        purchaseAndBack(none);
        waitUntil("form again", () -> TestKit.screen(a) instanceof AddPostFrag_IWK && TestKit.screen(a).getView() != null);
        click(R.id.relCatDrop);
        // The category drop-down must not come back empty after the purchase round trip.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().getListView().getCount() > 0);
    }

    @Test
    public void saleFormChecksFieldsInOrderAndKeepsCategoryLevelsRight() throws Exception {
        JSONObject u = TestKit.newUser("Dana", "user");
        TestKit.saveLogin(u);
        // Category 1 gets cat_lock_unlock '0' for this test and '1' again in finally.
        peek("UPDATE categories SET cat_lock_unlock='0' WHERE cat_id=1");
        // Cleared so start's wait for the master list ends only after a list loaded with the
        // changed row, not on a static list left by an earlier test.
        MasterAct_IWK.itemCatMaster = null;
        try {
            start();
            menu(R.string.menu_post);
            waitUntil("sale form", () -> TestKit.screen(a) instanceof AddPostFrag_IWK);
            // Opening the subcategory drop-down before any category is chosen is refused with a
            // toast.
            click(R.id.relSubCatDrop);
            toast(a.getString(R.string.str_SelCatFirst));
            // Each tap on Add must give the next message in this order; after each one the loop
            // fills exactly the field that was named, so the next tap reaches the next check.
            int[] say = {R.string.str_SelAtlImg, R.string.str_EnterTitleVAL, R.string.str_Sel_cat, R.string.str_Sel_Sub_cat,
                    R.string.str_EnterDesciVAL, R.string.str_EnterPriceVAL};
            for (int i = 0; i < say.length; i++) {
                click(R.id.txtAddBtn);
                toast(a.getString(say[i]));
                if (i == 0) {
                    fromGallery(R.id.img1, png("v1"));
                } else if (i == 1) {
                    ((TextView) v(R.id.edItemName)).setText("Helmet");
                } else if (i == 2) {
                    // Fills every level, the description and an empty price, then picks a
                    // different category: its subcategory and leaf must be cleared, and the
                    // description is emptied again so that check is reached after the subcategory.
                    form("Helmet", "", "Bikes", "Motorcycles", "Sport");
                    pick(R.id.relCatDrop, "Mobiles");
                    assertEquals("", text(R.id.txtAutoSubCat) + text(R.id.txtAutoLeafCat));
                    ((TextView) v(R.id.edDesci)).setText("");
                } else if (i == 3) {
                    pick(R.id.relSubCatDrop, "Smartphones");
                } else if (i == 4) {
                    ((TextView) v(R.id.edDesci)).setText("Full face");
                }
            }
            // No attempt may store an ad, since the price stays empty.
            assertEquals(0, peek("SELECT * FROM ads WHERE user_id=?", u.getString("id")).length());
        } finally {
            peek("UPDATE categories SET cat_lock_unlock='1' WHERE cat_id=1");
            MasterAct_IWK.itemCatMaster = null;
        }
    }

    @Test
    public void myAdsNewestFirstWithTitleFilter() throws Exception {
        JSONObject u = TestKit.newUser("Yara", "user");
        TestKit.saveLogin(u);
        for (String t : new String[]{"Red chair", "Red lamp"}) {
            postAd(u.getString("id"), t, 1, false);
        }
        start();
        menu(R.string.menu_more);
        // The more screen is the entry point to the purchase and ads buttons.
        waitUntil("more", () -> TestKit.screen(a) instanceof MoreFrag_IWK);
        click(R.id.txtPurchBtn);
        // The purchase screen blocks every touch while it loads, so the next tap waits for it.
        purchaseLoaded();
        click(R.id.txtAdvertBtn);
        ListView lv = waitList(AdvertisementFrag_IWK.class);
        // Newest first: the ad posted second is listed first.
        assertEquals("[Red lamp, Red chair]", titles(lv).toString());
        click(R.id.imgSearch);
        ((TextView) v(R.id.edSearch)).setText("CHAIR");
        waitUntil("filter", () -> lv.getAdapter().getCount() == 1);
        assertEquals("[Red chair]", titles(lv).toString());
    }

    @Test
    public void editAdReplacesOnePhotoKeepsTheOtherAndTheVideo() throws Exception {
        JSONObject u = TestKit.newUser("Hind", "user");
        TestKit.saveLogin(u);
        // One seeded ad with two images and a video, read back to compare against after the edit.
        postAd(u.getString("id"), "Old sofa", 2, true);
        JSONObject before = peek("SELECT * FROM ads WHERE user_id=?", u.getString("id")).getJSONObject(0);
        start();
        click(R.id.imgProfBtn);
        openRow(waitList(ProfileFrag_IWK.class), "Old sofa");
        click(R.id.txtEditBtn);
        waitUntil("edit form", () -> TestKit.screen(a) instanceof UpdatePostFrag_IWK);
        // The edit form is filled from the stored ad, including its category names.
        assertEquals("Old sofa|60|Mobiles|Smartphones", text(R.id.edItemName) + "|" + text(R.id.edPrice) + "|"
                + text(R.id.txtAutoCat) + "|" + text(R.id.txtAutoSubCat));
        // Only the second image is replaced; the failed camera attempt on the third tile must add
        // nothing.
        fromGallery(R.id.img2, png("e2"));
        noCameraWithoutPhotoFile(R.id.img3);
        ((TextView) v(R.id.edItemName)).setText("Corner sofa");
        ((TextView) v(R.id.edPrice)).setText("80");
        pick(R.id.relCatDrop, "Electronics");
        pick(R.id.relSubCatDrop, "TVs");
        click(R.id.txtAddBtn);
        toast(a.getString(R.string.str_EditSuccess));
        assertEquals("[Corner sofa]", titles(waitList(ProfileFrag_IWK.class)).toString());
        JSONObject ad = peek("SELECT * FROM ads WHERE adv_id=?", before.getString("adv_id")).getJSONObject(0);
        String[] old = before.getString("images").split(","), now = ad.getString("images").split(",");
        // Title, price, category 4, subcategory 17 and two images must match, with the first image
        // and the video unchanged.
        assertEquals("Corner sofa 80 4 17 2 " + old[0] + " " + before.getString("video"), ad.getString("title") + " "
                + ad.getString("price") + " " + ad.getString("category_id") + " " + ad.getString("sub_cat_id") + " "
                + now.length + " " + now[0] + " " + ad.getString("video"));
        // The second image is a new file name, not the old one.
        assertFalse(now[1].equals(old[1]));
    }

    @Test
    public void longPressOnMyAdDeletesItAfterConfirm() throws Exception {
        JSONObject u = TestKit.newUser("Reem", "user");
        TestKit.saveLogin(u);
        postAd(u.getString("id"), "Old bike", 1, false);
        postAd(u.getString("id"), "Old desk", 1, false);
        start();
        click(R.id.imgProfBtn);
        ListView lv = waitList(ProfileFrag_IWK.class);
        // Newest first here as well.
        assertEquals("[Old desk, Old bike]", titles(lv).toString());
        longPressTitle(lv, "Old bike");
        // The first long press is cancelled with the negative button, which must leave the ad in
        // place.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        longPressTitle(lv, "Old bike");
        AlertDialog d = dialog();
        // A long press must open the confirm dialog without moving to the detail screen.
        assertTrue(TestKit.screen(a) instanceof ProfileFrag_IWK);
        assertEquals(a.getString(R.string.poptitledelete), ((TextView) d.findViewById(android.R.id.message)).getText());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(a.getString(R.string.str_DeleteSuccess));
        // The reload finishes later, so the list is looked up again on every poll.
        waitUntil("reload", () -> "[Old desk]".equals(titles(v(R.id.listView)).toString()));
        // Deletion keeps the row and sets its ad_status to "0", while the other ad stays at "1".
        assertEquals("[{\"title\":\"Old bike\",\"ad_status\":\"0\"},{\"title\":\"Old desk\",\"ad_status\":\"1\"}]",
                peek("SELECT title, ad_status FROM ads WHERE user_id=? ORDER BY adv_id", u.getString("id")).toString());
    }

    @Test
    public void formsThatFetchTheCategoriesThemselvesOfferThem() throws Exception {
        JSONObject u = TestKit.newUser("Mona", "user");
        TestKit.saveLogin(u);
        postAd(u.getString("id"), "Blue vase", 1, false);
        start();
        try {
            // Empties the static category lists as a failed start-up fetch would; each form must
            // then fetch them itself, which the wait on itemCatMaster shows.
            noCategories();
            menu(R.string.menu_post);
            waitUntil("sale form", () -> TestKit.screen(a) instanceof AddPostFrag_IWK && MasterAct_IWK.itemCatMaster != null);
            form("Vase", "5", "Mobiles", "Smartphones", "Android");
            noCategories();
            menu(R.string.menu_auction);
            waitList(AuctionFrag_IWK.class);
            click(R.id.imgProfBtn);
            waitUntil("auction form", () -> TestKit.screen(a) instanceof AddPostAuctionFrag_IWK && MasterAct_IWK.itemCatMaster != null);
            form("Vase", "5", "Bikes", "Motorcycles", "Sport");
            // Back leaves the auction form, and home then profile reaches the user's own ad.
            a.onBackPressed();
            menu(R.string.menu_home);
            click(R.id.imgProfBtn);
            openRow(waitList(ProfileFrag_IWK.class), "Blue vase");
            // Cleared after the detail screen opens, so the edit form is the one that must fetch.
            noCategories();
            click(R.id.txtEditBtn);
            waitUntil("edit form", () -> TestKit.screen(a) instanceof UpdatePostFrag_IWK && MasterAct_IWK.itemCatMaster != null);
            // The edit form still shows the ad's stored category names after its own fetch.
            assertEquals("Mobiles|Smartphones", text(R.id.txtAutoCat) + "|" + text(R.id.txtAutoSubCat));
            pick(R.id.relCatDrop, "Pets");
        } finally {
            MasterAct_IWK.itemCatMaster = null;
        }
    }

    @Test
    public void deniedPhotoPermissionIsAskedAgainOnlyAtTheNextTap() throws Exception {
        TestKit.saveLogin(TestKit.newUser("Salma", "user"));
        // Only CAMERA is denied; the tile must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        menu(R.string.menu_post);
        waitUntil("sale form", () -> TestKit.screen(a) instanceof AddPostFrag_IWK);
        denyOnce(R.id.img1);
        menu(R.string.menu_auction);
        waitList(AuctionFrag_IWK.class);
        click(R.id.imgProfBtn);
        waitUntil("auction form", () -> TestKit.screen(a) instanceof AddPostAuctionFrag_IWK);
        denyOnce(R.id.img1);
    }

    // ---- helpers

    /** The category tables as a start-up fetch that failed (offline at launch) leaves them. */
    static void noCategories() {
        // Chained assignment nulls four lists; the next line nulls the other two.
        MasterAct_IWK.itemCatMaster = MasterAct_IWK.itemCat = MasterAct_IWK.itemSubCat = MasterAct_IWK.itemLeafCat = null;
        MasterAct_IWK.itemCatIndi = MasterAct_IWK.itemCatComp = null;
    }

    /** A photo tile tapped; the user refuses the permission request: it is not asked again until the next tap. */
    void denyOnce(int tile) {
        // The tap starts a permission request that Robolectric records as an activity with
        // ACTION_REQUEST_PERMISSIONS.
        click(tile);
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One denied result per requested name, so the results array has the length the names
        // array has.
        int[] no = new int[names.length];
        java.util.Arrays.fill(no, android.content.pm.PackageManager.PERMISSION_DENIED);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, no));
        // Gives the app time to post a second request if it would, before checking that none came.
        TestKit.idleFor(100);
        assertNull("asked again", shadowOf(a).getNextStartedActivity());
    }

    /** With the photo folder unusable (a file in its place) the camera is not started for a photo it has nowhere to put. */
    void noCameraWithoutPhotoFile(int tile) throws Exception {
        // The real photo folder is moved aside to a name ending in "~" and a plain file takes its
        // name, so no photo file can be created inside it; both steps are asserted so the check
        // cannot pass on a setup that failed.
        File dir = new File(Environment.getExternalStorageDirectory(), "iwaseet"), away = new File(dir.getPath() + "~");
        assertTrue(dir.renameTo(away) && dir.createNewFile());
        try {
            click(tile);
            // Item 1 of the chooser is the camera, as fromCamera also uses.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertNull("camera started", shadowOf(a).getNextStartedActivityForResult());
        } finally {
            // Restores the folder even if the check failed, so later tests find it.
            assertTrue(dir.delete() && away.renameTo(dir));
        }
    }

    /** Posts while the operator has renamed the picked leaf (the app keeps the old list): only its id still names it. */
    void postWithLeafRenamed(String leafId) {
        // Appends '~' to both language names of that leaf so a post that matched by name would not
        // find it; rtrim strips it again afterwards.
        peek("UPDATE categories SET category_name_en=category_name_en||'~', category_name_ar=category_name_ar||'~' WHERE cat_id=?", leafId);
        try {
            click(R.id.txtAddBtn);
            toast(a.getString(R.string.str_AddSuccess));
        } finally {
            peek("UPDATE categories SET category_name_en=rtrim(category_name_en,'~'), category_name_ar=rtrim(category_name_ar,'~') WHERE cat_id=?", leafId);
        }
    }

    /** Purchase from the no-credit dialog, then Back. */
    void purchaseAndBack(AlertDialog d) {
        // The positive button opens the purchase screen.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        purchaseLoaded();
        a.onBackPressed();
    }

    /** The purchase screen once loaded: its loading dialog blocks every touch until then. */
    void purchaseLoaded() {
        // Loaded means the purchase fragment, its view and the plan list's adapter all exist.
        waitUntil("purchase", () -> TestKit.screen(a) instanceof PurchaseFrag_IWK && TestKit.screen(a).getView() != null
                && ((ListView) v(R.id.listViewPlan)).getAdapter() != null);
    }

    /**
     * Returns free and bought credit joined by a space, for example "0 0".
     */
    String credits(JSONObject u) throws Exception {
        JSONObject c = peek("SELECT free_credit, buy_credit FROM users WHERE id=?", u.getString("id")).getJSONObject(0);
        return c.getInt("free_credit") + " " + c.getInt("buy_credit");
    }

    /**
     * Down at (5, 5) inside the view, held 1000 ms, then up, dispatched straight to the view
     * rather than through the activity.
     */
    void longPress(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestKit.idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        TestKit.idleFor(100);
    }


    /**
     * Blocks until the master category list exists, because forms and drop-downs need it.
     */
    void start() {
        a = TestKit.startMaster();
        waitUntil("categories", () -> MasterAct_IWK.itemCatMaster != null);
    }

    /** The picked categories by name, then title, description and price. */
    void form(String title, String price, String... cats) {
        // Row i pairs the drop-down for level i with the text view that must show the picked name,
        // so at most three names may be passed.
        int[][] f = {{R.id.relCatDrop, R.id.txtAutoCat}, {R.id.relSubCatDrop, R.id.txtAutoSubCat},
                {R.id.relLeafCatDrop, R.id.txtAutoLeafCat}};
        // Each level must show its picked name before the next level is opened.
        for (int i = 0; i < cats.length; i++) {
            pick(f[i][0], cats[i]);
            assertEquals(cats[i], text(f[i][1]));
        }
        ((TextView) v(R.id.edItemName)).setText(title);
        ((TextView) v(R.id.edDesci)).setText(title + " in good order");
        ((TextView) v(R.id.edPrice)).setText(price);
    }

    void pick(int drop, String name) {
        click(drop);
        tap(name);
    }

    /** Taps the entry of the open drop-down. */
    void tap(String name) {
        // The latest popup is the one the preceding click opened.
        ListView l = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < l.getCount(); i++) {
            // Entries are compared with String.equals, so only adapter items that are Strings
            // equal to the name can match.
            if (name.equals(l.getAdapter().getItem(i))) {
                // The position doubles as the item id.
                l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
                return;
            }
        }
        // Fails the test naming the entry the drop-down did not offer.
        throw new AssertionError(name + " not offered");
    }

    void fromGallery(int tile, File f) {
        click(tile);
        // Item 0 of the chooser is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The app must pick from external images; the fake picker returns a media Uri for the
        // given file.
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.intent.getAction() + " " + r.intent.getData());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(media(f.getPath())));
    }

    void fromCamera(int tile) throws Exception {
        click(tile);
        // Item 1 of the chooser is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test PNG is copied to the path named by the output Uri, replacing any file the app
        // already created there, and RESULT_OK comes back with no data, as from a camera given
        // EXTRA_OUTPUT.
        java.nio.file.Files.copy(png("cam").toPath(), new File(out.getQueryParameter("path")).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
    }


    static AlertDialog dialog() {
        // A dialog counts only once it is an AlertDialog and showing.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }


    void openRow(ListView lv, String title) {
        // Builds a fresh row for the title and clicks its detail container, then waits for the
        // detail screen's view.
        row(lv, title).findViewById(R.id.linListDetail).performClick();
        waitUntil("detail", () -> TestKit.screen(a) instanceof DetailFrag_IWK && TestKit.screen(a).getView() != null);
    }

    void menu(int label) {
        // Opens the side menu, then clicks the first view anywhere in the window whose text equals
        // the label.
        click(R.id.imgMenuBtn);
        find(a.getWindow().getDecorView(), a.getString(label)).performClick();
        TestKit.idleFor(10);
    }

    static View find(View root, String text) {
        // Depth-first, parent before children; returns the first exact text match or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = find(((ViewGroup) root).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        // Unchecked cast: a wrong type fails only where the caller uses the view.
        return (T) TestKit.screen(a).getView().findViewById(id);
    }

    void click(int id) {
        // performClick returns true only when a click listener ran, so a tap that does nothing
        // fails here.
        assertTrue(v(id).performClick());
        TestKit.idleFor(10);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    ListView waitList(Class<?> screen) {
        // The screen class name labels the wait; the screen, its view and the list adapter must
        // all exist.
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(TestKit.screen(a)) && TestKit.screen(a).getView() != null
                && ((ListView) v(R.id.listView)).getAdapter() != null);
        return v(R.id.listView);
    }

    static java.util.List<String> titles(ListView lv) {
        java.util.List<String> t = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every adapter item is cast to objAdPostK, so this works only on lists of ads.
            t.add(((objAdPostK) lv.getAdapter().getItem(i)).getTitle());
        }
        return t;
    }

    /** A finger held on the row's title past the long-press time, then lifted, as the screen delivers it. */
    void longPressTitle(ListView lv, String title) {
        int row = titles(lv).indexOf(title);
        // Scrolls the row into view, because only visible rows have child views.
        lv.setSelection(row); // scrolled to, as the screen is small
        TestKit.idleFor(100);
        // Child views are numbered from the first visible row, so that position is subtracted.
        View t = lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(R.id.txtTitle);
        int[] at = new int[2];
        t.getLocationInWindow(at);
        float x = at[0] + t.getWidth() / 2f, y = at[1] + t.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Touches go through the activity at the title's centre in window coordinates, so the
        // whole view tree handles them as a real finger would.
        a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Held 100 ms past the long-press timeout so the long press fires before the finger lifts.
        TestKit.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestKit.idleFor(100);
    }

    static View row(ListView lv, String title) {
        // Builds a detached row view for that title; it is not part of the on-screen list.
        return lv.getAdapter().getView(titles(lv).indexOf(title), null, lv);
    }

    static void toast(String expected) {
        // Waits until the most recent toast carries the expected text.
        waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
