/*
 * Robolectric tests drive the app's chat flow through MasterAct_IWK and check it both on screen
 * and in the database. Messages are seeded through TestKit.api, a user is signed in from saved
 * preferences, and a menu entry opens the inbox. The inbox and chat helpers wait until the
 * matching fragment holds the expected row count before any row is read. Sent text is compared as
 * bubbles through assertBubbles and as rows in the chats table through TestKit.peek. Pushes are
 * delivered by building GCMIntentService with a RECEIVE intent, and the tests then check for
 * either a new bubble or a posted notification.
 */
package com.evrenex.iwaseet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.landeTra.MasterAct_IWK;
import com.landeTra.SignInIWK;
import com.miriVo.objAdPostK;
import com.norbeVan.Chat_List_Fragment;
import com.norbeVan.Chat_Screen_Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test runs in a simulated Android environment, so started activities, toasts, dialogs and
 * notifications are read back through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Positions passed to TestKit.menuEntry; they must match the order of the side menu's items,
     * or the tests open the wrong screen.
     */
    private static final int MENU_AUCTION = 3, MENU_INBOX = 6, MENU_MORE = 8;

    /** The inbox from the menu lists one row per other user and ad, newest first; a row opens that chat. */
    @Test
    public void inboxListsConversationsAndOpensOne() throws Exception {
        // Three fresh users; only me receives, from both b and c.
        JSONObject me = TestKit.newUser("Hana", "user"), b = TestKit.newUser("Badr", "user"), c = TestKit.newUser("Cyra", "user");
        // Badr's three messages share ad 5 and Cyra's one is on ad 4; Cyra writes last, so her
        // conversation is the newest and must be row 0.
        send(b, me, "5", "Is the flat free in May?");
        send(me, b, "5", "Yes, from the first.");
        send(b, me, "5", "Can I see it?");
        send(c, me, "4", "Would you take 30?");
        MasterAct_IWK m = login(me);
        menu(m, MENU_INBOX);
        // Two rows, not four: messages collapse into one row per other user and ad, so Badr's
        // three become one.
        ListView list = inbox(m, 2);
        assertEquals("Cyra", text(list, 0, R.id.txtName));
        assertEquals("Mountain bike", text(list, 0, R.id.txtTitle));
        assertEquals("Badr", text(list, 1, R.id.txtName));
        assertEquals("Sea view apartment", text(list, 1, R.id.txtTitle));

        // Clicks row 1 (Badr) with a freshly inflated row view, passing 1 as both position and id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Exactly 3 bubbles means the whole thread in both directions was loaded, not only the
        // messages received.
        ListView chat = chat(m, 3);
        assertEquals("Badr", ((TextView) m.findViewById(R.id.To_user_name)).getText().toString());
        // Hana's own reply shows on her side, between Badr's two messages, so the order follows
        // sending time rather than direction.
        assertBubbles(chat, "<Is the flat free in May?", ">Yes, from the first.", "<Can I see it?");
    }

    /** A logged-out user is sent to sign in; an empty inbox says so. */
    @Test
    public void inboxNeedsLoginAndTellsWhenEmpty() throws Exception {
        // No login is saved here, so the master activity starts with a guest.
        TestKit.choose("en-us", 1);
        MasterAct_IWK guest = TestKit.startMaster();
        menu(guest, MENU_INBOX);
        // For a guest, the inbox entry starts SignInIWK and finishes the master activity instead
        // of opening a fragment.
        assertEquals(SignInIWK.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        MasterAct_IWK m = login(TestKit.newUser("Ida", "user"));
        menu(m, MENU_INBOX);
        // An empty inbox shows only a toast, so waiting on it ensures the load has finished before
        // the list count is checked as 0.
        TestKit.waitUntil("empty inbox", () -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) m.findViewById(R.id.listChat)).getCount());
    }

    /** Chat from an ad's detail; the poster signs in, finds it in the inbox and answers; the history keeps the order. */
    @Test
    public void chatFromDetailAndAnswer() throws Exception {
        JSONObject me = TestKit.newUser("Rami", "user");
        // Reads the existing poster's record through the login call, so the same object can be
        // passed to login() later; an empty token is sent.
        JSONObject ali = TestKit.api("get_user_login.php", "mobile_no", "96550001234", "password", "ali123", "token", "",
                "device_type", "android").getJSONArray("Get_user_data").getJSONObject(0);
        MasterAct_IWK m = login(me);
        menu(m, MENU_AUCTION);
        ListView ads = (ListView) m.findViewById(R.id.listView);
        TestKit.waitUntil("auctions", () -> ads.getAdapter() != null && ads.getCount() > 0);
        int row = 0;
        // Scans the auction rows for ad id 4 with no upper bound; if the ad is missing, getItem
        // runs past the end and the test fails with an exception.
        while (!((objAdPostK) ads.getAdapter().getItem(row)).getAdv_id().equals("4")) {
            row++;
        }
        // The row view is inflated fresh, and clicking its detail layout opens the ad detail; the
        // chat button is clicked only once it is visible.
        ads.getAdapter().getView(row, null, ads).findViewById(R.id.linListDetail).performClick();
        TestKit.waitUntil("detail", () -> TestKit.shown(m.findViewById(R.id.txtChat)));
        m.findViewById(R.id.txtChat).performClick();
        // A chat opened from an ad with no earlier messages starts with 0 bubbles.
        ListView chat = chat(m, 0);
        assertEquals("Ali", ((TextView) m.findViewById(R.id.To_user_name)).getText().toString());

        // A blank message is typed first; the later count of 2 rows shows it was never stored.
        type(m, "   ");
        type(m, "Is the bike still for sale?");
        type(m, "Can I see it today?");
        assertBubbles(chat, ">Is the bike still for sale?", ">Can I see it today?");
        // Selects only me's rows in insertion order, so row 0 is the first message sent.
        JSONArray rows = TestKit.peek("SELECT from_user_id f, to_user_id t, adv_id a, message FROM chats WHERE from_user_id=? ORDER BY id",
                me.getString("id"));
        assertEquals(2, rows.length());
        // The recipient id 1 is the poster's, the same id the reply check below filters on.
        assertEquals("1", rows.getJSONObject(0).getString("t"));
        assertEquals("4", rows.getJSONObject(0).getString("a"));
        assertEquals("Can I see it today?", rows.getJSONObject(1).getString("message"));

        MasterAct_IWK poster = login(ali);
        menu(poster, MENU_INBOX);
        ListView list = inbox(poster, 1);
        int r = 0;
        // The poster's account can hold other conversations, so Rami's row is found by name rather
        // than by position.
        while (!text(list, r, R.id.txtName).equals("Rami")) {
            r++;
        }
        list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
        ListView answer = chat(poster, 2);
        assertBubbles(answer, "<Is the bike still for sale?", "<Can I see it today?");
        type(poster, "Yes, come at five.");
        // Exactly one stored reply from the poster to me on ad 4 proves the answer went to the
        // right thread.
        assertEquals(1, TestKit.peek("SELECT id FROM chats WHERE from_user_id=1 AND to_user_id=? AND adv_id='4'",
                me.getString("id")).length());

        MasterAct_IWK back = login(me);
        menu(back, MENU_INBOX);
        ListView mine = inbox(back, 1);
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        // Seen from me's side, the sides flip: both of my messages are ">" and the poster's reply
        // is "<".
        assertBubbles(chat(back, 3), ">Is the bike still for sale?", ">Can I see it today?", "<Yes, come at five.");
    }

    /** A message with & and % is stored as typed and shows so, also when the chat is opened again. */
    @Test
    public void chatSendsAmpersandAndPercentAsTyped() throws Exception {
        JSONObject me = TestKit.newUser("Tara", "user"), b = TestKit.newUser("Omar", "user");
        // Opens the chat with b, which holds one incoming message.
        MasterAct_IWK m = openChatFrom(b, me, "Still free?");
        chat(m, 1);
        type(m, "Tray & teapot together?");
        type(m, "Would you take 20% less");
        JSONArray rows = TestKit.peek("SELECT message FROM chats WHERE from_user_id=? ORDER BY id", me.getString("id"));
        // Joining both rows with "|" checks them in one assertion; they must match the typed text
        // exactly, so & and % were not encoded or cut.
        assertEquals("Tray & teapot together?|Would you take 20% less",
                rows.getJSONObject(0).getString("message") + "|" + rows.getJSONObject(1).getString("message"));
        // The test expects the menu button on the chat screen to return to the inbox, from which
        // the chat is reopened so the history is loaded again.
        m.findViewById(R.id.imgMenuBtn).performClick();
        ListView again = inbox(m, 1);
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        ListView shown = chat(m, 3);
        assertBubbles(shown, "<Still free?", ">Tray & teapot together?", ">Would you take 20% less");
        // a message the stand-in fails to store is taken back, and the box keeps it to send again
        TestKit.peek("ALTER TABLE chats RENAME TO chats_away");
        try {
            // type() is not used, because it waits for the box to clear, which never happens when
            // sending fails.
            EditText box = (EditText) TestKit.screen(m).getView().findViewById(R.id.message_text);
            box.setText("Tomorrow at ten?");
            TestKit.screen(m).getView().findViewById(R.id.SendBtn).performClick();
            TestKit.waitUntil("failure", () -> m.getString(R.string.str_ServerProb).equals(ShadowToast.getTextOfLatestToast()));
            // Still 3 bubbles: the failed message does not stay in the list.
            assertEquals(3, shown.getAdapter().getCount());
            assertEquals("Tomorrow at ten?", box.getText().toString());
        } finally {
            TestKit.peek("ALTER TABLE chats_away RENAME TO chats");
        }
    }

    /** Registration at start gives the token sign-in sends and the stand-in stores; logout clears it. */
    @Test
    public void pushTokenFollowsSignInAndLogout() throws Exception {
        JSONObject u = TestKit.newUser("Lina", "user");
        TestKit.choose("en-us", 1);
        // setup() runs the splash through its lifecycle, which triggers GCM registration.
        SplashIWK splash = Robolectric.buildActivity(SplashIWK.class).setup().get();
        String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        assertNotEquals("", regId);
        // The registration id is forwarded to GCMIntentService as a started service with the
        // registration_id extra.
        Intent reg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), reg.getComponent().getClassName());
        assertEquals(regId, reg.getStringExtra("registration_id"));

        // Lets 3000 ms of scheduled time pass, so the splash has started its next activity before
        // it is read.
        TestKit.idleFor(3000);
        MainActivity start = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.txtSignInBtn).performClick();
        SignInIWK in = Robolectric.buildActivity(SignInIWK.class, shadowOf(start).getNextStartedActivity()).setup().get();
        in.findViewById(R.id.txtSignInBtn).performClick();
        // Tapping sign in with empty fields shows the missing-mobile message and does not log in.
        assertEquals(in.getString(R.string.str_EnterMobilVAL), ShadowToast.getTextOfLatestToast());
        ((EditText) in.findViewById(R.id.edEmail)).setText(u.getString("mobile_no").substring(3));
        ((EditText) in.findViewById(R.id.edPass)).setText(u.getString("password"));
        in.findViewById(R.id.txtSignInBtn).performClick();
        // The saved keyislogin flag marks that the sign-in request completed.
        TestKit.waitUntil("signed in", () -> TestKit.prefs().getBoolean("keyislogin", false));
        // The stored token equals the registration id, so sign-in sent it to the server.
        assertEquals(regId, token(u));

        MasterAct_IWK m = Robolectric.buildActivity(MasterAct_IWK.class, shadowOf(in).getNextStartedActivity()).setup().get();
        menu(m, MENU_MORE);
        // Sign-out asks for confirmation; only the positive button signs out.
        m.findViewById(R.id.txtSignOutBtn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestKit.waitUntil("signed out", () -> !TestKit.prefs().getBoolean("keyislogin", true));
        // After logout the token column is empty, and the user is sent back to sign in.
        assertEquals("", token(u));
        assertEquals(SignInIWK.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    /** A chat push reaches the open chat with that user; elsewhere it notifies, and the tap opens the inbox. */
    @Test
    public void pushReachesOpenChatElseNotifiesInbox() throws Exception {
        JSONObject me = TestKit.newUser("Maya", "user"), b = TestKit.newUser("Nour", "user");
        MasterAct_IWK m = openChatFrom(b, me, "Still available?");
        ListView chat = chat(m, 1);
        // b's push arrives while the chat with b is open.
        push(b, me, "Hello?");
        TestKit.waitUntil("pushed bubble", () -> chat.getCount() == 2);
        assertBubbles(chat, "<Still available?", "<Hello?");
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push shown in the open chat posts no notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Leaving for the inbox means the next push finds no open chat with b.
        m.findViewById(R.id.imgMenuBtn).performClick();
        inbox(m, 1);
        push(b, me, "Price is final.");
        TestKit.waitUntil("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Iwaseet", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Price is final.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        // The last saved intent of the PendingIntent is the one a tap would launch.
        Intent open = tap[tap.length - 1];
        assertEquals(MasterAct_IWK.class.getName(), open.getComponent().getClassName());
        // Starting the master activity from that intent must land on the inbox with Nour's
        // conversation.
        MasterAct_IWK fromNoti = Robolectric.buildActivity(MasterAct_IWK.class, open).setup().get();
        assertEquals("Nour", text(inbox(fromNoti, 1), 0, R.id.txtName));
    }

    /**
     * Writes a message straight through the API, skipping the UI; the ad id is passed as a string.
     */
    private static void send(JSONObject from, JSONObject to, String adv, String msg) throws Exception {
        TestKit.api("insert_chat_data.php", "from_user_id", from.getString("id"), "to_user_id", to.getString("id"),
                "message", msg, "adv_id", adv);
    }

    /** b writes to me about ad 5; me logs in and opens that chat from the inbox. */
    private static MasterAct_IWK openChatFrom(JSONObject b, JSONObject me, String msg) throws Exception {
        send(b, me, "5", msg);
        MasterAct_IWK m = login(me);
        menu(m, MENU_INBOX);
        ListView list = inbox(m, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return m;
    }

    /** Plays GCM: the RECEIVE intent with the data keys, handed to the app's service. */
    private static void push(JSONObject from, JSONObject to, String msg) throws Exception {
        // from_a, to_a and msg are the data keys the service reads from a chat push.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from_a", from.getString("id"))
                .putExtra("to_a", to.getString("id")).putExtra("msg", msg);
        // Calls onStartCommand by hand after create, as the system would when delivering the
        // intent.
        Robolectric.buildIntentService(GCMIntentService.class, i).create().get().onStartCommand(i, 0, 1);
    }

    private static String token(JSONObject u) throws Exception {
        // Reads the first row, so the user must exist.
        return TestKit.peek("SELECT token FROM users WHERE id=?", u.getString("id")).getJSONObject(0).getString("token");
    }

    /**
     * Each call saves a login and starts a new master activity; the tests switch users by calling
     * it again.
     */
    private static MasterAct_IWK login(JSONObject u) throws Exception {
        TestKit.choose("en-us", 1);
        TestKit.saveLogin(u);
        return TestKit.startMaster();
    }

    private static void menu(MasterAct_IWK m, int entry) {
        TestKit.menuEntry(m, entry).performClick();
        // The condition is always true, so the wait ends on its first check.
        TestKit.waitUntil("menu entry", () -> true);
    }

    private static ListView inbox(MasterAct_IWK m, int atLeast) {
        // At least, not exactly, because an account can hold conversations left by earlier steps.
        TestKit.waitUntil("inbox", () -> TestKit.screen(m) instanceof Chat_List_Fragment && TestKit.screen(m).getView() != null
                && ((ListView) TestKit.screen(m).getView().findViewById(R.id.listChat)).getCount() >= atLeast);
        return (ListView) TestKit.screen(m).getView().findViewById(R.id.listChat);
    }

    private static ListView chat(MasterAct_IWK m, int count) {
        // Waits for an exact count, so a history still loading is not asserted early; a count that
        // never arrives fails the wait.
        TestKit.waitUntil("chat", () -> TestKit.screen(m) instanceof Chat_Screen_Fragment && TestKit.screen(m).getView() != null
                && ((ListView) TestKit.screen(m).getView().findViewById(R.id.listview)).getAdapter() != null
                && ((ListView) TestKit.screen(m).getView().findViewById(R.id.listview)).getCount() == count);
        return (ListView) TestKit.screen(m).getView().findViewById(R.id.listview);
    }

    /** Types a message and taps send; waits until the box is cleared (sent) unless it was blank. */
    private static void type(MasterAct_IWK m, String msg) {
        // Looks up the views on the current screen at each call, so the chat fragment must be
        // showing.
        EditText box = (EditText) TestKit.screen(m).getView().findViewById(R.id.message_text);
        box.setText(msg);
        TestKit.screen(m).getView().findViewById(R.id.SendBtn).performClick();
        // A blank message stays in the box, so waiting for it to clear would fail.
        if (msg.trim().length() > 0) {
            TestKit.waitUntil("sent", () -> box.getText().length() == 0);
        }
    }

    private static String text(ListView list, int row, int id) {
        // A null convertView makes the adapter inflate a new row, so the text read comes from the
        // adapter's data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Each bubble as ">text" (mine, on my side) or "<text" (the other user's). */
    private static void assertBubbles(ListView list, String... expected) {
        Adapter a = list.getAdapter();
        assertEquals(expected.length, a.getCount());
        for (int i = 0; i < expected.length; i++) {
            View v = a.getView(i, null, list);
            // A bubble counts as mine when From_user is visible; a row with both sides visible
            // fails the next assertion.
            boolean mine = v.findViewById(R.id.From_user).getVisibility() == View.VISIBLE;
            assertFalse(mine && v.findViewById(R.id.To_user).getVisibility() == View.VISIBLE);
            TextView t = (TextView) v.findViewById(mine ? R.id.From_Text : R.id.To_Text);
            assertEquals(expected[i], (mine ? ">" : "<") + t.getText());
        }
    }
}
