/*
 * Builds its row in init by inflating the tip layout into itself; bindData then fills it. bindData
 * stores the session as a tag and sets the caller's touch listener. It then loads the name, the
 * message preview and the avatar, preferring the explicit nickname and avatar over the session's
 * own. Every argument may be null.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.database.model.SessionItemModel

/**
 * Pop-up tip of a new single-chat message: the sender's avatar and name over the message. The
 * bound session is kept on the tip under R.id.tag_tip_avatar for the touch listener.
 */
class SingleMsgTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.shape_view_msg_tip_bg)
        LayoutInflater.from(context).inflate(R.layout.layout_view_single_msg_tip, this)
    }

    /**
     * nickname and avatar, when given, stand in for the session's remark and stored avatar.
     */
    fun bindData(session: SessionItemModel?, listener: OnTouchListener?, nickname: String?, avatar: String?) {
        // Stored with the listener, so the listener can read the session back through
        // getTag(R.id.tag_tip_avatar).
        setTag(R.id.tag_tip_avatar, session)
        setOnTouchListener(listener)
        // With a null nickname and a null session, the name is left blank.
        findViewById<TextView>(R.id.tv_tip_name).text = nickname ?: session?.mRemark
        // as the chat list shows a session's last message: a text as it is, media by their kind,
        // other kinds (a chat's source, tips) not at all
        findViewById<TextView>(R.id.tv_tip_content).text = when (session?.mMsgType) {
            0 -> session?.mMsgContent
            1 -> context.getString(R.string.txt_session_msg_image)
            2 -> context.getString(R.string.txt_session_msg_video)
            3 -> context.getString(R.string.txt_session_msg_audio)
            else -> null
        }
        // The avatar view's id is the same id used above as the tag key.
        val avatarView = findViewById<RoundImageView>(R.id.tag_tip_avatar)
        avatarView.isCircle(true)
        // Glide shows the default avatar while loading and when the load fails.
        Glide.with(avatarView).load(avatar ?: session?.mSessionAvatar).placeholder(R.mipmap.ic_default_avatar)
                .error(R.mipmap.ic_default_avatar).into(avatarView)
    }
}
