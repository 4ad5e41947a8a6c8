/*
 * Handles incoming FCM messages, but only when "fcm" is among the enabled push platforms; the
 * other callbacks only log. It first turns the data map into a message string. Messages that carry
 * a notification block go straight to the notification dispatcher. All other messages have their
 * "_head" entry parsed into a PushMessage and are reported as received. After that they are either
 * dropped (pass-through or empty), cached (when the parsed message has a cache key), or dispatched
 * as custom data messages. The same PushData object collects the remote message, text, platform
 * and parsed message before dispatch.
 */
package com.base.push.brand.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.base.push.internal.core.MessageCache;
import com.base.push.internal.core.PushReporter;
import com.base.push.internal.core.api.NotificationDispatcher;
import com.base.push.internal.core.api.PushData;
import com.base.push.internal.core.model.PushConfig;
import com.base.push.internal.core.model.PushMessage;
import com.base.push.internal.core.model.PushMessageParser;
import com.base.push.sdk.utils.PushLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/********************
 * fcm推送服务
 *
 *******************/
public class FCMMessagingService extends FirebaseMessagingService {
    /**
     * The service itself serves as the context for dispatching, reporting and caching calls.
     */
    Context context = this;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        PushLogger.log("========FCMMessagingService  onDeletedMessages =====");
    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
        PushLogger.log("========FCMMessagingService  onMessageSent =====");
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        super.onSendError(messageId, exception);
        PushLogger.log("========FCMMessagingService  onSendError =====");

    }

    /**
     * 接收消息
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //判断当前push渠道是否是fcm 渠道 ，非fcm渠道不做任何处理
        if (PushConfig.getInstance().getEnabledPlatforms().contains("fcm")) {
            super.onMessageReceived(remoteMessage);
            String jsonStr = null;
            String msg = null;
            //判断data节点是否有数据
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                Map<String, String> dataMap = remoteMessage.getData();
                // "_msg" wins over "msg": if both keys exist, the "msg" value is ignored.
                boolean hasMsgTag = dataMap.containsKey("_msg");
                msg = hasMsgTag ? dataMap.get("_msg") : dataMap.get("msg");
                jsonStr = dataMap.get("_head");
                // When neither key exists, every entry except "_head" is packed into a JSON
                // object. For example, {a=1, _head=h} gives msg {"a":"1"} and jsonStr "h".
                if (!hasMsgTag && !dataMap.containsKey("msg")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        Set<Map.Entry<String, String>> sets = dataMap.entrySet();
                        for (Map.Entry<String, String> entry : sets) {
                            String key = entry.getKey();
                            if (!"_head".equals(key)) {
                                jsonObject.put(key, entry.getValue());
                            }
                            // This logs every entry, including "_head", even though "_head" is
                            // left out of the JSON.
                            PushLogger.log("key:" + key + "  value:" + entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If no entries were copied (for example, the data held only "_head"), msg
                    // becomes "" rather than "{}".
                    msg = jsonObject.length() == 0 ? "" : jsonObject.toString();
                }
            }
            //创建pushData对象 ，保存待处理的push 数据
            PushData pushData = new PushData();
            // The remote message is attached up front so the notification path also carries it.
            pushData.setRemoteMessage(remoteMessage);
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) { //通知栏推送
                PushLogger.log("====通知栏数据==");
                PushLogger.log("getBody:" + notification.getBody());
                PushLogger.log("getBodyLocalizationKey:" + notification.getBodyLocalizationKey());
                PushLogger.log("getClickAction:" + notification.getClickAction());
                PushLogger.log("getTitle:" + notification.getTitle());
                PushLogger.log("getTitleLocalizationKey:" + notification.getTitleLocalizationKey());
                // msg is still null here when the data map was empty, and it is passed on as is.
                NotificationDispatcher.getInstance().dispatchNotification(context, msg, null, pushData, "fcm");
            } else {    //自定义push
                PushMessage pushMsg = null;
                try {
                    //json数据解析
                    PushMessageParser jsonParser = new PushMessageParser();
                    // jsonStr is null when there is no "_head" entry. If parsing or reporting
                    // throws, the catch below lets processing continue with pushMsg as it stood.
                    jsonParser.parse(jsonStr); //json解析
                    pushMsg = jsonParser.getPushMessage();
                    if (pushMsg != null) {
                        // Pass-through messages are reported with code -1 and stop here, so they
                        // are neither cached nor dispatched. Other parsed messages are reported
                        // with code 1.
                        if (jsonParser.isPassThrough()) {
                            //上报透传消息
                            PushReporter.getInstance().reportReceived(this.context, -1, pushMsg.getPushId(), pushMsg.getTrackInfo(), remoteMessage.getMessageId(), 0);
                            return;
                        } else {
                            //上报消息接收
                            PushReporter.getInstance().reportReceived(this.context, 1, pushMsg.getPushId(), pushMsg.getTrackInfo(), remoteMessage.getMessageId(), 0);
                        }
                    }
                    // An empty message ends processing after reporting. This check lives inside
                    // the try, so an earlier exception bypasses it.
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //判断是否需要缓存数据
                boolean needCacheData = pushMsg != null && !TextUtils.isEmpty(pushMsg.getCacheKey());
                if (needCacheData) {
                    MessageCache.save(this.context, msg, pushMsg, "fcm");
                    return;
                } else {
                    pushData.setMessage(msg);
                    pushData.setPlatform("fcm");
                    // The custom flag marks this as the data-only path, in contrast to the
                    // notification path above.
                    pushData.setCustom(true);
                    pushData.setPushMessage(pushMsg);
                    pushData.setRemoteMessage(remoteMessage);
                    //默认的通知栏
                    NotificationDispatcher.getInstance().dispatchMessage(this.context, null, pushData);
                }
            }
            // This log line is reached only by the notification and non-cached dispatch paths,
            // since the other branches return early.
            PushLogger.log("========FCMMessagingService  onMessageReceived =====" + remoteMessage.getData().size());
        }
    }
}
