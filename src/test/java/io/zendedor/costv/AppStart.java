/*
 * Boots the app under Robolectric and prints what its startup produced, without asserting
 * anything. It prints the application class, the analytics instance and its super properties, the
 * push platforms and receiver in PushConfig, and the launcher activity with its Flutter channels.
 * It fails only if a step throws.
 */
package io.zendedor.costv;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.base.push.internal.core.model.PushConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.flutter.app.FlutterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, and prints what started:
 * mvn -q test -Dtest=AppStart. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Needs a launcher activity in the manifest; without one this is null.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume. The cast requires the
        // launcher to be a FlutterActivity.
        FlutterActivity activity = (FlutterActivity) Robolectric.buildActivity(activityClass, launcher).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("analytics: " + SensorsDataAPI.sharedInstance().getClass().getSimpleName()
                + ", super properties " + SensorsDataAPI.sharedInstance().getSuperProperties());
        System.out.println("push platforms: " + PushConfig.getInstance().getEnabledPlatforms()
                + ", receiver: " + PushConfig.getInstance().getReceiverClassName());
        System.out.println("launcher activity: " + activity.getClass().getName());
        System.out.println("Flutter channels: " + activity.getFlutterView().channels());
    }
}
