/*
 * Configures the app-wide Glide instance. It sets a fixed-size memory cache and a disk cache named
 * CACHE_NAME_GLIDE, using external storage when the card check passes, and sends network image
 * loads through the download manager's OkHttp call factory.
 */
package com.lorvelix.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.oss.download.DownloadManager;
import com.lorvelix.utils.FileUtils;

import java.io.InputStream;

/**
 * The annotation processor generates the Glide entry point under the name GlideApp.
 */
@GlideModule(glideName = "GlideApp")
public class MyAppGlideModule extends AppGlideModule {

    /**
     * Folder name for Glide's disk cache, inside the cache directory chosen in applyOptions.
     */
    public final static String CACHE_NAME_GLIDE = "HYManagerImages";

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip modules declared in the manifest, so only annotated
        // modules apply.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 20 MB, used for both the memory cache and the disk cache
        long maxMemory = 20 * 1024 * 1024;
        // 20 * 1024 * 1024 is 20,971,520 bytes, which fits in an int before it is widened to long.
        builder.setMemoryCache(new LruResourceCache(maxMemory));
        if (FileUtils.checkSDCard()) {
            builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, CACHE_NAME_GLIDE, maxMemory));
        } else {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, CACHE_NAME_GLIDE, maxMemory));
        }
        CommonLogger.d("======applyOptions========");
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // 注册Glide的OkHttpClient
        super.registerComponents(context, glide, registry);
        // Replacing the GlideUrl loader sends image fetches through the same call factory that
        // downloads use, so its settings apply to images too.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(DownloadManager.getInstance().getDownloadEngine()));
    }

}
