package com.baidu.location;

/**
 * Stand-in for the Baidu location listener (the SDK can't be had here; see {@link LocationClient}).
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
