/*
 * Gives each install a random identifier kept in an "INSTALLATION" file in the app's files
 * directory. getDeviceId uses it when IMEI and serial are both empty.
 */
package com.quavador.auth;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

final class InstallationId {
    /**
     * Once set, it is returned for every later call, whatever context is passed.
     */
    private static String cachedId = null;

    /**
     * Synchronized so that concurrent first calls do not both create the file or overwrite each
     * other's cached value.
     */
    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installationFile = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installationFile.exists()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(installationFile);
                    // Written only when the file is missing, then read back, so the stored value
                    // wins on every later run.
                    fileOutputStream.write(UUID.randomUUID().toString().getBytes());
                    fileOutputStream.close();
                }
                RandomAccessFile randomAccessFile = new RandomAccessFile(installationFile, "r");
                byte[] fileBytes = new byte[(int) randomAccessFile.length()];
                randomAccessFile.readFully(fileBytes);
                randomAccessFile.close();
                cachedId = new String(fileBytes);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, so getDeviceId fails instead of returning
                // an id.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }
}
