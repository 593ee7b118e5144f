/*
 * Sample screen that shows a button and a chat input area. A click on the button asks for the
 * record-audio permission with request code 100. The activity also observes EventDispatcher for
 * its own action string; when that action arrives, the event data replaces the button's text. The
 * presenter, view and bind hooks do nothing.
 */
package com.lorvelix.bigbang.sample

import android.Manifest
import android.view.View
import android.widget.Button

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.ui.controller.ChatInputViewController
import com.growingio.android.sdk.autoburry.VdsAgent

class TestCropActivity : BaseActivity(), EventDispatcher.ObserverListener {

    override fun getContentLayoutId(): Int {
        return R.layout.layout_activity_test_crop
    }

    lateinit var inputViewController: ChatInputViewController

    override fun initViews() {
        findViewById<Button>(R.id.clip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                VdsAgent.onClick(this, view)
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 100)
            }
        })
        // The activity is both the lifecycle owner and the listener, so callback receives events
        // sent for this action.
        EventDispatcher.getInstance().observer(action, this, this)

        inputViewController = ChatInputViewController(findViewById(R.id.layout_input))

    }

    override fun bind(type: String, data: IBaseModel, listData: List<*>) {

    }

    override fun getView(): View? {
        return null
    }

    companion object {
        private const val TAG = "TestActivity"
    }

    val action = "显示时间指令"
    override fun callback(action: String?, data: Any?) {
        // Compares with the property, because the parameter of the same name shadows it.
        if(action==this.action){
            // data must be a non-null String for this action, because the unchecked cast throws
            // otherwise.
            findViewById<Button>(R.id.clip).text=data as String

        }

    }

    override fun getPresenter(): IPresenter<IBaseView<*>>? {
        return null
    }
}
