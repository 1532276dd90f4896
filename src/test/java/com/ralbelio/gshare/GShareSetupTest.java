/*
 * Checks share set-up from two sides. The first side is the calls the game makes to set app IDs,
 * platform options and custom data fields; the second is a channel config downloaded from a local
 * server that fills in platform IDs. The first test reads IDs back from GSharePlatformConfig,
 * waits for a submit post carrying a custom field and opens the platform chooser. The second test
 * writes a config file into the served folder, sets the app's channel_id metadata and polls until
 * the asynchronous download has applied the IDs.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralbelio.gshare.GSharePlatformConfig.GShareQQPlatform;
import com.ralbelio.gshare.GSharePlatformConfig.GShareSinaWBPlatform;
import com.ralbelio.gshare.GSharePlatformConfig.GShareWeiXinPlatform;
import com.ralbelio.gshare.share_media.GShareTextMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** Share set-up as the game drives it, and the cloud channel config. */
@RunWith(RobolectricTestRunner.class)
public class GShareSetupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset runs before the server starts and again after it stops, so each test begins
        // without IDs or options left by the other.
        GShareTestState.reset();
        server = new StandInServer(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GShareTestState.reset();
    }

    @Test
    public void setupAppliesIdsOptionsAndCustomData() throws Exception {
        GShareInterface.initSubmitDataConfig("{\"url\":\"" + server.url("/submit") + "\"}");
        GShareInterface.getInstance(app);
        GShareInterface.setWXAppID("wx123");
        GShareInterface.setQQAppID("1105");
        GShareInterface.setSinaWBAppKey("wb9");
        // The empty QQ ID does not replace 1105, as the QZONE check below shows; QZONE reads the
        // same QQ platform entry that setQQAppID fills.
        GShareInterface.setQQAppID("");
        assertEquals("wx123", ((GShareWeiXinPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM)).getAppID());
        assertEquals("1105", ((GShareQQPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.QZONE_PLATFORM)).getAppID());
        assertEquals("wb9", ((GShareSinaWBPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.SINA_WB_PLATFORM)).getAppKey());

        // Registers level as an extra data field for code 20000101, so the value set next appears
        // in the post that intentToShare sends with that code.
        GShareInterface.AddCustomFieldToDataCode("20000101", "level");
        GShareInterface.setCustomDataValue("level", "12");
        GShareInterface.intentToShare("lobby");
        JSONObject data = awaitPost("20000101").getJSONObject("data");
        assertEquals("12", data.getString("level"));
        assertEquals("lobby", data.getString("scenename"));
        assertEquals("1.0", data.getString("gameversion"));

        // The chooser offers only the platforms switched on, in the fixed order.
        GShareInterface.setPlatformSupportOptions(GShareInterface.QQ_PLATFORM_SUPPORT_OPTION
                | GShareInterface.SINA_WB_PLATFORM_SUPPORT_OPTION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GShareTextMedia text = new GShareTextMedia();
        text.setText("hi");
        GShareInterface.doShareWithSystemPrimal(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, text, new GShareTestState.Calls());
        assertEquals(Arrays.asList("QQ好友", "新浪微博"), GShareTestState.items(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void channelConfigAppliesChannelThenDefaultIds() throws Exception {
        // There are two default IDs, for platform 0 (WeChat) and platform 1 (QQ), and two
        // channels. Channel 1001 lists IDs for platforms 0 and 2 (Sina Weibo), and its
        // package_name is not the app's own.
        String config = "{\"default_gshare_infos\":[{\"platform_id\":0,\"app_id\":\"wxDefault\"},"
                + "{\"platform_id\":1,\"app_id\":\"qqDefault\"}],"
                + "\"channels_gshare_infos\":["
                + "{\"channel_id\":\"2002\",\"package_name\":\"other.pkg\",\"gshare_infos\":[{\"platform_id\":0,\"app_id\":\"wxOther\"}]},"
                + "{\"channel_id\":\"1001\",\"package_name\":\"" + app.getPackageName() + ".x\",\"signature\":\"ab12\","
                + "\"gshare_infos\":[{\"platform_id\":0,\"app_id\":\"wxChannel\"},{\"platform_id\":2,\"app_id\":\"wbChannel\"}]}]}";
        // The file goes into the folder the server serves, so /share_config.json returns it.
        Files.write(new File(folder.getRoot(), "share_config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        Bundle meta = new Bundle();
        // The metadata is stored as an int, while the config gives channel_id as the string
        // "1001"; the assertions show the two still match.
        meta.putInt("channel_id", 1001);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        GShareInterface.getInstance(app);
        GShareInterface.initChannelShareEnv(app, server.url("/share_config.json"));
        // Waits on the QQ ID because the config is fetched asynchronously; channel 1001 has no QQ
        // entry, so the default fills it.
        GShareQQPlatform qq = (GShareQQPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.QQ_PLATFORM);
        long deadline = System.currentTimeMillis() + 10000;
        while (qq.getAppID() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals("qqDefault", qq.getAppID());
        // Channel entries win over defaults: WeChat gets wxChannel rather than wxDefault, and Sina
        // gets wbChannel, which has no default at all.
        assertEquals("wxChannel", ((GShareWeiXinPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM)).getAppID());
        assertEquals("wbChannel", ((GShareSinaWBPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.SINA_WB_PLATFORM)).getAppKey());
    }

    /**
     * Rescans every recorded post each 10 ms until one has the code, skipping the path before the
     * first space. After 10 seconds the error lists all posts seen.
     */
    private JSONObject awaitPost(String code) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (String post : server.posts()) {
                JSONObject body = new JSONObject(post.substring(post.indexOf(' ') + 1));
                if (code.equals(body.getString("code"))) {
                    return body;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no post of " + code + " in " + server.posts());
    }
}
