/*
 * Exercises the share SDK's vendor paths (WeChat, QQ, QZone, Weibo) and the system-share fallback
 * under Robolectric. Each test starts from reset static state, a fully set-up game activity and a
 * first getInstance bound to the application. It then fakes the vendor app's presence through the
 * shadow package manager, triggers a share, reads the intent the SDK started, and feeds back the
 * answer the vendor app would give. Every outcome is checked as one ordered list of listener
 * calls, so a missing, extra or reordered callback fails the test.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.sina.GShareSinaWBEngine;
import com.ralbelio.gshare.weixin.GShareWXCallbackActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

/** Vendor SDK sharing: WeChat, QQ, QZone and Weibo, the answers of their apps, and the fallback. */
@RunWith(RobolectricTestRunner.class)
public class GShareVendorShareTest {
    /**
     * Robolectric's application; started activities and installed packages are read from and
     * written to its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One recorder serves every share in a test, so each assertion compares the whole ordered
     * history, not just the latest call.
     */
    private final GShareTestState.Calls listener = new GShareTestState.Calls();
    private DcsUnityPlayerNativeActivity game;

    @Before
    public void setUp() throws Exception {
        // Must come before getInstance, or the instance and context kept from an earlier test
        // would be reused.
        GShareTestState.reset();
        game = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        // The first getInstance binds the SDK to this context, so it has to follow the reset
        // above.
        GShareInterface.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Resetting here too keeps this class's static state out of later test classes.
        GShareTestState.reset();
    }

    @Test
    public void weChatAnswersReachTheListener() throws Exception {
        GShareInterface.setWXAppID("wx0123456789");
        // No WeChat package is installed yet, so this share fails at once with the not-installed
        // error.
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.WEIXIN_PLATFORM, text(), listener);
        assertEquals(Arrays.asList("error WEIXIN_PLATFORM 微信APP未安装。"), listener.calls);

