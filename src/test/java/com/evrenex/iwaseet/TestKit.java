package com.evrenex.iwaseet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.landeTra.MasterAct_IWK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the backend stand-in, the saved profile and the main looper. */
public final class TestKit {

    public static final String API = "http://classifieds.example/market/market/API_NEW/";
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000));

    private TestKit() {
    }

    /** Runs the main looper (loopj and UIL answer on it) until the condition holds, at most 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Advances the main looper's clock (posted delays, dialog timeouts). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static boolean shown(View v) {
        return v != null && v.isShown();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
    }

    /** Language and country as the first-start screens save them (country 1..8, as countryEN). */
    public static void choose(String language, int country) {
        String name = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.countryEN)[country - 1];
        prefs().edit().putString("keysellanguage", language).putString("keyselcountry", name)
                .putInt("keyselcountrynumber", country).commit();
    }

    /** The screen MasterAct_IWK shows in its container. */
    public static Fragment screen(MasterAct_IWK m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    /** Side-menu entry i (0 Home ... 8 More), as ResideMenu tags its entries. */
    public static View menuEntry(MasterAct_IWK m, int i) {
        return m.getResideMenu().findViewWithTag(i);
    }

    /** A GET to the backend stand-in, as the app's calls are sent; values are URL-encoded. */
    public static JSONObject api(String endpoint, String... keyValues) {
        try {
            StringBuilder url = new StringBuilder(API).append(endpoint);
            for (int i = 0; i < keyValues.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            return new JSONObject(read(c.getInputStream()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Rows of the stand-in's database: python3 stubs/backend/peek.py SQL PARAMS... */
    public static JSONArray peek(String sql, String... params) {
        try {
            String[] cmd = new String[3 + params.length];
            cmd[0] = "python3";
            cmd[1] = "stubs/backend/peek.py";
            cmd[2] = sql;
            System.arraycopy(params, 0, cmd, 3, params.length);
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = read(p.getInputStream());
            p.waitFor();
            return new JSONArray(out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last SMS text the stand-in wrote for this mobile number. */
    public static String lastSms(String mobile) {
        JSONArray rows = peek("SELECT * FROM sms_outbox WHERE mobile_no=? ORDER BY id DESC LIMIT 1", mobile);
        return rows.length() == 0 ? "" : rows.optJSONObject(0).optString("text");
    }

    /** A fresh Kuwaiti mobile number (country code + 8 digits). */
    public static String newMobile() {
        return "9655" + String.format("%07d", SEQ.incrementAndGet() * 7 % 10000000);
    }

    /** Registers, verifies and logs in a user at the stand-in; returns the login row plus "password". */
    public static JSONObject newUser(String fname, String type) {
        try {
            String mobile = newMobile();
            String pass = "pw" + mobile.substring(6);
            api("new_register.php", "fname", fname, "lname", "Tester", "password", pass,
                    "email", fname.toLowerCase() + mobile + "@example.com", "mobile_no", mobile, "user_type", type);
            JSONObject u = api("get_user_login.php", "mobile_no", mobile, "password", pass, "token", "t",
                    "device_type", "android").getJSONArray("Get_user_data").getJSONObject(0);
            api("update_activedata.php", "id", u.getString("id"), "verification_code", lastSms(mobile).replaceAll("\\D", ""));
            return u.put("password", pass);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The saved profile, as a successful sign-in stores it. */
    public static void saveLogin(JSONObject u) throws Exception {
        prefs().edit().putString("keyuserid", u.getString("id")).putString("keyfname", u.getString("fname"))
                .putString("keylname", u.getString("lname")).putString("keyemail", u.getString("email"))
                .putString("keypassword", u.getString("password1")).putString("keymobile", u.getString("mobile_no"))
                .putBoolean("keyispushena", true).putString("keyusertype", u.getString("user_type"))
                .putBoolean("keyislogin", true).commit();
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The activity a started next; it must be of the expected class. */
    public static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A Call tap without CALL_PHONE: the app asks for it and calls no one; the host allows it, and the next tap's call is returned. */
    public static Intent callOnceAllowed(Activity a, Runnable tap) {
        tap.run();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        tap.run();
        return shadowOf(a).getNextStartedActivity();
    }

    /** MasterAct_IWK as the app opens it after the start screens (extra fromIntentMaster=home). */
    public static MasterAct_IWK startMaster() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MasterAct_IWK.class);
        i.putExtra("fromIntent", "new");
        i.putExtra("fromIntentMaster", "home");
        return Robolectric.buildActivity(MasterAct_IWK.class, i).setup().get();
    }

    /** A sale ad in Mobiles/Smartphones sent to the stand-in as the sale form sends it (setup only); returns its id. */
    public static String postAd(String uid, String title, int photos, boolean video) throws Exception {
        String b = "xXb0undaryXx";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] kv = {"user_id", uid, "title", title, "category_id", "3", "sub_category_id", "15", "description", "Fine",
                "price", "60", "country_id", "1", "ad_type", "sale", "type_of_post", "user", "flag", "free"};
        for (int i = 0; i < kv.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
                    .getBytes("UTF-8"));
        }
        for (int i = 0; i < photos + (video ? 1 : 0); i++) {
            String name = i < photos ? "photo[" + i + "]\"; filename=\"p.png" : "video_file\"; filename=\"v.mp4";
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
            body.write(java.nio.file.Files.readAllBytes(png("p" + i).toPath()));
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(API + "add_advertisement.php")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        JSONObject r = new JSONObject(read(c.getInputStream()));
        assertEquals("1", r.getString("status"));
        return r.getString("adv_id");
    }

    public static File png(String name) throws java.io.IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", f);
        return f;
    }

    public static Uri media(String path) {
        return Uri.parse("content://media/file?path=" + Uri.encode(path));
    }

    /** The host's media store: a content uri per file, its path under the DATA column; the platform asks it about a camera's file: output. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, media(arg));
            return b;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getQueryParameter("path")});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
