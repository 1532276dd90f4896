/*
 * Checks system sharing through Android intents, both to a named platform and through the SDK's
 * own platform dialog. Each test registers packages as needed, shares file-based media from a
 * temporary folder and reads the outcome from two places. One is the chooser the application
 * started, unwrapped to its inner send intent. The other is the listener's calls list, which holds
 * one line per outcome. Cases cover video, music and image media, the dialog's media filtering and
 * cancel row, web media, a missing app, null media and a file that fails to decode as an image.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** System sharing: to one platform, and through the platform dialog. */
@RunWith(RobolectricTestRunner.class)
public class GShareSystemShareTest {
    /**
     * The exact activity that QQ sends are addressed to; comparing whole components checks the
     * class as well as the package.
     */
    private static final ComponentName QQ = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records each outcome as event, platform name and message. The list is shared by all shares
     * within one test, so its indexes count from the start of the test.
     */
    private final GShareTestState.Calls listener = new GShareTestState.Calls();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GShareTestState.reset();
        GShareInterface.getInstance(app);
        // getInstance needs the application, and the activity is fully set up so the platform
        // dialog can be shown from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        GShareTestState.reset();
    }

    @Test
    public void videoToQQStartsChooser() throws Exception {
        install("com.tencent.mobileqq");
        File video = folder.newFile("clip.mp4");
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, media(new GShareSystemPrimalVideoMedia(), video), listener);

        // The send is wrapped in a chooser; startedShare checks the outer action and unwraps it.
        Intent send = startedShare();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(QQ, send.getComponent());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The media description travels as the send text.
        assertEquals("看我", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList("complete QQ_PLATFORM"), listener.calls);
    }

    @Test
    public void dialogFiltersByMediaSharesCancelsAndRejectsWeb() throws Exception {
        install("com.tencent.mobileqq");
        File file = folder.newFile("clip.mp4");
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, media(new GShareSystemPrimalVideoMedia(), file), listener);
        Dialog video = ShadowDialog.getLatestDialog();
        // WeChat friends is offered for video though only QQ is installed, so the rows depend on
        // the media type, not on what is installed.
        assertEquals(Arrays.asList("微信好友", "QQ好友"), GShareTestState.items(video));
        GShareTestState.tap(video, "取消");
        // Runs pending main-thread work so the dismissal from the cancel row has taken effect
        // before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isShowing());
        assertEquals(Collections.singletonList("cancel SDK_CHOOSE_PLATFORM"), listener.calls);

        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, media(new GShareSystemPrimalMusicMedia(), file), listener);
        Dialog music = ShadowDialog.getLatestDialog();
        // Music leaves only the QQ row; tapping it shares and closes the dialog without idling the
        // looper.
        assertEquals(Collections.singletonList("QQ好友"), GShareTestState.items(music));
        GShareTestState.tap(music, "QQ好友");
        assertFalse(music.isShowing());
        Intent send = startedShare();
        assertEquals(QQ, send.getComponent());
        assertEquals("audio/*", send.getType());
        assertEquals("complete QQ_PLATFORM", listener.calls.get(1));

        GShareWebMedia web = new GShareWebMedia();
        web.setWebPageUrl("https://example.com/");
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, web, listener);
        // No new dialog is shown for web media: the latest is still the music one, and the error
        // arrives as the third call.
        assertSame(music, ShadowDialog.getLatestDialog());
        assertEquals("error SDK_CHOOSE_PLATFORM 系统分享失败，系统分享不支持网页分享", listener.calls.get(2));
    }

    @Test
    public void missingAppUnsupportedMediaAndNoMediaAreErrors() throws Exception {
        GShareTextMedia text = new GShareTextMedia();
        text.setText("hi");
        // QQ is not installed yet, so this share fails on the install check.
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, text, listener);
        install("com.tencent.mm");
        // WeChat is installed, so this failure comes from the media type; the null media after it
        // fails on its own check.
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.WEIXIN_PLATFORM, media(new GShareSystemPrimalMusicMedia(), folder.newFile("a.mp3")), listener);
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.WEIXIN_PLATFORM, null, listener);
        assertEquals(Arrays.asList("error QQ_PLATFORM 腾讯QQ未安装。", "error WEIXIN_PLATFORM 微信好友不支持分享音乐",
                "error WEIXIN_PLATFORM 分享出错,因传入的Media为空."), listener.calls);
        // None of the three shares starts any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void imageThatIsNotAnImageIsAnErrorAloneAndSkippedAmongOthers() throws Exception {
        // Without this the shadow decoder accepts any bytes, so the text file would pass as an
        // image.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        install("com.tencent.mobileqq");
        File notImage = folder.newFile("notes.png");
        Files.write(notImage.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        File image = folder.newFile("shot.png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, media(new GShareSystemPrimalImageMedia(), notImage), listener);
        // A lone undecodable image starts no share and reports the invalid-media error as the only
        // call so far.
        assertNull(shadowOf(app).getNextStartedActivity());

        GShareSystemPrimalMedia both = media(new GShareSystemPrimalImageMedia(), notImage);
        both.addMediaPath(image.getPath());
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, both, listener);
        Intent send = startedShare();
        // Two paths make a multiple send even though the undecodable one is dropped, leaving one
        // stream and no second error.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(Arrays.asList("error QQ_PLATFORM 媒体资源无效。", "complete QQ_PLATFORM"), listener.calls);
    }

    /**
     * Fills the given media with one file path and a fixed description, and returns the same
     * object so more paths can be added.
     */
    private static GShareSystemPrimalMedia media(GShareSystemPrimalMedia media, File file) {
        media.setDescription("看我");
        media.addMediaPath(file.getPath());
        return media;
    }

    /**
     * Registering the package is enough for the install checks these shares make.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Takes the next activity started from the application, asserts it is a chooser and returns
     * the intent it wraps. If nothing was started, the null fails the test.
     */
    private Intent startedShare() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
