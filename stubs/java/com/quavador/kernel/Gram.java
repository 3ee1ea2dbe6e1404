// Stand-in for the DUI-lite speech SDK (not served): its Gram, with the members the code calls.
package com.quavador.kernel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Grammar builder kernel. The native grammar compiler is not part of this build, so start() builds a grammar by
 * checking that its source file is readable and storing it as is at the output path.
 */
public class Gram {
    private static long nextHandle = 1;
    private long handle;

    /** Returns a non-zero handle for a JSON configuration, 0 when the configuration is not JSON. */
    public long init(String config) {
        try {
            new JSONObject(config);
        } catch (JSONException | NullPointerException e) {
            return 0L;
        }
        synchronized (Gram.class) {
            handle = nextHandle++;
        }
        return handle;
    }

    /** 0 when the grammar named by "grammarFile" was stored at "outputPath"; -1 otherwise. */
    public int start(String params) {
        if (handle == 0L) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(params);
            File source = new File(json.optString("grammarFile"));
            String outputPath = json.optString("outputPath");
            if (!source.isFile() || outputPath.isEmpty()) {
                return -1;
            }
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return 0;
        } catch (JSONException | IOException e) {
            return -1;
        }
    }

    public void destroy() {
        handle = 0L;
    }
}
