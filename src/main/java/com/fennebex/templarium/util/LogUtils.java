/*
 * Thin wrappers over android.util.Log, one per level, each passing the tag and message straight
 * through. makeLogTag supplies the class's simple name as the tag.
 */
package com.fennebex.templarium.util;

import android.util.Log;

/**
 * Envoltorios de android.util.Log con una etiqueta por clase.
 */
public class LogUtils {

    /**
     * getSimpleName drops the package, so two classes with the same simple name share a tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, message);
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
