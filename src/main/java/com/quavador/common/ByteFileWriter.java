/*
 * Appends raw bytes to a file through a call order of open, then any number of writes, then close.
 * All three methods synchronize on the instance, so calls from different threads do not
 * interleave. I/O failures are printed rather than thrown, and a write after a failed open or
 * after close does nothing.
 */
package com.quavador.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于将字节写入到指定文件
 *
 */
public final class ByteFileWriter {
    private File file = null;
    private FileOutputStream outputStream = null;

    /**
     * 打开文件，可以不用预先创建
     *
     * @param filename 目标文件路径
     */
    public final synchronized void open(String filename) {
        file = new File(filename);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true flag opens in append mode, so existing contents are kept and each write
            // adds to the end.
            outputStream = new FileOutputStream(file, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向文件中写入指定字节数组
     * @param bytes 要写入的字节数组
     */
    public final synchronized void write(byte[] bytes) {
        try {
            if (outputStream != null) {
                outputStream.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭并释放文件输出流资源
     */
    public final synchronized void close() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                // Clearing the stream makes later writes and a repeated close do nothing; if flush
                // or close throws, the field keeps its old value.
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
