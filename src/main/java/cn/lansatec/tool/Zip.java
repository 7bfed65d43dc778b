/*
 * Copies an asset out to a file path, or unpacks a zip archive into a directory. Both go through
 * one buffered copy helper that creates missing parent directories, and every IOException reaches
 * the caller.
 */
package cn.lansatec.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 资源释放与解压, 失败时抛出异常
 */
public class Zip {
    // 复制assets资源文件到目标路径, 已存在且不覆盖时跳过
    public static void assetsDataToDest(Context context, String assetPath, String destPath, boolean override)
            throws IOException {
        File dest = new File(destPath);
        // An existing destination is left untouched unless override is set; a fresh copy truncates
        // and rewrites it.
        if (dest.exists() && !override) {
            return;
        }
        try (InputStream is = context.getAssets().open(assetPath)) {
            copy(is, dest);
        }
    }

    // 解压到目标目录, 保留目录结构
    public static void unZipFolder(String zipPath, String outDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while (null != (entry = zis.getNextEntry())) {
                // Entry names are resolved under outDir, so nested paths recreate the archive's
                // folders.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // copy reads from zis only until the current entry ends and does not close it,
                    // so the loop can go on to the next entry.
                    copy(zis, file);
                }
            }
        }
    }

    private static void copy(InputStream is, File dest) throws IOException {
        File parent = dest.getParentFile();
        // Parents are created first, and a failed mkdirs is reported here as an IOException naming
        // the directory.
        if (null != parent && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream os = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
    }
}