        installWeChat();
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.WEIXIN_PLATFORM, text(), listener);
        // Runs work queued on the main looper; without it the started activity may not be recorded
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        String transaction = request.getStringExtra("_wxapi_basereq_transaction");
        // A text share's transaction starts with "text"; the answers below must echo it to be
        // matched.
        assertTrue(transaction.startsWith("text"));

        Intent first = answer(transaction, 0);
        ActivityInfo entryInfo = app.getPackageManager().resolveActivity(first, 0).activityInfo;
        // The WXEntryActivity address resolves to an alias whose target is the SDK's callback
        // activity.
        assertEquals(GShareWXCallbackActivity.class.getName(), entryInfo.targetActivity);
        ActivityController<GShareWXCallbackActivity> entry =
                Robolectric.buildActivity(GShareWXCallbackActivity.class, first).setup();
        // The callback activity finishes right after handling an answer.
        assertTrue(entry.get().isFinishing());
        entry.newIntent(answer(transaction, -2));
        // errCode 0 gave complete and -2 gave cancel; this answer carries an unknown transaction,
        // so it adds no entry.
        entry.newIntent(answer("other" + transaction, -3));
        assertEquals(Arrays.asList("error WEIXIN_PLATFORM 微信APP未安装。", "complete WEIXIN_PLATFORM",
                "cancel WEIXIN_PLATFORM"), listener.calls);
    }

    @Test
    public void weChatImageAndThumbStayWithinTheirLimits() throws Exception {
        GShareInterface.setWXAppID("wx0123456789");
        installWeChat();
        // Random opaque pixels compress poorly, forcing the SDK to shrink both the image and the
        // thumbnail to meet the byte limits checked below.
        int[] noise = new int[1600 * 1200];
        // A fixed seed keeps the image, and so the compressed sizes, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt();
        }
        GShareVendorSDKImageMedia media = new GShareVendorSDKImageMedia();
        media.setImage(Bitmap.createBitmap(noise, 1600, 1200, Bitmap.Config.ARGB_8888));
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.WEIXIN_PLATFORM, media, listener);
        shadowOf(Looper.getMainLooper()).idle();
        WXMediaMessage sent = WXMediaMessage.Builder.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        byte[] image = ((WXImageObject) sent.mediaObject).imageData;
        // The full image must fit in 131072 bytes and the thumbnail in 16384, and both must still
        // decode.
        assertTrue(image.length + " bytes", image.length <= 131072);
        assertTrue(sent.thumbData.length + " bytes", sent.thumbData.length <= 16384);
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
        assertNotNull(BitmapFactory.decodeByteArray(sent.thumbData, 0, sent.thumbData.length));
    }

    @Test
    public void qqAndQZoneAnswersThroughTheGameActivity() throws Exception {
        GShareInterface.setQQAppID("1101234567");
        // QQ is not installed yet, giving the first not-installed error.
        game.DoGShare(game, GSharePlatformType.QQ_PLATFORM, web(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        install("com.tencent.mobileqq");
        game.DoGShare(game, GSharePlatformType.QQ_PLATFORM, web(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toQQ = shadowOf(game).getNextStartedActivityForResult();
        // QQ shares are started for result with request code 10103; QZone below uses 10104.
        assertEquals(10103, toQQ.requestCode);
        assertEquals("https://example.com/", toQQ.intent.getStringExtra("targetUrl"));
        // The answer reaches the listener only through the game activity's result, recorded as
        // complete.
        shadowOf(game).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));

        // Text is rejected for QZone with an unsupported-media error and starts nothing, so the
        // next started intent belongs to the web share.
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.QZONE_PLATFORM, text(), listener);
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.QZONE_PLATFORM, web(), listener);
        ShadowActivity.IntentForResult toQZone = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(10104, toQZone.requestCode);
        shadowOf(game).receiveResult(toQZone.intent, Activity.RESULT_OK, new Intent().putExtra("result", "error")
                .putExtra("errcode", -5).putExtra("errmsg", "busy").putExtra("errdetail", "later"));
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.QQ_PLATFORM, web(), listener);
        // A cancelled result with no data intent is reported as cancel.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("error QQ_PLATFORM 腾讯QQ未安装。", "complete QQ_PLATFORM",
                "error QZONE_PLATFORM 不支持的媒体类型。", "error QZONE_PLATFORM errcode=-5 errmsg=busy errdetail=later",
                "cancel QQ_PLATFORM"), listener.calls);
    }

    @Test
    public void weiboAnswersThroughTheGameActivity() throws Exception {
        GShareInterface.setSinaWBAppKey("3456789");
        GShareSinaWBEngine.setRedirctUrl("https://example.com/back");
        // Weibo is not installed yet, so this gives the not-installed error.
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.SINA_WB_PLATFORM, text(), listener);
        install("com.sina.weibo");
        // Codes 0, 1 and 2 map to complete, cancel, and an error naming the code and errstr; each
        // share uses request code 1.
        for (int code = 0; code <= 2; code++) {
            GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.SINA_WB_PLATFORM, text(), listener);
            ShadowActivity.IntentForResult toWeibo = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(1, toWeibo.requestCode);
            assertEquals("分享", toWeibo.intent.getStringExtra("_weibo_message_text"));
            // The redirect URL set above travels with every request.
            assertEquals("https://example.com/back", toWeibo.intent.getStringExtra("_weibo_redirectUrl"));
            shadowOf(game).receiveResult(toWeibo.intent, Activity.RESULT_OK,
                    new Intent().putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "denied"));
        }
        assertEquals(Arrays.asList("error SINA_WB_PLATFORM 新浪微博APP未安装。", "complete SINA_WB_PLATFORM",
                "cancel SINA_WB_PLATFORM", "error SINA_WB_PLATFORM error code is: 2 error msg is: denied"), listener.calls);
    }

    @Test
    public void withoutAppIdFallsBackToSystemShareOfTheThumb() throws Exception {
        // No QQ app ID is set after the reset, so the SDK falls back to system sharing.
        install("com.tencent.mobileqq");
        GShareInterface.doShareWithVendorSDK(game, GSharePlatformType.QQ_PLATFORM, web(), listener);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent aimed at QQ, carrying the thumbnail as an image stream
        // and the description as text; complete is reported right away.
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertEquals("image/*", send.getType());
        assertEquals("来看看", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
        assertEquals(Arrays.asList("complete QQ_PLATFORM"), listener.calls);
    }

    private static GShareTextMedia text() {
        GShareTextMedia media = new GShareTextMedia();
        media.setText("分享");
        return media;
    }

    private static GShareWebMedia web() {
        GShareWebMedia media = new GShareWebMedia();
        media.setTitle("游戏");
        media.setDescription("来看看");
        media.setWebPageUrl("https://example.com/");
        // The 64x64 thumbnail is what the fallback share sends as its image.
        media.setThumb(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        return media;
    }

    /** WeChat, signed with its certificate, is installed. */
    private void installWeChat() throws Exception {
        // Reads the certificate string held by the WeChat SDK, so the installed package passes the
        // SDK's signature check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = install("com.tencent.mm");
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        // Reinstalls the same package, now with signatures, replacing the unsigned entry install()
        // added.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * A bare package with no activities is enough for the SDK's installed checks; it is returned
     * so callers can add to it.
     */
    private PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    /** The intent WeChat sends back with its answer, addressed as the SDK addresses it. */
    private Intent answer(String transaction, int errCode) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        // errStr is ignored for codes 0 and -2 in the expected results.
        resp.errStr = "failed";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=wx0123456789";
        // The same version goes into the extras and into the call below, so the two agree.
        int sdkVersion = 0x26080000;
        // The bytes this call returns for the content, version and package become the checksum
        // extra.
        byte[] checksum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, sdkVersion, "com.tencent.mm");
        // Addressed to the app's own .wxapi.WXEntryActivity, with the token key and message extras
        // carried alongside the response bundle.
        return new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum", checksum);
    }
}
