/*
 * Tests how OperateActionImpl.handleProtocol turns a parsed action model into intents or toasts.
 * Before each test the cloud flag and intentUnsupported are reset, and API calls are routed to a
 * local SdkServer. The cases cover outer links, app launches that fall back to a toast or to a box
 * action, and the version rules used to judge the installed vending app. The started intents are
 * read from the activity's shadow.
 */
package com.mivaria.operate.impl.vending.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.mivaria.operate.Await;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.SdkServer;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperateActionImplTest {

    SdkServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        AlContext.init(new AlContext.Options(RuntimeEnvironment.getApplication()));
        activity = Robolectric.setupActivity(Activity.class);
        AlContext.withProperty(new AlContext.PropertyContainer() {
            public String deviceId() {
                return "d";
            }

            public Activity gameActivity() {
                return activity;
            }
        });
        // Every test starts on a non-cloud device; the outer-link test switches the flag on and
        // off itself.
        ImplOpeProvider.instance().deviceModel().cloud = false;
        // A static flag, reset here because the app test expects it to become true.
        OperateActionImpl.intentUnsupported = false;
        server = new SdkServer().start();
        ApiProvider.init();
        DomainRecovery.serve(server.url(), new String[][]{{"mapi.api-main.example"}});
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Signs out with an all-null user so that a sign-in made in one test does not carry over.
        OperateProvider.getInstance().getUserCenter().login(new OperateProvider.User(null, null, null, null, null));
    }

    static OperateActionImpl.ProtocolSupportModel model(String json) throws Exception {
        OperateActionImpl.ProtocolSupportModel model = new OperateActionImpl.ProtocolSupportModel();
        model.parse(new JSONObject(json));
        return model;
    }

    /**
     * Idles the main looper before reading, and returns null when nothing was started.
     */
    Intent handle(String json) throws Exception {
        OperateActionImpl.handleProtocol(activity, model(json));
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void outerLinkViewsTheUrlOrGoesToTheVendingAppOnACloudDevice() throws Exception {
        // org.json accepts the single-quoted, unquoted-key JSON used throughout.
        String link = "{action_type:'outer_link',action_args:{url:'https://example.com/p'}}";
        Intent view = handle(link);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/p", view.getDataString());

        // An empty url shows a toast instead of starting anything.
        handle("{action_type:'outer_link',action_args:{url:''}}");
        assertEquals("The link is empty.", ShadowToast.getTextOfLatestToast());

        // On a cloud device the link goes to the vending package as router sdk/external_action,
        // with the url under params.uri.
        ImplOpeProvider.instance().deviceModel().cloud = true;
        Intent call = handle(link);
        assertEquals("com.ssbq.vending", call.getPackage());
        JSONObject data = new JSONObject(call.getStringExtra("data"));
        assertEquals("sdk/external_action", data.getString("router"));
        assertEquals("https://example.com/p", data.getJSONObject("params").getString("uri"));

        ImplOpeProvider.instance().deviceModel().cloud = false;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(handle("{action_type:'outer_link',action_args:{url:'noapp://x'}}"));
    }

    @Test
    public void appFallsBackUntilAnActivityHandlesTheIntent() throws Exception {
        OperateProvider.getInstance().getUserCenter().login(new OperateProvider.User("u1", "t", "n", "a", "https://img.example/u1.png"));
        // Launches com.example.OPEN in com.example.game, falling back to a toast.
        String app = "{action_type:'app',action_args:{action:'com.example.OPEN',package:'com.example.game',extra:{data:{}}},"
                + "fallback_type:'toast',fallback_args:{prompt:'fallback'}}";
        OperateActionImpl.handleProtocol(activity, model(app));
        // No activity resolves the action, so the fallback toast appears and intentUnsupported is
        // set; Await covers the off-thread work.
        Await.until(() -> "fallback".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(OperateActionImpl.intentUnsupported);

        // With the package removed and only com.example.other handling the action, the fallback
        // toast still shows and nothing starts.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "Open";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.example.OPEN"), other);
        OperateActionImpl.handleProtocol(activity, model(app.replace("package:'com.example.game',", "")
                .replace("prompt:'fallback'", "prompt:'no vending app'")));
        Await.until(() -> "no vending app".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A box fallback makes exactly two /sdk/platformCode requests.
        long fetched = codeFetches();
        OperateActionImpl.handleProtocol(activity, model(app.replace("fallback_type:'toast',fallback_args:{prompt:'fallback'}",
                "fallback_type:'box',fallback_args:{action:'com.example.BOX',extra:{}}")));
        Await.until(() -> codeFetches() == fetched + 2);
        int[] runs = {0};
        // Twenty more idle rounds of about 10 ms each (about 200 ms) show that no third request
        // follows; the array lets the lambda count.
        Await.until(() -> ++runs[0] > 20);
        assertEquals(fetched + 2, codeFetches());

        // Once the action resolves in com.example.game, the launch starts with uid, user_icon and
        // a data extra whose user_info carries a_code.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = "Open";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.example.OPEN").setPackage("com.example.game"), info);
        OperateActionImpl.handleProtocol(activity, model(app));
        Intent[] started = new Intent[1];
        // The lambda stores the intent in the one-slot array so that it can be read after the
        // wait.
        Await.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("u1", started[0].getStringExtra("uid"));
        assertEquals("https://img.example/u1.png", started[0].getStringExtra("user_icon"));
        JSONObject user = new JSONObject(started[0].getStringExtra("data")).getJSONObject("user_info");
        assertEquals("PC-20240601-0001", user.getString("a_code"));
    }

    long codeFetches() {
        return server.requests.stream().filter(r -> r.path.equals("/sdk/platformCode")).count();
    }

    @Test
    public void versionRules() throws Exception {
        // Parts compare as numbers (10 beats 9), missing parts count as 0 (1.2 equals 1.2.0), and
        // any version beats an empty string.
        assertEquals(1, OperateActionImpl.compareVersion("1.2.10", "1.2.9"));
        assertEquals(0, OperateActionImpl.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, OperateActionImpl.compareVersion("1.2", "1.2.1"));
        assertEquals(1, OperateActionImpl.compareVersion("1.2", ""));

        JSONObject min = new JSONObject("{min_version_name:'2.2'}");
        // With no vending app installed, the check fails.
        assertFalse(OperateActionImpl.isVendingVersionSufficient(min));
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.ssbq.vending";
        vending.versionName = "2.3-beta";
        vending.setLongVersionCode(50);
        shadowOf(activity.getPackageManager()).installPackage(vending);
        // Installed as 2.3-beta with version code 50, the app meets min_version_name 2.2 but not
        // 2.4.
        assertTrue(OperateActionImpl.isVendingVersionSufficient(min));
        assertFalse(OperateActionImpl.isVendingVersionSufficient(new JSONObject("{min_version_name:'2.4'}")));
        // min_box_version is compared with the version code 50, so 60 fails and 40 passes.
        assertFalse(OperateActionImpl.isVendingVersionSufficient(new JSONObject("{min_box_version:60}")));
        assertTrue(OperateActionImpl.isVendingVersionSufficient(new JSONObject("{min_box_version:40}")));
    }
}
