/*
 * Extension helpers that build and show a CommonFragmentDialog with a content string resource and
 * one or two buttons, each of which runs its given callback when clicked.
 */
package com.lorvelix.bigbang.common

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.lorvelix.bigbang.R
import com.lorvelix.common.dialog.CommonFragmentDialog

fun LifecycleOwner.showDialogOnlyOk(context: Context?, content:Int, okCallBack:()->Unit) {
    // Routing through LiveData delays the dialog until this owner is at least started, because
    // observers are only notified while active. A null context means nothing is shown.
    val data = MutableLiveData<Boolean>()
    data.postValue(true)
    data.observe(this, object :Observer<Boolean> {
        override fun onChanged(b: Boolean?) {
            context?.showDialogOnlyOk(content,okCallBack)
        }
    })
}

fun Context.showDialogOnlyOk(content:Int, okCallBack:()->Unit) {
    CommonFragmentDialog.Builder()
        .setContent(getString(content))
        .setRightButton(getString(R.string.txt_ok),
            DialogInterface.OnClickListener { _, _ ->
                okCallBack()
            }
        ).build().show(this)
}

fun Context.showCommonDialog(left:Int, right:Int, content:Int, leftCallBack:()->Unit, rightCallBack:()->Unit) {
    // The dialog is built with setCancelable(false), so the user is expected to choose one of the
    // two buttons.
    CommonFragmentDialog.Builder()
        .setContent(getString(content))
        .setLeftButton(left,
            DialogInterface.OnClickListener { _, _ ->
                leftCallBack()
            }
        ).setRightButton(getString(right),
            DialogInterface.OnClickListener { _, _ ->
                rightCallBack()
            }
        ).setCancelable(false).build().show(this)
}
