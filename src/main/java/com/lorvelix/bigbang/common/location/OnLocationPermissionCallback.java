/*
 * Receives the result of LocationService.requestLocationPermission.
 */
package com.lorvelix.bigbang.common.location;

public interface OnLocationPermissionCallback {
    /**
     * isRational is true only for rationale-path failures.
     */
    void onFailed(boolean isRational);

    void onSuccess();
}
