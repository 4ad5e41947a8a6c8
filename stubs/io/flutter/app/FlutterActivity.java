package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Flutter v1 embedding's activity (no registry serves the engine). It makes the
 * FlutterView that the method channels talk over and keeps the names of registered plugins. It
 * renders nothing.
 */
public class FlutterActivity extends Activity {
    private final Set<String> plugins = new HashSet<>();
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This view is never set as content, unlike Flutter's, which displays it.
        flutterView = new FlutterView();
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    public void registerPlugin(String key) {
        plugins.add(key);
    }

    public boolean hasPlugin(String key) {
        return plugins.contains(key);
    }
}
