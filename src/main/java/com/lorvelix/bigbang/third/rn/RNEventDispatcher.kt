/*
 * Starts React Native screens and pushes JSON events into them through one shared instance.
 * attachApplication builds a React instance and runs either the "Preview" or the "Game" component.
 * The matching ReactApplicationContext must then be stored through initPreviewContext or
 * initGameContext before any event can arrive. Each public send method builds an {"action",
 * "body"} envelope with MessageBody and passes the string to sendMessageToRN, which picks the
 * context and the event name. Voice members, game info and notices go to the game context, while
 * game config goes to the preview context.
 */
package com.lorvelix.bigbang.third.rn

import android.app.Activity
import android.os.Bundle

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.shell.MainReactPackage
import com.lorvelix.bigbang.im.model.BaseMsgModel
import com.lorvelix.bigbang.im.model.UserInfoModel
import com.lorvelix.bigbang.ui.model.interact.InteractConfig
import com.lorvelix.log.CommonLogger
import com.lorvelix.network.HttpRequestManager

import org.json.JSONArray
import org.json.JSONObject

class RNEventDispatcher private constructor() : IRNEvent {


    var index = -1

    private var reactApplicationPreviewContext : ReactApplicationContext? = null
    private var reactApplicationGameContext : ReactApplicationContext? = null

    /**
     * Each call builds a new ReactInstanceManager from the bundled asset, with developer support
     * off. isPreview picks both the extra package (MyReactPackage2 or MyReactPackage) and the
     * component name, and bundle is passed as the launch options. With a null view the manager is
     * still built, but nothing starts.
     */
    override fun attachApplication(view: ReactRootView?, activity: Activity, bundle: Bundle?, isPreview: Boolean) {
        val manager = ReactInstanceManager.builder()
                .setApplication(activity.application)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index.android")
                .addPackage(MainReactPackage())
                .addPackage(if(isPreview) MyReactPackage2() else MyReactPackage())
                .setCurrentActivity(activity)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build()
        view?.startReactApplication(
                manager,
                if(isPreview) "Preview" else "Game"
                , bundle)
    }

    fun initGameContext(reactApplicationContext: ReactApplicationContext) {
        this.reactApplicationGameContext = reactApplicationContext
    }

    fun initPreviewContext(reactApplicationContext: ReactApplicationContext) {
        this.reactApplicationPreviewContext = reactApplicationContext
    }


    override fun updateVoiceMembers(member: ArrayList<String>?) {
        CommonLogger.d(TAG, "updateVoiceMembers===" + member?.size)
        // A null list still sends an empty uids array, because putArray always writes the key. For
        // ["a","b"] the string is {"action":"voice_uids","body":{"uids":["a","b"]}}.
        sendMessageToRN(MessageBody("voice_uids").putArray("uids", member).build(), false)
    }

    override fun setGameInfo(gameID: Int, radio: Float, albunm_name: String?, album_type: String?, createrInfo: UserInfoModel?, config: InteractConfig?, voice_channel: Int, album_id: String?, is_last: Boolean) {
        CommonLogger.d(TAG, "sendGameInfo===$gameID ==$config")
        // This stays empty when createrInfo is null, but it is still sent as creater_info in both
        // branches below.
        val jsonObject = JSONObject()
        if (createrInfo != null) {
            jsonObject.put("uid", createrInfo.uid)
            jsonObject.put("nickname", createrInfo.nickname)
            jsonObject.put("avatar", createrInfo.avatar)
        }
        // Without a config, only config_id -1 marks the case and the config fields are left out.
        // game_id is sent as text and is_last as 1 or 0. Null album values are dropped, because
        // JSONObject.put with null removes the key.
        if (config != null) {
            sendMessageToRN(MessageBody("game_info").putString("game_id", gameID.toString())
                    .putFloat("content_ratio", radio)
                    .putInt("config_id", config.config_id)
                    .putInt("config_type", config.config_type)
                    .putInt("option_type", config.option_type)
                    .putInt("option_num", config.option_num)
                    .putJsonObject("creater_info", jsonObject)
                    .putString("album_name", albunm_name)
                    .putString("album_type", album_type)
                    .putString("answer", config.answer)
                    .putInt("is_public", config.is_public)
                    .putInt("voice_channel", voice_channel)
                    .putString("album_id", album_id)
                    .putInt("is_last_page",if(is_last) 1 else 0)
                    .build(), false)
        } else {
            sendMessageToRN(MessageBody("game_info").putString("game_id", gameID.toString())
                    .putFloat("content_ratio", radio)
                    .putInt("config_id", -1)
                    .putJsonObject("creater_info", jsonObject)
                    .putInt("voice_channel", voice_channel)
                    .putString("album_name", albunm_name)
                    .putString("album_type", album_type)
                    .putString("album_id", album_id)
                    .putInt("is_last_page",if(is_last) 1 else 0)
                    .build(), false)
        }
    }

