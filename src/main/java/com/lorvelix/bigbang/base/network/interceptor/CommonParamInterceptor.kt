/*
 * Adds shared app headers and, when a location is known, position headers to outgoing requests.
 * The public headers come from CommonConst and are cached on the interceptor. They are rebuilt
 * only when the cache is empty or CommonConst.UPDATE_HEADER is set. If no headers can be built,
 * the request goes to the base interceptor without any added headers.
 */
package com.lorvelix.bigbang.base.network.interceptor

import androidx.collection.ArrayMap
import com.lorvelix.bigbang.base.network.configuration.CommonConst
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.network.interceptors.BaseInterceptor
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.Response

class CommonParamInterceptor : BaseInterceptor() {
    internal var commonHeaderMaps: ArrayMap<String, String>? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        // A null result leaves the cache empty, so the next request tries again; clearing the flag
        // makes one rebuild serve later requests.
        if (commonHeaderMaps == null || CommonConst.UPDATE_HEADER) {
            commonHeaderMaps = CommonConst.getCommonPublicHeaders()
            CommonConst.UPDATE_HEADER = false
        }

        // The block ends with a loop and yields Unit, so the elvis branch below runs only when the
        // map is null.
        commonHeaderMaps?.run {
            val it = keys.iterator()
            while (it.hasNext()) {
                val key = it.next()
                val value = this[key]!!
                builder.header(key, value)
            }
        } ?: return super.intercept(chain)

        val instance = LocationService.getInstance()
        val lastLocation = instance.lastLocation
        if (lastLocation != null) {
            builder.header("X-App-Lng", lastLocation.longitude.toString() + "")
            builder.header("X-App-Lat", lastLocation.latitude.toString() + "")

            var s: String?
            s = lastLocation.province
            if (s != null) {
                // OkHttp rejects non-ASCII header values, so place names are URL-encoded as UTF-8.
                builder.header("X-App-Province", URLEncoder.encode(s, Charsets.UTF_8.name()))
            }

            s = lastLocation.city
            if (s != null) {
                builder.header("X-App-City", URLEncoder.encode(s, Charsets.UTF_8.name()))
            }
        }
        val request = builder.build()
        return chain.proceed(request)
    }
}
