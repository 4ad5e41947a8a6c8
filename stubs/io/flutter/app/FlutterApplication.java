package io.flutter.app;

import android.app.Application;

/**
 * Stand-in for the Flutter engine's application class (no registry serves the engine). It starts
 * no engine: the app's own onCreate does all the work.
 */
public class FlutterApplication extends Application {
}
