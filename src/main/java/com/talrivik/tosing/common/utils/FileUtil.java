package com.talrivik.tosing.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件删除与复制
 */
public class FileUtil {

    /**
     * Empties a folder: deletes every file and sub-folder inside it. The folder itself stays,
     * because the app writes into its folders without creating them again. A plain file is
     * deleted.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                RecursionDeleteFile(child);
            }
            child.delete();
        }
    }

    /**
     * 删除单个文件，不存在时什么也不做
     */
    public static void delectFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the file at srcPath into the folder toDir (created when missing) as newName,
     * replacing a file of that name.
     */
    public static void copyFile(String srcPath, String toDir, String newName) throws IOException {
        File dir = new File(toDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = new FileInputStream(srcPath);
        try {
            OutputStream out = new FileOutputStream(new File(dir, newName));
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
