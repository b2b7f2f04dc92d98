/*
 * Reads a whole file or stream into one String, decoding the bytes as UTF-8.
 */
package cn.lanmeren.app.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本文件读取
 */
public class FileTools {

    /**
     * 读出文件的全部文本（UTF-8）
     */
    public static String readTxtFile(File file) throws IOException {
        // The overload below closes the stream opened here.
        return readTxtFile(new FileInputStream(file));
    }

    /**
     * 读出流的全部文本（UTF-8），读完关闭流
     */
    public static String readTxtFile(InputStream in) throws IOException {
        // Bytes are decoded once, after all reads, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly. The finally closes the stream even when a read
        // throws.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
