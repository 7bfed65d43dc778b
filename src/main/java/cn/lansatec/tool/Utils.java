/*
 * Static helpers that pick the app's cache directory path and read numbers out of untyped values,
 * falling back to a default so a null or non-numeric entry never throws.
 */
package cn.lansatec.tool;

import android.content.Context;

import java.io.File;

/**
 * 工具函数
 */
public class Utils {
    // 缓存目录: 有外部缓存时用外部缓存, 否则用内部缓存
    public static String getDiskCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is the fallback.
        if (null == cacheDir) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getPath();
    }

    // 空字符串判断
    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    // 原生结果中的数值, 非数值时取缺省值
    public static int getIntVal(Object val, int defVal) {
        // Any Number subclass is narrowed, e.g. a Double 3.7 gives 3; null and strings give
        // defVal.
        return (val instanceof Number) ? ((Number) val).intValue() : defVal;
    }

    public static long getLongVal(Object val, long defVal) {
        return (val instanceof Number) ? ((Number) val).longValue() : defVal;
    }

    public static float getFloatVal(Object val, float defVal) {
        return (val instanceof Number) ? ((Number) val).floatValue() : defVal;
    }
}
