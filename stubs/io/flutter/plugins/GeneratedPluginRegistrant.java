package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

/**
 * Stand-in for the registrant that Flutter's tool generates from the pubspec. No plugin package
 * is here, so it records only that registration ran.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity registry) {
        registry.registerPlugin(GeneratedPluginRegistrant.class.getName());
    }
}
