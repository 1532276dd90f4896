/*
 * Checks through Robolectric that GPushInterfaceExtend.startGPushService starts nothing for a null
 * context. It then checks that the method starts one service intent with the push action, aimed at
 * the installed package that declares the push service class. Last, it checks that nothing is
 * started once that service is reported as running.
 */
package com.belvatro.sdgpushnotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GPushInterfaceExtendTest {

    /**
     * Builds a package whose services are the given class names; each ServiceInfo carries the
     * package name and shares the package's ApplicationInfo, so it reads as a service of that
     * package.
     */
    private static PackageInfo pkg(String name, String... services) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.services = new ServiceInfo[services.length];
        for (int i = 0; i < services.length; i++) {
            info.services[i] = new ServiceInfo();
            info.services[i].name = services[i];
            info.services[i].packageName = name;
            info.services[i].applicationInfo = info.applicationInfo;
        }
        return info;
    }

    @Test
    public void startsServiceActionInPackageDeclaringGPushServiceUnlessRunning() {
        Activity activity = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        // A null context must not start any service.
        GPushInterfaceExtend.startGPushService(null);
        assertNull(app.getNextStartedService());

        // A decoy package with an unrelated service; the expected intent still names only the
        // package that declares the push service class.
        shadowOf(activity.getPackageManager()).installPackage(pkg("com.example.notes", "com.example.notes.SyncService"));
        shadowOf(activity.getPackageManager()).installPackage(pkg("com.example.push", GPushInterfaceExtend.GPUSH_SERVICE_CLASS_NAME));
        GPushInterfaceExtend.startGPushService(activity);
        Intent started = app.getNextStartedService();
        assertEquals(GPushInterfaceExtend.GPUSH_SERVICE_ACTION_NAME, started.getAction());
        assertEquals("com.example.push", started.getPackage());
        // Exactly one service is started.
        assertNull(app.getNextStartedService());

        // Reports the push service component as running, after which a second call is expected to
        // start nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.example.push", GPushInterfaceExtend.GPUSH_SERVICE_CLASS_NAME);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        GPushInterfaceExtend.startGPushService(activity);
        assertNull(app.getNextStartedService());
    }
}
