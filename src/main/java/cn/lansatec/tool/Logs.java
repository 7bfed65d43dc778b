/*
 * Forwards warning messages to Android's Log.w under the caller's tag.
 */
package cn.lansatec.tool;

import android.util.Log;

/**
 * 日志
 */
public class Logs {
    // 警告日志
    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }
}
