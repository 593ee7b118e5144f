/*
 * showTopicInputDialog builds an EditText prefilled with the room's current subject and capped at
 * TOPIC_MAX_LENGTH characters. On OK it passes the text to setTopic, which trims it and sends it
 * through SimpleIMManager.
 */
package com.lorvelix.bigbang.ui.controller.group

import android.text.InputFilter
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.common.dialog.CommonFragmentDialog
import org.jetbrains.anko.dip

/**
 * The owner's room topic: an input dialog whose text goes to the room as "set_subject"; the echo
 * of the room puts the topic tip into the chat.
 */
class GroupTopicController(private val mActivity: FragmentActivity) {

    companion object {
        /**
         * Applied only by the dialog's LengthFilter; setTopic itself accepts any length.
         */
        const val TOPIC_MAX_LENGTH = 50
    }

    fun showTopicInputDialog() {
        val input = EditText(mActivity)
        input.setHint(R.string.txt_topic)
        input.filters = arrayOf(InputFilter.LengthFilter(TOPIC_MAX_LENGTH))
        // A room with no subject yet leaves the field empty, since setText treats null as empty
        // text.
        input.setText(SimpleIMManager.getInst().roomHandler.groupLiveInfo?.subject)
        // dip converts 15 and 10 dp to pixels for this screen's density: 15 dp is 45 px at density
        // 3.
        input.setPadding(mActivity.dip(15), mActivity.dip(10), mActivity.dip(15), mActivity.dip(10))
        CommonFragmentDialog.Builder()
                .setTitleRes(R.string.txt_label_topic)
                .setContentView(input)
                .setLeftButton(R.string.txt_cancel, null)
                .setRightButton(R.string.txt_ok) { _, _ -> setTopic(input.text.toString()) }
                .build()
                .show(mActivity)
    }

    fun setTopic(topic: String) {
        // Trimmed first, so "  hi  " is sent as "hi" and an entry of only spaces counts as empty.
        val subject = topic.trim()
        // An empty topic is not sent: the room would show no tip for it
        if (subject.isEmpty()) {
            return
        }
        SimpleIMManager.getInst().setSubject(subject, null)
    }
}
