/*
 * Logging helpers that forward errors to Firebase Crashlytics and, only when the output switch
 * allows, also write to the Android log under one tag.
 */
package jp.cyderen.android.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.cyderen.android.define.CyderenDefine;

/**
 * 配信サーバー用のLog
 */
public class CyderenLog {

     /**
      * Returns false as written, so every Log call below is skipped and only the Crashlytics calls
      * in the e methods take effect.
      */
     private static boolean shouldOutput() {
         return false;
     }

     private static final String TAG = CyderenDefine.TAG_LOG;

     public static void d(String s) {
         if (!shouldOutput()) return;
         Log.d(TAG, s == null ? "" : s);
     }

     public static void w(String s) {
         if (!shouldOutput()) return;
         Log.w(TAG, s == null ? "" : s);
     }

     public static String toString(Throwable r) {
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         // Renders the full stack trace of r, causes included, into a string; a null r throws
         // NullPointerException here.
         r.printStackTrace(pw);
         return sw.toString();
     }

     public static void e(String s) {
         FirebaseCrashlytics.getInstance().log(s);
         if (!shouldOutput()) return;
         Log.e(TAG, s);
     }

     public static void e(Throwable r) {
         FirebaseCrashlytics.getInstance().recordException(r);
         if (!shouldOutput()) return;

         Log.e(TAG, toString(r));
     }

     public static void e(String s, Throwable r) {
         // Only the throwable reaches Crashlytics; the message s is used just in the Android log
         // text, with null treated as empty.
         FirebaseCrashlytics.getInstance().recordException(r);
         if (!shouldOutput()) return;

         s = s == null ? "" : s;
         s += toString(r);
         Log.e(TAG, s);
     }

     public static void i(String s) {
         if (!shouldOutput()) return;
         Log.i(TAG, s == null ? "" : s);
     }

     public static void v(String s) {
         if (!shouldOutput()) return;
         Log.v(TAG, s == null ? "" : s);
     }
}
