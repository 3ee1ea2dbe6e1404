package com.quavador.auth;

/**
 * Holds the app and device fields that toString turns into the registration request body. The
 * deviceId it carries is the same value parseProfileStatus later compares against the profile's
 * deviceInfo.deviceId.
 */
public final class DeviceInfo {
    public String deviceId;
    public String packageName;
    public String platform;
    public String applicationVersion;
    public String buildDevice;
    public String buildManufacturer;
    public String buildModel;
    public String buildSdkInt;
    public String applicationLabel;
    public String displayMatrix;
    public String buildVariant;
    public String imei;
    public String mac;
    public String androidId;

    @Override
    public String toString() {
        // Every value is written as a quoted string, and a null field appears as "null". The
        // manufacturer uses the key "buildManufacture".
        return "{"
                + "\"deviceId\":\"" + this.deviceId + '\"'
                + ",\"platform\":\"" + this.platform + '\"'
                + ",\"buildVariant\":\"" + this.buildVariant + '\"'
                + ",\"packageName\":\"" + this.packageName + '\"'
                + ",\"buildModel\":\"" + this.buildModel + '\"'
                + ",\"buildManufacture\":\"" + this.buildManufacturer + '\"'
                + ",\"buildDevice\":\"" + this.buildDevice + '\"'
                + ",\"applicationLabel\":\"" + this.applicationLabel + '\"'
                + ",\"applicationVersion\":\"" + this.applicationVersion + '\"'
                + ",\"buildSdkInt\":\"" + this.buildSdkInt + '\"'
                + ",\"displayMatrix\":\"" + this.displayMatrix + '\"'
                + ",\"imei\":\"" + this.imei + '\"'
                + ",\"mac\":\"" + this.mac + '\"'
                + ",\"androidId\":\"" + this.androidId + '\"'
                + '}';
    }
}
