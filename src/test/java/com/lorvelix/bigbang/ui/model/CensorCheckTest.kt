package com.lorvelix.bigbang.ui.model

import android.app.Activity
import android.os.Looper
import android.view.View
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.ui.presenter.LoginPresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's own network layer (HttpRequestManager with the CommonNetConfig the Application sets)
 * gets a reply from the server stand-in: the censor check a new nickname goes through (J4), sent
 * by LoginPresenter.checkNickName and bound back as CensorModel on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class CensorCheckTest {

    /** Binds of a presenter, as a screen gets them. */
    class Binds : IBaseView<IBaseModel> {
        val received = mutableListOf<Pair<String, IBaseModel?>>()
        override fun bind(viewType: String, mainData: IBaseModel?, subData: List<Any>?) {
            received.add(viewType to mainData)
        }
        override fun getView(): View? = null

        /** Lets the replies arrive on the main thread until [key] is bound (10 s at most). */
        fun await(key: String): IBaseModel? {
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                received.firstOrNull { it.first == key || it.first == "error" }?.let {
                    received.remove(it)
                    assertEquals(key, it.first)
                    return it.second
                }
                Thread.sleep(20)
            }
            throw AssertionError("no $key")
        }
    }

    private fun check(nickname: String): Int {
        val binds = Binds()
        val presenter = LoginPresenter(Robolectric.buildActivity(Activity::class.java).get())
        presenter.attachView(binds)
        presenter.checkNickName(nickname)
        return (binds.await(LoginPresenter.CHECK_NICKNAME) as CensorModel).censor
    }

    @Test
    fun aNicknameWithARefusedWordReadsCensorOneAndAPlainOneZero() {
        assertEquals(1, check("shit happens"))
        assertEquals(0, check("小明"))
    }
}
