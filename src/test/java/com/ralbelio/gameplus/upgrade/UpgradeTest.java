/*
 * Tests the in-app upgrade as a Unity script drives it through static GApkUpdateU3dWrap calls. It
 * covers version checks, resumed download with an MD5 check, the install permission, cancelling,
 * network status, the built-in dialog and event reports. StandInServer serves files from a
 * temporary directory. A version file there gives the latest version, the APK path, size, MD5 and
 * a force flag, and game.apk holds the APK bytes. Results arrive as logged Unity messages to
 * "Updater" with a JSON code and msg, and await polls for them because the work runs on other
 * threads.
 */
package com.ralbelio.gameplus.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Supplier;

import standin.StandInServer;

/** The upgrade jobs as a Unity script drives them through GApkUpdateU3dWrap, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Name of the Unity object that every callback is sent to.
     */
    private static final String OBJ = "Updater";
    private static File root;
    private static StandInServer server;
    /**
     * 300 * 1024 = 307200 bytes, filled once from Random(7), so the data and its MD5 are the same
     * on every run.
     */
    private static final byte[] APK = new byte[300 * 1024];
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Created once per class and shared by every test; setUp rewrites version.json before each
        // test.
        root = Files.createTempDirectory("upgrade").toFile();
        new Random(7).nextBytes(APK);
        Files.write(new File(root, "game.apk").toPath(), APK);
        server = new StandInServer(root);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        // Reports go to the stand-in only; a new EventSubmit makes the next report read this URL.
        GApkUpdateU3dWrap.SetDataSubmitUrl(server.url("/submit"));
        new EventSubmit();
        // Each test starts with an empty area config, game id 791, channel 12, and version 1.1
        // offered with the APK's true MD5 and not forced.
        GApkUpdateU3dWrap.SetVerCtrlUrl(server.url("/version.json"));
        GApkUpdateU3dWrap.InitUpdateConfig("{}");
        GApkUpdateU3dWrap.SetGameId("791");
        GApkUpdateU3dWrap.SetChannelId("12");
        answer("version.json", "1.1", md5(APK), false);
    }

    @Test
    public void settingsPickTheAreaServerAndBadConfigThrows() throws Exception {
        // The area config maps area ids to version URLs. Area "2" reads area2.json, where the
        // forced 2.0 gives code 2. The installed version is 1.0, as the apkcversion in the report
        // test shows.
        answer("area2.json", "2.0", md5(APK), true);
        GApkUpdateU3dWrap.InitUpdateConfig("{\"2\":\"" + server.url("/area2.json") + "\"}");
        GApkUpdateU3dWrap.CheckForUpdates(OBJ, 5000, "2");
        assertEquals("{\"code\":2,\"msg\":\"2.0\"}", await("onUpgradeInfoResult"));

        try {
            // Malformed config reaches the caller as a JSONException.
            GApkUpdateU3dWrap.InitUpdateConfig("{\"2\":");
            fail("bad config accepted");
        } catch (org.json.JSONException expected) {
        }
        // Logs are cleared so that await finds this check's answer, not the earlier one. Area "3"
        // has no entry, so it uses version.json, and the optional 1.1 gives code 1.
        ShadowLog.clear();
        GApkUpdateU3dWrap.CheckForUpdates(OBJ, 5000, "3");
        assertEquals("{\"code\":1,\"msg\":\"1.1\"}", await("onUpgradeInfoResult"));
    }

    @Test
    public void checkAnswersSameVersionBadAnswerAndUnreachableServer() throws Exception {
        // 1.0 equals the installed version, so the answer is code 0 with msg 1.0.
        answer("version.json", "1.0", null, false);
        GApkUpdateU3dWrap.InitUpgradeAsync(OBJ);
        assertEquals("{\"code\":0,\"msg\":\"1.0\"}", await("onUpgradeInfoResult"));

        // A version file with only a version field makes the check answer with code -4.
        Files.writeString(new File(root, "version.json").toPath(), "{\"version\":\"1.2\"}");
        ShadowLog.clear();
        GApkUpdateU3dWrap.InitUpgradeAsync(OBJ, 5000, "");
        assertTrue(await("onUpgradeInfoResult").startsWith("{\"code\":-4,"));

        // Opening and then closing a server socket leaves a port with no listener, and a check
        // against it answers with code -2.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        GApkUpdateU3dWrap.SetVerCtrlUrl("http://127.0.0.1:" + port + "/version.json");
        ShadowLog.clear();
        GApkUpdateU3dWrap.InitUpgradeAsync(OBJ, 5000, "");
        assertTrue(await("onUpgradeInfoResult").startsWith("{\"code\":-2,"));
    }

    @Test
    public void initUpgradeReturnsTheCode() {
        // InitUpgrade returns its code directly: 1.1 against the installed 1.0 gives
        // UPGRADE_OPTIONAL.
        assertEquals(UpgradeUtility.UPGRADE_OPTIONAL, GApkUpdateU3dWrap.InitUpgrade());
    }

    @Test
    public void startUpdateResumesChecksMd5AndInstalls() throws Exception {
        // A partial download of the first 100000 bytes is placed in the updater's folder, named
        // after the expected MD5, so StartUpdate resumes it.
        File apk = new File(activity.getExternalFilesDir(null), "GAPKUpdateService/" + md5(APK) + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), Arrays.copyOf(APK, 100000));
        assertEquals(UpgradeUtility.UPGRADE_OPTIONAL, GApkUpdateU3dWrap.InitUpgradeEx(12, ""));
        GApkUpdateU3dWrap.StartUpdate(OBJ);

        // The finished file passes the MD5 check with code 1. Progress reaches 307200 of 307200,
        // and some change event lies past the 100000 bytes already on disk.
        assertEquals("{\"code\":1,\"msg\":\"\"}", await("onMD5CheckFinish"));
        assertEquals("{\"code\":1,\"msg\":\"\"}", await("onDownloadFinish"));
        assertTrue(unity().contains(OBJ + ".onDownloadStart("));
        assertTrue(unity().contains("\"progress\":" + APK.length + ",\"total\":" + APK.length));
        assertTrue(new JSONObject(await("onDownloadChange")).getJSONObject("data").getLong("progress") > 100000);
        // The resumed file must equal the served APK byte for byte.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

        // Without the unknown-sources permission the install asks for it; declined, it does not ask again;
        // granted (the settings screen answers RESULT_CANCELED all the same), it opens the installer.
        Intent ask = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // After the decline, the install does not ask for the permission a second time.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // The installer intent points at the APK through the app's update file provider, using the
        // package-archive MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.shengqugames.yumeirocast.update.fileprovider", install.getData().getAuthority());

        // A wrong MD5 in the version file makes the file named after it fail the check. The file
        // is deleted and reported through onResetDownload, and the MD5 result has code 0.
        String wrong = "0123456789abcdef0123456789abcdef";
        answer("version.json", "1.2", wrong, false);
        assertEquals(UpgradeUtility.UPGRADE_OPTIONAL, GApkUpdateU3dWrap.InitUpgradeEx(12));
        ShadowLog.clear();
        GApkUpdateU3dWrap.StartUpdate(OBJ);
        assertTrue(await("onResetDownload").contains("file deleted"));
        assertTrue(await("onMD5CheckFinish").startsWith("{\"code\":0,"));
        assertFalse(new File(apk.getParentFile(), wrong + ".apk").exists());
    }

    @Test
    public void stopUpdateCancelsTheDownload() throws Exception {
        // A server that takes the request and never answers keeps the download running.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The APK URL points at the silent socket, so the download starts and then hangs.
            // StopUpdate must cancel it and report onDownloadCancel with code 0.
            Files.writeString(new File(root, "version.json").toPath(), "{\"version\":\"1.1\",\"url\":\"http://127.0.0.1:"
                    + silent.getLocalPort() + "/game.apk\",\"size\":" + APK.length + ",\"md5\":\"" + md5(APK) + "\"}");
            assertEquals(UpgradeUtility.UPGRADE_OPTIONAL, GApkUpdateU3dWrap.InitUpgradeEx(12));
            GApkUpdateU3dWrap.StartUpdate(OBJ);
            await("onDownloadStart");
            GApkUpdateU3dWrap.StopUpdate();
            assertEquals("{\"code\":0,\"msg\":\"\"}", await("onDownloadCancel"));
        }
    }

    @Test
    public void networkStatusAndNoNetworkErrors() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // checkNetworkStatus gives 1 for Wi-Fi. CheckNetWorkStatus gives 2 for mobile on LTE and 0
        // with no active network.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(1, GApkUpdateU3dWrap.checkNetworkStatus());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(2, GApkUpdateU3dWrap.CheckNetWorkStatus());

        // The check is made while the network is up. Once it is gone, StartUpdate reports onError
        // with "no network", and a new InitUpgrade returns ERR_NO_NETWORK.
        assertEquals(UpgradeUtility.UPGRADE_OPTIONAL, GApkUpdateU3dWrap.InitUpgrade());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, GApkUpdateU3dWrap.CheckNetWorkStatus());
        GApkUpdateU3dWrap.StartUpdate(OBJ);
        assertEquals("{\"code\":0,\"msg\":\"no network\"}", await("onError"));
        assertEquals(UpgradeUtility.ERR_NO_NETWORK, GApkUpdateU3dWrap.InitUpgrade());
    }

    @Test
    public void updateWithUiShowsItsDialogThenDownloads() {
        // Each entry of the JSON array becomes one line of the message. With a second argument of
        // 0 the negative button stays visible; with 1 it is hidden and the dialog cannot be
        // cancelled.
        GApkUpdateU3dWrap.UpdateWithUI("[\"New stage\",\"Bug fixes\"]", 0);
        // Waits for the showing alert whose title is the fixed text followed by the offered
        // version, 1.1.
        AlertDialog dialog = waitFor(() -> dialogTitled("发现新版本 1.1"));
        assertEquals("New stage\nBug fixes", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();

        GApkUpdateU3dWrap.UpdateWithUI("[\"New stage\"]", 1);
        AlertDialog forced = waitFor(() -> dialogTitled("发现新版本 1.1"));
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        // Accepting starts the download under a ProgressDialog, which must be closed once the
        // install permission screen is requested.
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eventReportReachesTheSubmitUrl() throws Exception {
        // The missing file gets a 404 from the server, so the check answers with code -3 and posts
        // a report to the submit URL.
        GApkUpdateU3dWrap.SetVerCtrlUrl(server.url("/missing.json"));
        GApkUpdateU3dWrap.CheckForUpdates(OBJ, 5000, "");
        assertTrue(await("onUpgradeInfoResult").startsWith("{\"code\":-3,"));
        // Each recorded post is the path, a space, then the body. "/submit " is 8 characters long,
        // so the JSON starts right after it.
        String post = waitFor(() -> server.posts().stream().filter(p -> p.contains("12990203")).findFirst().orElse(null));
        assertTrue(post.startsWith("/submit "));
        // The report carries the game and channel ids from setUp, the package name, the installed
        // version 1.0, the server's address, and the HTTP status with its message.
        JSONObject event = new JSONObject(post.substring(8));
        assertEquals("000000000000000-0000000000000000", event.getString("uuid"));
        assertEquals("791", event.getString("projectid"));
        assertEquals("12", event.getString("channelid"));
        assertEquals("com.shengqugames.yumeirocast", event.getString("packagename"));
        assertEquals("1.0", event.getString("apkcversion"));
        assertEquals("127.0.0.1", event.getString("serverip"));
        assertEquals("404", event.getString("httpresponse"));
        assertEquals("version server answered HTTP 404", event.getString("msg"));
    }

    /**
     * Writes a version file whose APK URL is a path on the same server. A null md5 leaves the key
     * out, because JSONObject.put removes a key when given null.
     */
    private static void answer(String name, String version, String md5, boolean force) throws Exception {
        Files.writeString(new File(root, name).toPath(), new JSONObject().put("version", version).put("url", "/game.apk")
                .put("size", APK.length).put("md5", md5).put("force", force).toString());
    }

    private static String md5(byte[] data) throws Exception {
        // Hex MD5 padded to 32 digits, since BigInteger drops leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Returns null until the latest alert is showing with exactly this title, which lets waitFor
     * poll it.
     */
    private static AlertDialog dialogTitled(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }

    /**
     * All Unity log messages joined with newlines, for substring checks.
     */
    private static String unity() {
        StringBuilder all = new StringBuilder();
        ShadowLog.getLogsForTag("Unity").forEach(log -> all.append(log.msg).append('\n'));
        return all.toString();
    }

    /** The argument of the first message to the Unity object's method, waiting for it (bounded). */
    private static String await(String method) {
        // Returns the argument of the first matching call, for example {"code":1,"msg":""}. Logs
        // stay until cleared, so tests clear them before awaiting the same method a second time.
        String call = "UnitySendMessage " + OBJ + "." + method + "(";
        return waitFor(() -> ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.startsWith(call))
                .map(log -> log.msg.substring(call.length(), log.msg.length() - 1)).findFirst().orElse(null));
    }

    /** Runs the main looper until the value is there (at most 10 s): the work runs on other threads. */
    private static <T> T waitFor(Supplier<T> value) {
        // The main looper is drained on every pass so that callbacks posted from worker threads
        // run before the check. A null result means the value is not there yet.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
