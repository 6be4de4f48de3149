package com.renrelio.aurazero.util.permissions;

/**
 * Callback for the result of a runtime permission request.
 */
public interface PermissionResult {

    /**
     * Called when the requested permission is granted; onDenied covers refusal.
     */
    void onGranted();
    void onDenied();
}
