// Stand-in for the Pgyer update SDK's AppBean: the version facts of an available update.
package com.pgyersdk.javabean;

public class AppBean {
    private final String versionName;
    private final String versionCode;
    private final String downloadURL;
    private final String releaseNote;

    public AppBean(String versionName, String versionCode, String downloadURL, String releaseNote) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.downloadURL = downloadURL;
        this.releaseNote = releaseNote;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
