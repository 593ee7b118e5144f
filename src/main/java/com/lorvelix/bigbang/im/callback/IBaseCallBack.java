package com.lorvelix.bigbang.im.callback;

/**
 * The base interface of callbacks
 */

public interface IBaseCallBack {
}
