/*
 * Checks that share activity is reported as JSON posts to a configured submit URL, by pointing the
 * submit config at a local server rooted in a temporary folder and counting what arrives. The test
 * sends an intent, then a share that fails because WeChat is absent, then a share to QQ once its
 * package is installed. It then waits for six posts and compares each post's code and type, and
 * the exact set of keys under its data object.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.ralbelio.gshare.share_media.GShareTextMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GShareDataSubmitTest {
    /**
     * A fresh folder for each test backs the local server, whose posts() returns each request it
     * received.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void shareCodesReachTheServerWithTheirFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Zero is asserted as the result of applying the config, which runs before getInstance so
        // the posts counted below all go to this server's /submit path.
        assertEquals(0, GShareInterface.initSubmitDataConfig("{\"url\":\"" + server.url("/submit") + "\"}"));
        GShareInterface.getInstance(app);
        GShareInterface.setUserID("player7");
        GShareInterface.intentToShare("stageClear");

        GShareTextMedia text = new GShareTextMedia();
        text.setText("hello");
        // WeChat is not installed: the share starts and fails.
        GShareInterface.doShareWithSystemPrimal(null, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, text, null);
        // Registering a QQ package lets the QQ share pass the install check that the WeChat share
        // failed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        GShareInterface.doShareWithSystemPrimal(null, GSharePlatformType.QQ_PLATFORM, text, null);

        // The posts come in order: the first one, the intent, a start and a failure for WeChat,
        // then a start and a last post for QQ. That is why 20000102 appears twice.
        List<JSONObject> posts = awaitPosts(6);
        String[] codes = {"20000001", "20000101", "20000102", "20990102", "20000102", "20000103"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], posts.get(i).getString("code"));
            assertEquals(1, posts.get(i).getInt("type"));
        }
        // Every post carries these four data fields and later posts add to them; comparing whole
        // sets makes any extra or missing key fail.
        String common = "channelid sdk_version gameversion userid";
        assertEquals(fields(common), keys(posts.get(0)));

        JSONObject intent = posts.get(1).getJSONObject("data");
        assertEquals(fields(common + " extime scenename"), keys(posts.get(1)));
        assertEquals("stageClear", intent.getString("scenename"));
        assertEquals("player7", intent.getString("userid"));
        assertEquals("2.4.2.1", intent.getString("sdk_version"));
        // extime arrives as a string holding a number, so it is parsed before the check.
        assertTrue(Long.parseLong(intent.getString("extime")) >= 0);

        String share = common + " extime scenename sharetype";
        assertEquals(fields(share), keys(posts.get(2)));
        assertEquals("3", posts.get(2).getJSONObject("data").getString("sharetype"));
        JSONObject failed = posts.get(3).getJSONObject("data");
        assertEquals(fields(share + " msg"), keys(posts.get(3)));
        assertEquals("微信未安装。", failed.getString("msg"));
        assertEquals("3", failed.getString("sharetype"));
        // The QQ start at index 4 is checked only by its code; the last post has sharetype 4 for
        // QQ against 3 for WeChat, and no msg.
        assertEquals(fields(share), keys(posts.get(5)));
        assertEquals("4", posts.get(5).getJSONObject("data").getString("sharetype"));
        assertFalse(posts.get(5).getJSONObject("data").has("msg"));
    }

    /**
     * Polls every 20 ms for up to 15 seconds because posts arrive asynchronously, then demands
     * exactly count posts, so a missing or extra post fails. Each recorded entry is the request
     * path, a space, then the JSON body.
     */
    private List<JSONObject> awaitPosts(int count) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (server.posts().size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        List<JSONObject> posts = new ArrayList<>();
        for (String post : server.posts()) {
            assertTrue(post, post.startsWith("/submit "));
            posts.add(new JSONObject(post.substring("/submit ".length())));
        }
        assertEquals(count, posts.size());
        return posts;
    }

    /**
     * Splits on single spaces, so "a b" gives {a, b}; order is dropped.
     */
    private static Set<String> fields(String names) {
        return new HashSet<>(Arrays.asList(names.split(" ")));
    }

    /**
     * Collects only the keys of the post's data object, not its top-level code and type.
     */
    private static Set<String> keys(JSONObject post) throws Exception {
        Set<String> keys = new HashSet<>();
        for (Iterator<String> it = post.getJSONObject("data").keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
