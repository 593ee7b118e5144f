/*
 * Asks for permissions and reports the result for the given request code to a
 * PermissionResultListener; checkPermissions tests current grants.
 */
package com.lorvelix.bigbang.base.interfaces;

public interface PermissionHandler {

    void requestPermissions(String[] permissions, int requestCode, PermissionResultListener listener);

    boolean checkPermissions(String[] permissions);
}
