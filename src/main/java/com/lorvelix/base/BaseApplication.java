/*
 * Application subclass that adds no behavior of its own.
 */
package com.lorvelix.base;

import android.app.Application;

public class BaseApplication extends Application {
}
