/*
 * Builds a multipart/form-data POST by hand. The text fields and the file's part header are
 * assembled in memory first, so the exact body length is known; then the file streams from disk in
 * 8 KB chunks, followed by the closing boundary. The singleton holds only the listener, and
 * uploadFile takes a snapshot of it, so each caller must set its own listener right before calling
 * uploadFile.
 */
package com.telbera.meshequ.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file with form fields as multipart/form-data over HttpURLConnection. The upload
 * runs on its own thread and reports to the listener from that thread (callers switch to the
 * UI thread themselves). Session cookies come from the CookieHandler that MyApplication sets.
 */
public class UploadUtil {

    private static final String TAG = UploadUtil.class.getSimpleName();

    /** onUploadDone code when the file is missing or unreadable. */
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** onUploadDone code when the request fails before an HTTP answer. */
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    private static UploadUtil instance;

    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    /** The listener for the next uploads; each caller sets its own before uploadFile. */
    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * Posts file under the form field fileKey to url, with params as text fields. The listener
     * set at this call gets initUpload(file size), onUploadProcess(bytes sent so far) and finally
     * onUploadDone(HTTP code, answer body); a failure before an answer gives a code of its own and
     * the error text as the message, which is never null.
     */
    public void uploadFile(final File file, final String fileKey, final String url, final Map<String, String> params) {
        // Captured now, so a later setOnUploadProcessListener by another caller cannot redirect
        // this upload's callbacks, which run afterwards on the new thread.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, fileKey, url, params, listener);
            }
        }, "UploadUtil").start();
    }

    private void upload(File file, String fileKey, String url, Map<String, String> params,
                        OnUploadProcessListener listener) {
        // A null file, a missing path or a folder ends here with code 2 before any connection is
        // opened.
        if (file == null || !file.isFile()) {
            done(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        // A random UUID without its dashes (32 hex characters) becomes the boundary, which keeps
        // it from plausibly appearing inside the file bytes.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Everything before the file bytes is gathered here first, because its byte count is
            // needed for the fixed length declared below.
            ByteArrayOutputStream headBytes = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    sb.append(LINE_END);
                    // A null value is sent as an empty field rather than the text null.
                    sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
                    headBytes.write(sb.toString().getBytes("UTF-8"));
                }
            }
            StringBuilder head = new StringBuilder();
            head.append(PREFIX).append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            head.append("Content-Type: ").append(contentType(file.getName())).append(LINE_END);
            head.append(LINE_END);
            headBytes.write(head.toString().getBytes("UTF-8"));
            // The closing delimiter: CRLF ends the file part, then two dashes, the boundary and
            // two more dashes, 40 bytes in all with a 32-character boundary.
            byte[] tail = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");
            // The declared length must equal head + file + tail, so the file streams without being
            // held in memory; for example, a 300-byte head, a 10000-byte file and the 40-byte tail
            // give 10340, and any mismatch makes the connection reject the body with an
            // IOException, reported as code 3.
            conn.setFixedLengthStreamingMode((long) headBytes.size() + file.length() + tail.length);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            headBytes.writeTo(out);

            int fileSize = (int) file.length();
            if (listener != null) {
                listener.initUpload(fileSize);
            }
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                int sent = 0;
                int len;
                // Progress is cumulative and reported once per chunk read: a 20000-byte file
                // reports 8192, then 16384, then 20000.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    if (listener != null) {
                        listener.onUploadProcess(sent);
                    }
                }
            } finally {
                // The file is closed even when writing to the connection fails; the IOException
                // still reaches the catch below.
                in.close();
            }
            out.write(tail);
            out.flush();
            out.close();

            // Waits for the status line, bounded by the 60-second read timeout.
            int code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, and getInputStream
            // would throw for them.
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // A missing body becomes an empty answer, so the listener never receives null here.
            String answer = body == null ? "" : read(body);
            LogUtil.i(TAG, url + "---" + code + "---" + answer);
            done(listener, code, answer);
        } catch (IOException e) {
            e.printStackTrace();
            done(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
        } finally {
            // conn is still null only if building the URL or opening the connection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The single exit for results: it is skipped when there is no listener, and a null message
     * becomes empty.
     */
    private static void done(OnUploadProcessListener listener, int code, String message) {
        if (listener != null) {
            listener.onUploadDone(code, message == null ? "" : message);
        }
    }

    /**
     * Guesses the type from the file extension, so photo.jpg gives image/jpeg; an unknown
     * extension falls back to application/octet-stream.
     */
    private static String contentType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Progress of one upload, reported from the upload thread. */
    public interface OnUploadProcessListener {
        /** Upload finished: the HTTP code and the answer body (or a code of UploadUtil and an error text). */
        void onUploadDone(int responseCode, String message);

        /** Bytes of the file sent so far. */
        void onUploadProcess(int uploadSize);

        /** Size of the file about to be sent. */
        void initUpload(int fileSize);
    }
}
