package io.flutter.view;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Flutter engine's view and messenger (no registry serves the engine). No codec
 * and no rendering: whoever acts as the Dart side delivers a call to a channel's handler with
 * send() and reads what the app invoked toward Dart with invoked().
 */
public class FlutterView {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> invoked = new HashMap<>();

    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * The call is only recorded here, while Flutter's view passes it on to Dart.
     */
    public void invoke(String channel, MethodCall call) {
        invoked.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    public Set<String> channels() {
        return handlers.keySet();
    }

    public List<MethodCall> invoked(String channel) {
        return invoked.getOrDefault(channel, Collections.emptyList());
    }

    /** Delivers a call from Dart to the channel's handler; the reply holds its answer, if any. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    public static class Reply implements MethodChannel.Result {
        public boolean answered, notImplemented;
        public Object result;
        public String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            this.result = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
