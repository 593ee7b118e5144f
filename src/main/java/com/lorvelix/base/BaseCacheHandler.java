/*
 * Gives one process-wide cache backed by the "base_config" preferences file, created lazily with
 * double-checked locking; volatile makes the finished instance visible to other threads.
 */
package com.lorvelix.base;

import com.lorvelix.utils.ContextUtils;

/**
 * 不要继承这个类。
 */
public class BaseCacheHandler extends BaseCache {

    private static final String CACHE_BASE = "base_config";
    private volatile static BaseCache sInst;

    private BaseCacheHandler(){
        super(ContextUtils.getContext(), CACHE_BASE);
    }

    public static BaseCache getsInst(){
        if(sInst == null){
            synchronized (BaseCacheHandler.class){
                if(sInst == null){
                    sInst = new BaseCacheHandler();
                }
            }
        }
        return sInst;
    }
}
