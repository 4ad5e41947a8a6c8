/*
 * Trampoline activity opened when a push is clicked. It reads the "_platform", "_to", "_pushid"
 * and "_type" extras and reports a click (code 2) whenever a push id is present. It then either
 * forwards the same intent, retargeted at the "_to" component, or falls back to the app's launch
 * activity. Before forwarding, it removes its own routing extras and converts string extras to
 * typed values as listed in "_fixmap". A missing intent or any exception sends the user to the
 * home page and reports code -2.
 */
package com.base.push.sdk.push.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.base.push.internal.core.PushReporter;
import com.base.push.sdk.utils.PushLogger;

/************************************
 * 推送点击后的界面拉起
 *
 * _type值为launcher 时直接拉起首界面；
 * 有_pushid 时上报点击状态；
 *
 ******************************************/
public class IntentActivity extends Activity {

    /**
     * 拉起应用首界面
     */
    private void launchHomePage() {
        //结束当前页
        this.finish();
        //启动app 首页
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The launch intent comes from this app's own package, so "home" is whatever activity the
        // app declares as its launcher.
        startActivity(launchIntent);
        PushLogger.log("跳转到首页");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pushId and platform live outside the try so the catch block can still include them in
        // its report.
        String pushId = "";
        super.onCreate(savedInstanceState);
        String platform = "";
        try {
            //获取intent 对象
            Intent intent = getIntent();
            if (intent == null) {
                //非正常跳转可能存在风险，简单上报一下
                PushReporter.getInstance().reportClick(this, -2, "", null, "", 1);
                launchHomePage();
                return;
            }
            PushLogger.log("IntentActivity toUri:" + intent.toUri(0));
            platform = intent.getStringExtra("_platform");
            String target = intent.getStringExtra("_to");
            pushId = intent.getStringExtra("_pushid");
            PushLogger.log("_to:" + target);
            PushLogger.log("pushid:" + pushId);
            // The click is reported before routing, so a "launcher" type still records it.
            if (!TextUtils.isEmpty(pushId)) {
                PushReporter.getInstance().reportClick(this, 2, pushId, null, platform, 1);
            }
            String type = intent.getStringExtra("_type");
            // A "_type" of "launcher" (any case) goes home even when "_to" is set.
            if (!"launcher".equalsIgnoreCase(type)) {
                if (!TextUtils.isEmpty(target)) {
                    //判断是否是包含包名
                    if (target.contains("/")) {
                        String[] componentParts = target.split("/");
                        int len = componentParts.length;
                        if (len > 1) {
                            intent.setClassName(componentParts[0], componentParts[len - 1]);
                        } else {
                            intent.setClassName(this, componentParts[0]);
                        }
                    } else { //没有指名包名获取包名
                        // Without a slash, the class is resolved inside this app's package.
                        intent.setClassName(this, target);
                    }
                    try {
                        // Only the routing extras are removed; "_pushid", "_platform" and any
                        // other extras reach the target.
                        intent.removeExtra("_to");
                        intent.removeExtra("_type");
                    } catch (Exception e) {
                    }
                    String fixMap = intent.getStringExtra("_fixmap");
                    if (!TextUtils.isEmpty(fixMap)) {
                        applyFixMap(fixMap, intent);
                    }
                    PushLogger.log("IntentActivity toUri2 :" + intent.toUri(0));
                    //结束当前页
                    this.finish();
                    // The original intent is reused, so its action, data and remaining extras are
                    // delivered to the target component.
                    startActivity(intent);
                    return;
                }
                //非正常跳转可能存在风险，简单上报一下
                if ("intent".equalsIgnoreCase(type)) {
                    PushReporter.getInstance().reportClick(this, -2, pushId, null, platform, 1);
                }
            }
            launchHomePage();
        } catch (Exception e) {
            e.printStackTrace();
            PushLogger.log("chatch exception");
            // Home is launched first, then the failure is reported with whatever ids were read
            // before the exception.
            launchHomePage();
            //非正常跳转可能存在风险，简单上报一下
            PushReporter.getInstance().reportClick(this, -2, pushId, null, platform, 1);
        }
    }

    /**
     * "_fixmap" is a comma-separated list of key=code pairs. For example, "age=i,vip=b" turns the
     * string extra age="30" into the int 30 and vip="true" into true. A missing "vip" becomes
     * false, because parseBoolean(null) is false. Unknown codes, pairs without "=", and values
     * that fail to parse leave the extra unchanged.
     */
    private void applyFixMap(String fixMap, Intent intent) {
        PushLogger.log("fixmap:" + fixMap);
        String pairs[] = fixMap.split(",");
        int len = pairs.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String item = pairs[i];
                String itemPair[] = item.split("=");
                if (itemPair.length > 1) {
                    String key = itemPair[0];
                    String typeCode = itemPair[1];
                    String rawValue = intent.getStringExtra(key);
                    try {
                        switch (typeCode) {
                            case "i":
                                intent.putExtra(key, Integer.parseInt(rawValue));
                                break;
                            case "b":
                                intent.putExtra(key, Boolean.parseBoolean(rawValue));
                                break;
                            case "f":
                                intent.putExtra(key, Float.parseFloat(rawValue));
                                break;
                            case "d":
                                intent.putExtra(key, Double.parseDouble(rawValue));
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // "_fixmap" is removed even when no conversion succeeded, so the target never sees it.
        intent.removeExtra("_fixmap");
    }
}
