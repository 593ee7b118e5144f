/*
 * Geographic and UI helpers, kept in one object with shared state: a great-circle distance routine
 * turns coordinates into short kilometre labels, and the two setLocation overloads use it to fill
 * a TextView with either a city name or a distance. The object also formats second counts as
 * mm:ss, checks URL schemes, appends follow-source entries to a dialog list, lazily loads the
 * bundled city list, and fires a short vibration. The only shared state is the cached city list
 * and EARTH_RADIUS, which is in kilometres.
 */
package com.lorvelix.bigbang.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.model.GroupInfoModel
import com.lorvelix.bigbang.ui.model.CityModel
import com.lorvelix.bigbang.ui.model.FollowInfoModel
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.utils.ContextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.growingio.android.sdk.autoburry.VdsAgent
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

object CommonUtil {

    /**
     * Uses the haversine formula with EARTH_RADIUS, so the raw value is in kilometres. It is then
     * formatted for display: above 10 it is floored to an integer (12.7 gives "12"); below 0.1 it
     * is shown as "0.1"; otherwise it keeps one decimal (3.46 gives "3.5", and exactly 10 gives
     * "10.0").
     */
    fun getDistance(longitude1: Double, latitude1: Double, longitude2: Double, latitude2: Double): String {
        // The parameters are shadowed by vars so they can be overwritten with their radian values.
        var latitude1 = latitude1
        var latitude2 = latitude2
        var longitude1 = longitude1
        var longitude2 = longitude2
        latitude1 = Math.toRadians(latitude1)
        latitude2 = Math.toRadians(latitude2)
        longitude1 = Math.toRadians(longitude1)
        longitude2 = Math.toRadians(longitude2)
        val difLati = latitude1 - latitude2
        val difLong = longitude1 - longitude2
        val distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(difLati / 2), 2.0)
                + Math.cos(latitude1) * Math.cos(latitude2) * Math.pow(Math.sin(difLong / 2), 2.0))) * EARTH_RADIUS
        return if (distance > 10) {
            Math.floor(distance).toInt().toString()
        } else if (Math.abs(distance) < 0.1) {
            "0.1"
        } else {
            DecimalFormat("#0.0").format(distance)
        }
    }


    /**
     * Spherical law of cosines; result in meters.
     */
    fun getDistance(start: LatLng, end: LatLng): Double {
        // Converts degrees to radians by hand.
        val degToRad = Math.PI / 180
        val radLat1 = start.latitude * degToRad
        val radLat2 = end.latitude * degToRad
        val radLng1 = start.longitude * degToRad
        val radLng2 = end.longitude * degToRad
        // Rounding can push the cosine slightly past ±1, for example 1.0000000000000002 for
        // identical points, and acos would then return NaN. The clamp keeps the result at 0 or π
        // instead.
        return Math.acos((Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)).coerceIn(-1.0, 1.0)) * EARTH_RADIUS * 1000
    }

    /**
     * 划分区域
     * @param textView
     * @param groupItemModel
     */
    fun setLocation(textView: TextView?, groupItemModel: GroupInfoModel) {
        // Groups of type 1 never show a location label.
        val groupType = groupItemModel.group_type
        if (groupType == 1) {
            textView?.visibility = View.GONE
            return
        }

        textView?.visibility = View.VISIBLE
        val location = LocationService.getInstance().lastLocation
        // A missing user fix, or group coordinates within 0.0001 of zero (treated as unset), means
        // no distance can be computed. The label then falls back to the group's city, or is hidden
        // if there is none.
        if (location == null || Math.abs(groupItemModel.group_lng) < 0.0001 ||
                Math.abs(groupItemModel.group_lat) < 0.0001) {
            if (groupItemModel.city.isNullOrEmpty()) {
                textView?.visibility = View.GONE
                textView?.text = ""
            } else {
                textView?.visibility = View.VISIBLE
                textView?.text = groupItemModel.city
            }
            return
        }

        textView?.visibility = View.VISIBLE
        val city = groupItemModel.city
        // A distance is shown only when the group has no city or the user's city name contains the
        // group's city. A substring match lets a longer city name still count as the same city.
        if (!city.isNullOrEmpty()) {
            val myCity = location.city
            if (myCity == null || !myCity.contains(city)) {//不在同一个城市就显示城市
                textView?.text = city
                return
            }
        }

        // Passes the group's point first and the user's point second, then appends the km unit
        // string directly with no space.
        val distance = getDistance(groupItemModel.group_lng, groupItemModel.group_lat,
                location.longitude, location.latitude)
        textView?.text = distance + ContextUtils.getContext().getString(R.string.txt_location_km)
    }

    /**
     * 划分区域
     * @param textView
     * @param geo
     */
    fun setLocation(textView: TextView?, geo: String?) {
        var distance: String? = null
        if (geo != null) {
            val geoL = geo.split(",")
            if (geoL.size != 2) {
                //不合法
                textView?.visibility = View.GONE
                return
            }

            var aLat = geoL[0].toDouble()
            var aLng = geoL[1].toDouble()
            // The reference point comes from the group info held by the current room handler. If
            // no group is loaded, the label is hidden.
            val hostLat = SimpleIMManager.getInst().roomHandler.groupInfo?.group_lng
            val hostLng = SimpleIMManager.getInst().roomHandler.groupInfo?.group_lat
            if (hostLat == null || hostLng == null || Math.abs(hostLat) < 0.000001 ||
                    Math.abs(hostLng) < 0.000001 || Math.abs(aLat) < 0.000001 ||
                    Math.abs(aLng) < 0.000001) {
                textView?.visibility = View.GONE
                return
            }

            textView?.visibility = View.VISIBLE
            distance = getDistance(aLat, aLng, hostLat, hostLng)
            // Unlike the other overload, this one puts a space between the number and the unit.
            textView?.text = "$distance ${ContextUtils.getContext().getString(R.string.txt_location_km)}"
        }

        TextUtils.isEmpty(geo)
    }

    /**
     * duration is in seconds and is multiplied to milliseconds for the formatter. For example, 75
     * gives "01:15". Minutes wrap after an hour, so 3700 gives "01:40".
     */
    fun getFormatMMSS(duration: Long): String {
        val formatter = SimpleDateFormat("mm:ss")
        // a duration, not a wall-clock time: keep local zone offsets out of it
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(duration * 1000)
    }

    /**
     * 判断是否是一个合法地址
     * @param url
     * @return
     */
    fun isNetUrl(url: String?): Boolean {
        var res = false
        if (url != null && (url.toLowerCase().startsWith("http") ||
                        url.toLowerCase().startsWith("rtsp") || url.toLowerCase().startsWith("mms"))) {
            res = true
        }
        return res
    }


    /**
     * Maps source_type to one "follow way" line. Type 1 prefixes the first follow_source array
     * entry to source; types 2 through 6 all use the chat label; 7 and 8 prefix subject and union
     * labels to source. Any other type, a null list or a null model adds nothing. Every entry uses
     * id -1.
     */
    fun addFollowSource(dialogItem: MutableList<CommonDialogInfo>?, followInfoModel: FollowInfoModel?) {
        if (followInfoModel == null) {
            return
        }
        val context = ContextUtils.getContext()
        val followSouceNames = context.resources.getStringArray(R.array.follow_source)
        when (followInfoModel.source_type) {
            1 -> if (dialogItem != null) {
                dialogItem.add(CommonDialogInfo(-1,
                        String.format(ContextUtils.getContext().getString(R.string.txt_follow_way),
                                followSouceNames[0] + followInfoModel.source)))
            }
            2 -> if (dialogItem != null) {
                dialogItem.add(CommonDialogInfo(-1, String.format(
                        ContextUtils.getContext().getString(R.string.txt_follow_way),
                        ContextUtils.getContext().getString(R.string.txt_action_chat))))
            }
            3, 4, 5, 6 -> if (dialogItem != null) {
                dialogItem.add(CommonDialogInfo(-1, String.format(
                        ContextUtils.getContext().getString(R.string.txt_follow_way),
                        ContextUtils.getContext().getString(R.string.txt_action_chat))))
            }
            7 -> if (dialogItem != null) {
                dialogItem.add(CommonDialogInfo(-1, String.format(
                        ContextUtils.getContext().getString(R.string.txt_follow_way),
                        ContextUtils.getContext().getString(R.string.txt_subject) + followInfoModel.source)))
            }
            8 -> if (dialogItem != null) {
                dialogItem.add(CommonDialogInfo(-1, String.format(
                        ContextUtils.getContext().getString(R.string.txt_follow_way),
                        ContextUtils.getContext().getString(R.string.txt_union) + followInfoModel.source)))
            }
        }
    }


    /**
     * The cache is set only after a successful parse. A failed load returns a fresh empty list,
     * and the next call tries the asset again.
     */
    private var mCityList: List<CityModel>? = null
    fun getCityList(context: Context): List<CityModel> {
        if (mCityList != null) {
            return mCityList as List<CityModel>
        }
        var inputStream: InputStreamReader? = null
        try {
            inputStream = InputStreamReader(context.assets.open("citys.json"))
            val sb = StringBuilder()
            // Lines are joined without separators, which still yields the same JSON tokens.
            BufferedReader(inputStream).use { buffer ->
                do {
                    var line: String? = buffer.readLine()
                    if (line == null) {
                        break
                    }
                    sb.append(line)
                } while (true)
            }
            inputStream.close()
            mCityList = Gson().fromJson(sb.toString(), object : TypeToken<List<CityModel>>() {

            }.type)
            // Gson can return null for empty input, in which case control falls through to the
            // empty list.
            mCityList?.let { return it }
        } catch (ex: Exception) {
        } finally {
            inputStream?.close()
        }
        return ArrayList()
    }

    fun vibratorOnce() {
        var vibrator = ContextUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // API 26 and later use a one-shot VibrationEffect at default amplitude. Older versions use
        // the plain duration call, and both give the same 30 ms pulse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var vibrationEffect: VibrationEffect = VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(30);
        }
    }

    /**
     * The equatorial radius in kilometres. The LatLng overload multiplies by 1000 to return
     * metres.
     */
    private val EARTH_RADIUS = 6378.137
}
