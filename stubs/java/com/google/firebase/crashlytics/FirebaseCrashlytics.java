package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (the real SDK reports to Google's servers with the project's
 * credentials). It prints what the app
 * records to stderr and keeps the custom keys in memory.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        System.err.println("[crashlytics] " + message);
    }

    public synchronized void recordException(Throwable throwable) {
        System.err.println("[crashlytics] recorded: " + throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

}
