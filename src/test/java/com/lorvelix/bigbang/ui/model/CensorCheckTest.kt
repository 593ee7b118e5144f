package com.lorvelix.bigbang.ui.model

import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.DefaultNetConfig
import com.lorvelix.network.core.HttpParamsBuilder
import com.lorvelix.network.core.TypeTokenWrapper
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The censor check a new nickname goes through (J4): the request LoginPresenter.checkNickName
 * sends, answered by the server stand-in and read into CensorModel.
 */
@RunWith(RobolectricTestRunner::class)
class CensorCheckTest {

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        HttpRequestManager.sInst = null
        HttpRequestManager.getInst().initNetWorker(DefaultNetConfig())
    }

    @After
    fun tearDown() {
        HttpRequestManager.sInst = null
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun check(nickname: String): CensorModel? {
        var reply: CensorModel? = null
        HttpRequestManager.getInst().doGet("https://censor-api.example/api/censor/check",
            HttpParamsBuilder().putParams("content", nickname).build(),
            object : SimpleCallBack<CensorModel>() {
                override fun onRequestSuccess(data: CensorModel?, successMsg: String?) {
                    reply = data
                }
            }, TypeTokenWrapper.getNetModelType(CensorModel::class.java))
        return reply
    }

    @Test
    fun aNicknameWithARefusedWordReadsCensorOneAndAPlainOneZero() {
        assertEquals(1, check("shit happens")!!.censor)
        assertEquals(0, check("小明")!!.censor)
    }
}
