/*
 * Drives screen recording end to end against a game activity under Robolectric, with a back camera
 * registered in the shadow camera, its high-quality recording profile and an in-process
 * RecordService binding. One test walks the permission prompt, the capture-consent screen, start,
 * stop, start-as-stop and stop-and-share. Every listener callback is recorded as a string in calls
 * so their order and count can be asserted. Consent is answered by delivering a result to the
 * activity for the request it started, and a granted capture is an intent carrying a proxy
 * media-projection token.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.record.RecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Screen recording from the game: permissions, capture consent, start, stop, and sharing the video. */
@RunWith(RobolectricTestRunner.class)
public class GShareRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in arrival order; indexes 0 to 7 are checked across the test.
     */
    private final List<String> calls = new ArrayList<>();
    private final GShareRecordListener recordListener = new GShareRecordListener() {
        public void onStartRecordSuccess() { calls.add("started"); }
        public void onEndRecordSuccess(String path) { calls.add("ended " + path); }
        public void onStartRecordFailed(String msg) { calls.add("start failed " + msg); }
        public void onEndRecordFailed(String msg) { calls.add("end failed " + msg); }
    };
    private DcsUnityPlayerNativeActivity game;

    /**
     * Runs on both sides of the test, so neither this test nor a later one starts from state the
     * other left behind.
     */
    @Before
    @After
    public void reset() throws Exception {
        GShareTestState.reset();
    }

    @Test
    public void recordsAfterPermissionsAndConsentThenStopsAndShares() throws Exception {
        // the device: a back camera with its high-quality profile, and Android binding RecordService
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 44100, 2));
        // Binding RecordService then hands back the binder of a service instance set up here, so
        // recording runs in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                Robolectric.setupService(RecordService.class).onBind(null));
        game = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        GShareInterface.getInstance(app);
        GShareInterface.initRecordService(game);
        // Lets queued main-thread work from the binding finish before the status is read; 0 is the
        // status when not recording and 1, below, while recording.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, GShareInterface.getRecordStatus());

        // both permissions asked at once; storage refused, then both granted but capture refused
        GShareInterface.startRecord(recordListener);
        ShadowActivity.PermissionsRequest ask = shadowOf(game).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(ask.requestedPermissions));
        // Results -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED: the first answer refuses
        // storage and yields the storage failure, the second grants both and leads to the consent
        // screen.
        game.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1, 0});
        game.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        answerConsent(Activity.RESULT_CANCELED, null);

        // permissions held: consent given, recording runs; an unrelated result does not touch it
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        GShareInterface.startRecord(recordListener);
        answerConsent(Activity.RESULT_OK, projection());
        assertEquals(1, GShareInterface.getRecordStatus());
        GShareInterface.onActivityResult(10103, Activity.RESULT_OK, null);
        String path = GShareInterface.getRecordFilePath();
        assertTrue(path, path.endsWith(".mp4"));
        GShareInterface.stopRecord();
        assertEquals(0, GShareInterface.getRecordStatus());
        // One failure for each refused step, then one start, then one end whose path matches the
        // path read while recording.
        assertEquals(Arrays.asList("start failed 存储权限请求失败，录屏结束", "start failed 录屏权限请求失败，录屏结束",
                "started", "ended " + path), calls);

        // starting while a recording runs stops it, as stopRecord does
        GShareInterface.startRecord(recordListener);
        answerConsent(Activity.RESULT_OK, projection());
        // calls holds started at index 4; this second start ends the recording instead, adding the
        // end callback at index 5.
        GShareInterface.startRecord(recordListener);
        assertEquals(0, GShareInterface.getRecordStatus());
        assertEquals("ended " + GShareInterface.getRecordFilePath(), calls.get(5));

        // record again, stop and share the video to QQ through the platform dialog
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        GShareInterface.startRecord(recordListener);
        answerConsent(Activity.RESULT_OK, projection());
        // Creates the file that stopRecordAndShare shares, since nothing in this test writes the
        // video.
        new File(GShareInterface.getRecordFilePath()).createNewFile(); // what the device's recorder writes
        GShareTestState.Calls shares = new GShareTestState.Calls();
        GShareInterface.stopRecordAndShare(game, shares);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For a video the dialog lists WeChat friends and QQ friends; tap picks a row by its
        // label.
        assertEquals(Arrays.asList("微信好友", "QQ好友"), GShareTestState.items(dialog));
        GShareTestState.tap(dialog, "QQ好友");
        // The share starts a chooser whose EXTRA_INTENT is the send intent aimed at the QQ
        // package.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertEquals("video/*", send.getType());
        assertEquals(Arrays.asList("complete QQ_PLATFORM"), shares.calls);
        // The stop ran as part of the share: index 6 is the third start and index 7 its end.
        assertTrue(calls.get(7).startsWith("ended "));
    }

    /** The system's screen-capture consent screen answers. */
    private void answerConsent(int resultCode, Intent data) {
        // Takes the next activity the game started for a result, checks it used the consent
        // request code, and delivers the answer back to the game as that activity's result.
        ShadowActivity.IntentForResult consent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(0x1c21, consent.requestCode);
        shadowOf(game).receiveResult(consent.intent, resultCode, data);
    }

    /** A granted capture: the token of a media projection, as the system hands it out. */
    private static Intent projection() {
        Binder token = new Binder();
        // The proxy answers IMediaProjection calls without a system service, and attachInterface
        // makes a local-interface lookup on the token return the proxy itself.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> answer(m, token));
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // This is the extra key from which the system's projection manager reads the token.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * asBinder returns the token, boolean methods return true, int methods return 0, and all other
     * methods return null, which also suits void methods.
     */
    private static Object answer(Method m, Binder token) {
        Class<?> type = m.getReturnType();
        return m.getName().equals("asBinder") ? token : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
    }
}
