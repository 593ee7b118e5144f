/*
 * Binds the content bubble of audio messages, for both the user's own messages and peer messages.
 * Each bind stores the message model as the view's tag and attaches one shared click listener,
 * which reads the tag back to decide which clip to stop or play. The bubble width grows with the
 * clip duration, and peer bubbles are coloured by read state. All playback goes through one lazily
 * created SimplePlayController, which onDestroy releases.
 */
package com.lorvelix.bigbang.ui.controller.msgitemcontroller

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SimpleMsgModel
import com.lorvelix.bigbang.ui.controller.SimplePlayController
import com.lorvelix.bigbang.ui.view.SpeakView
import com.lorvelix.utils.ContextUtils
import com.lorvelix.utils.SystemTool
import com.growingio.android.sdk.autoburry.VdsAgent

class AudioMsgContentController : BaseMsgContentController() {

    private val TAG = "IMLogic#" + this::class.java.simpleName

    /**
     * Smallest bubble width, converted from 70 dp to pixels once when the controller is
     * constructed.
     */
    private val WIDTH_MIN_CONTAINER = SystemTool.dip2px(ContextUtils.getContext(), 70f)
    private var mPlayer: SimplePlayController? = null

    /**
     * Tapping the clip the player already holds stops it if it is playing and otherwise does
     * nothing. Tapping any other clip stops the current playback first and then starts the new
     * clip, so only one clip plays at a time.
     */
    private val mItemClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            VdsAgent.onClick(this, v)
            // Views whose tag is not a SimpleMsgModel are ignored.
            if (v.tag !is SimpleMsgModel)
                return

            val model = v.tag as SimpleMsgModel
            val play =  getPlayer().isCurPlay(model.content)
            if(play) {
                if(getPlayer().isPlaying()) {
                    getPlayer().stop()
                }
            } else {
                getPlayer().stop()
                getPlayer().play(v, model, model.content)
            }
        }
    }

    /**
     * Creates the player on first use, so a controller that never plays anything never allocates
     * one.
     */
    private fun getPlayer() : SimplePlayController {
        if(mPlayer == null) {
            mPlayer = SimplePlayController()
        }

        return mPlayer!!
    }

    override fun bindMineContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        contentView.setBackgroundResource(R.drawable.bg_04d5e3_sharp_corner_15)
        contentView.tag = msgModel
        contentView.setOnClickListener(mItemClickListener)

        // Width, colours and duration text are set only when extra is present.
        msgModel.extra?.let {
            contentView.layoutParams?.let { lp ->
                lp.width = getPreferWidthByDuration(contentView.resources.getDimensionPixelSize(R.dimen.d_60), contentView.resources.getDimensionPixelSize(R.dimen.d_15),
                        it.duration)
            }

            contentView.findViewById<SpeakView>(R.id.widget_audio)?.setItemColor(R.color.c_ffffff)
            contentView.findViewById<TextView>(R.id.tv_audio_duration)?.setTextColor(contentView.resources.getColor(R.color.c_ffffff))
            contentView.findViewById<TextView>(R.id.tv_audio_duration)?.text = contentView.resources.getString(R.string.format_txt_second, it.duration)
        }
    }

    /**
     * Scales linearly from the minimum width at duration 0 to the full width at duration 60.
     * Example: a screen 1080 px wide with margins of 180 and 45 px gives preferWidth 855; with a
     * minimum of 210 px and a duration of 30, the result is 210 + (645 × 0.5) = 532. Durations
     * above 60 give widths larger than preferWidth.
     */
    private fun getPreferWidthByDuration(leftMargin: Int, rightMargin: Int, duration: Long) :Int {
        val preferWidth = SystemTool.getScreenWidth() - leftMargin - rightMargin
        val percent = duration.toFloat()/60f
        return WIDTH_MIN_CONTAINER + ((preferWidth - WIDTH_MIN_CONTAINER) * percent).toInt()
    }

    override fun bindPeerContentView(contentView: View, msgModel: SimpleMsgModel, payloads: List<Any>?) {
        contentView.setBackgroundResource(R.drawable.bg_ffffff_stroke_e3e7e9_sharp_corner_15)
        contentView.tag = msgModel
        contentView.setOnClickListener(mItemClickListener)
        // Only peer bubbles show read state. The action "message_read" selects the c_545454
        // colour, and any other action selects c_04d5e3.
        if (TextUtils.equals(msgModel.action, "message_read")) {
            setReadState(contentView)
        } else {
            setUnReadState(contentView)
        }
        msgModel.extra?.let {
            contentView.layoutParams?.let { lp ->
                lp.width = getPreferWidthByDuration(contentView.resources.getDimensionPixelSize(R.dimen.d_60), contentView.resources.getDimensionPixelSize(R.dimen.d_15),
                        it.duration)
            }
            contentView.findViewById<TextView>(R.id.tv_audio_duration)?.text = contentView.resources.getString(R.string.format_txt_second, it.duration)
        }

    }

    private fun setReadState(contentView: View?) {
        contentView?.findViewById<SpeakView>(R.id.widget_audio)?.setItemColor(R.color.c_545454)
        contentView?.findViewById<TextView>(R.id.tv_audio_duration)?.setTextColor(contentView.resources.getColor(R.color.c_545454))
    }

    private fun setUnReadState(contentView: View?) {
        contentView?.findViewById<SpeakView>(R.id.widget_audio)?.setItemColor(R.color.c_04d5e3)
        contentView?.findViewById<TextView>(R.id.tv_audio_duration)?.setTextColor(contentView.resources.getColor(R.color.c_04d5e3))
    }

    override fun getMsgType(): Int {
        return 3
    }

    /**
     * Releases the player only if it was ever created.
     */
    override fun onDestroy() {
        mPlayer?.destroy()
    }
}
