/*
 * Application subclass for a Flutter app that sets up shared services at process start. It stores
 * itself in a static field and starts Sensors Analytics, choosing the debug or release project by
 * the debuggable flag. Push is initialised with only FCM enabled, and only in the main process. It
 * then registers on the default EventBus so that any MessageEvent with non-empty data is handed to
 * the MessageDispatcher on the main thread; it unregisters in onTerminate.
 */
package io.zendedor.costv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.base.push.internal.core.api.PushSdk;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.zendedor.costv.dispatcher.MessageDispatcher;
import io.zendedor.costv.event.MessageEvent;
import io.zendedor.costv.util.Logger;
import io.flutter.app.FlutterApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CosTvApplication extends FlutterApplication {

    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    private static CosTvApplication instance;




    /**
     * Assigned in onCreate before EventBus registration, which guarantees it is set when
     * onMessageEvent runs.
     */
    private MessageDispatcher messageDispatcher;

    public static CosTvApplication getInstance() {
        return instance;
    }

    /**
     * 检测当前app是否是debug版本，还是release版本
     */
    public static boolean isDebuggable(Context context) {
        // Defaults to false, so a failure reading the application info is treated as a release
        // build.
        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }


    /**
     * 初始化sa
     */


    private void initSensorsAnalytics() {

        String SA_SERVER_URL_DEBUG = "https://analytics.example:443/sa?project=costv_flutter_test";
        String SA_SERVER_URL_RELEASE = "https://analytics.example:443/sa?project=costv_flutter";

        try {
            // The debuggable flag selects both the project endpoint and whether SDK logging is on.
            // Auto-tracking covers only app start and end, plus crashes. Any setup failure is only
            // printed, so startup continues without analytics.
            SAConfigOptions saConfigOptions = new SAConfigOptions(isDebuggable(this) ? SA_SERVER_URL_DEBUG : SA_SERVER_URL_RELEASE);
            saConfigOptions.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START |
                    SensorsAnalyticsAutoTrackEventType.APP_END)
                    //初始化 SDK .
                    .enableLog(isDebuggable(this))
                    .enableTrackAppCrash();
            SensorsDataAPI.startWithConfigOptions(this, saConfigOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断当前进程是否为主进程
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        String packageName = this.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            // Only the process named exactly after the package counts as main; secondary processes
            // such as "package:name" return false.
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    //初始化push 渠道
    private void initPush() {
        // Application.onCreate runs in every process of the app, so this guard keeps push setup
        // from repeating outside the main process.
        if (!isMainProcess()) {
            return;
        }
        // Debug mode, keep-alive and the receiver class are all set before PushSdk.init.
        PushSdk.setDebugMode(false);
        PushSdk.setKeepAlive(true);  //开启push保活
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android 8.0 以上指定接收推送的 receiver
            PushSdk.setReceiverClassName("io.zendedor.costv.receiver.PushSdkReceiver");
        }
        // The FCM registration id is logged before init runs.
        Logger.d("CosTvApplication", "regId：" + PushSdk.getRegId(getApplicationContext(), PushSdk.Platform.FCM));
        Map<PushSdk.Platform, PushSdk.Status> channelMap = new HashMap<PushSdk.Platform, PushSdk.Status>();
        //开启fcm 渠道
        channelMap.put(PushSdk.Platform.FCM, PushSdk.Status.ON);
        //初始化push渠道
        PushSdk.init(this, channelMap, PushSdk.Region.OVERSEAS);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before analytics and push init, so code reached from them can
        // already use getInstance.
        instance = this;
        initSensorsAnalytics();
        initPush();
        messageDispatcher = MessageDispatcher.getInstance();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

    }


    /**
     * ThreadMode.MAIN delivers events on the main thread regardless of which thread posted them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Null events and events with empty data are ignored.
        if(event!=null){
            String data = event.getData();
            if(!TextUtils.isEmpty(data)){
                messageDispatcher.dispatch(this,data);
            }
        }

    }



    @Override
    public void onTerminate() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onTerminate();
    }
}
