// Stand-in for the chat demo module's PermissionsResultAction: what to do once runtime permissions are granted or denied.
package com.hyphenate.chatuidemo.runtimepermissions;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
