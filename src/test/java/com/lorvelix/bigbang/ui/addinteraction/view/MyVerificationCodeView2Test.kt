/*
 * Drives a MyVerificationCodeView2 by setting text on its inner edit text and counts the
 * callback's input() calls. With setEtNumber(0), spaces are dropped, the first entry reports input
 * once, content stops at ten characters and the field is left empty after the last entry.
 */
package com.lorvelix.bigbang.ui.addinteraction.view

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The answer of a fill-in-the-blank interaction is what is typed into this view, one box a
 * character, at most ten.
 */
@RunWith(RobolectricTestRunner::class)
class MyVerificationCodeView2Test {

    @Test
    fun typedCharactersFillBoxesUpToTheLimitAndReportFirstInputOnce() {
        val view = MyVerificationCodeView2(RuntimeEnvironment.getApplication())
        view.setEtNumber(0)
        var inputs = 0
        view.setmMyVerificationCodeViewInputResultCallBack(object : MyVerificationCodeViewInputResultCallBack {
            override fun input() { inputs++ }
            override fun clear() {}
        })

        view.editText.setText("ab")
        view.editText.setText(" c ")
        assertEquals("abc", view.getInputContent())
        // The second entry adds to the content without a second input() call.
        assertEquals(1, inputs)

        view.editText.setText("defghijklm")
        // abc plus defghijklm is 13 characters; only the first ten, abcdefghij, are kept.
        assertEquals("abcdefghij", view.getInputContent())
        assertEquals("", view.editText.text.toString())
    }
}
