/*
 * Unchecks this radio button, doing nothing if it is already unchecked.
 */
package com.lorvelix.bigbang.ui.activity.set.extension

import android.widget.RadioButton

fun RadioButton.noChecked() {
    if(this.isChecked) {
        this.isChecked = false
    }
}
