package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

/**
 * Stand-in for Flutter's method channel: a named channel on a FlutterView. Calls toward Dart are
 * recorded on the view; Dart gives no answer here.
 */
public class MethodChannel {
    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        view.setHandler(name, handler);
    }

    /**
     * The callback is ignored and never answered, while Flutter's reports Dart's reply.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        view.invoke(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
