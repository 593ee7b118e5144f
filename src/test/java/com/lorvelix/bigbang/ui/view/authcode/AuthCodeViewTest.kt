package com.lorvelix.bigbang.ui.view.authcode

import android.view.KeyEvent
import android.widget.TextView
import com.lorvelix.bigbang.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SMS code of the phone login is typed into four cells; the code is finished at four digits. */
@RunWith(RobolectricTestRunner::class)
class AuthCodeViewTest {

    private lateinit var view: AuthCodeView
    private val reports = mutableListOf<Pair<String, Boolean>>()

    @Before
    fun setUp() {
        view = AuthCodeView(RuntimeEnvironment.getApplication())
        view.setInputListener { code, finished -> reports.add(code to finished) }
    }

    @Test
    fun digitsFillTheCellsUntilFourAndBackspaceTakesTheLastOne() {
        "12345".forEach { view.et_code.setText(it.toString()) }

        assertEquals(listOf("1" to false, "12" to false, "123" to false, "1234" to true), reports)
        assertEquals("4", view.findViewById<TextView>(R.id.tv_code4).text.toString())

        view.et_code.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("123" to false, reports.last())
        assertEquals("", view.findViewById<TextView>(R.id.tv_code4).text.toString())
    }

    @Test
    fun aWholeCodeReplacesTheEntryAndOtherLengthsAreDropped() {
        view.et_code.setText("7")
        view.et_code.setText("12")
        assertEquals("7", view.authCode)

        view.et_code.setText("9876")
        assertEquals("9876" to true, reports.last())

        view.clearAuthCode()
        assertEquals("" to false, reports.last())
    }
}
