/*
 * Callbacks for a permission request, keyed by its request code; a failure also carries the grant
 * results.
 */
package com.lorvelix.bigbang.base.interfaces;

public interface PermissionResultListener {
    void onResultSuccess(int requestCode);

    void onResultFailed(int requestCode, int[] grantResults);
}