    override fun sendGameNotice(msg: BaseMsgModel<Any>) {
        CommonLogger.d(TAG, "sendGameNotice===$msg")
        // The shared parser turns the model into JSON text, which is parsed back so that notice
        // nests as an object. The JSONObject constructor throws if that text is not a JSON object.
        sendMessageToRN(MessageBody("game_notice").putJsonObject("notice", JSONObject(HttpRequestManager.getInst().jsonParser.toJson(msg))).build(), false)

    }

    override fun sendGameConfig(radio: Float, config: InteractConfig?, voice_channel: Int) {
        CommonLogger.d(TAG, "sendGameConfig===$config")
        // Unlike the other senders, this one targets the preview context. With no config it sends
        // config_type -1 and skips content_ratio.
        if (config != null) {
            sendMessageToRN(MessageBody("game_config")
                    .putFloat("content_ratio", radio)
                    .putInt("config_type", config.config_type)
                    .putInt("option_type", config.option_type)
                    .putInt("option_num", config.option_num)
                    .putString("answer", config.answer)
                    .putInt("voice_channel", voice_channel)
                    .build(), true)
        } else {
            sendMessageToRN(MessageBody("game_config").putInt("config_type", -1).putInt("voice_channel", voice_channel).build(), true)
        }
    }


    /**
     * Emits on BigBangPreviewEvent or BigBangEvent only when the chosen context is set and its
     * catalyst instance is active. Otherwise the message is dropped, with no retry or queue.
     */
    private fun sendMessageToRN(message: String, isPreview: Boolean) {
        CommonLogger.d("sendMessageToRN=======isPreview=$isPreview===$reactApplicationGameContext===$reactApplicationPreviewContext")
        if(isPreview) {
            if (reactApplicationPreviewContext != null && reactApplicationPreviewContext!!.hasActiveCatalystInstance()) {
                reactApplicationPreviewContext!!.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BigBangPreviewEvent", message)
            }
        }else {
            if (reactApplicationGameContext != null && reactApplicationGameContext!!.hasActiveCatalystInstance()) {
                reactApplicationGameContext!!.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("BigBangEvent", message)
            }
        }

    }

    /**
     * Builds the event envelope. body is stored in jsonObject at construction and filled
     * afterwards; the envelope holds that same object, so build sees every put.
     */
    private class MessageBody(action: String) {
        var jsonObject: JSONObject = JSONObject()
        var body: JSONObject = JSONObject()

        init {
            jsonObject.put("action", action)
            jsonObject.put("body", body)
        }

        fun putString(key: String, value: String?): MessageBody {
            body.put(key, value)
            return this
        }

        fun putInt(key: String, value: Int?): MessageBody {
            body.put(key, value)
            return this
        }

        /**
         * JSONObject rejects NaN or infinite numbers with a JSONException, so a bad content_ratio
         * aborts the send.
         */
        fun putFloat(key: String, value: Float?): MessageBody {
            body.put(key, value)
            return this
        }

        fun putJsonObject(key: String, value: JSONObject?): MessageBody {
            body.put(key, value)
            return this
        }

        fun putArray(key: String, array: ArrayList<String>?): MessageBody {
            val jsonArray = JSONArray()
            if (array != null) {
                for (uid in array) {
                    jsonArray.put(uid)
                }
            }
            body.put(key, jsonArray)
            return this
        }

        fun build(): String {
            return jsonObject.toString()
        }
    }

    /**
     * The JVM initializes Holder on first access, so instance is created once, lazily. The JvmName
     * and getInstance give Java callers instance() and getInstance() for that one object.
     */
    companion object {
        @JvmStatic
        @get:JvmName("instance")
        val instance: RNEventDispatcher
            get() = Holder.instance
        @JvmStatic fun getInstance() = instance

        const val TAG = "RNEventDispatcher"
    }

    private object Holder {
        val instance = RNEventDispatcher()
    }

}
