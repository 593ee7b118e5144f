/*
 * Shows a letter-sorted list of countries with a side index bar and returns the tapped country's
 * code to the caller. initViews creates the SortListController on the container, attaches an empty
 * CountryAdapter, and only then loads the data, because getCountryData uses the controller for
 * letters and the side bar. Tapping a row sends "countryCode" back with RESULT_OK and closes the
 * screen.
 */
package com.lorvelix.bigbang.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.TitleHandler
import com.lorvelix.bigbang.common.extension.bottomEnter
import com.lorvelix.bigbang.common.extension.bottomExit
import com.lorvelix.bigbang.ui.adapter.CountryAdapter
import com.lorvelix.bigbang.ui.controller.SortListController
import com.lorvelix.bigbang.ui.listener.ItemClickViewListener
import com.lorvelix.bigbang.ui.model.login.CountryInfo
import com.lorvelix.bigbang.ui.view.lettersort.LetterComparator
import java.util.Collections

class CountrySelectActivity : BaseTitleActivity(), ItemClickViewListener {
    override fun onItemClick(position: Int) {
        super<ItemClickViewListener>.onItemClick(position)
    }

    override fun onItemClick(flag: Int, model: Any?, params: View?) {
        super<ItemClickViewListener>.onItemClick(flag, model, params)
    }

    override fun onItemLongClick(position: Int, data: Any?, values: View?) {
        super<ItemClickViewListener>.onItemLongClick(position, data, values)
    }

    override fun getView(): View = mRootContainer

    override fun startActivityAnim() {
        bottomEnter()
    }

    override fun closeActivityAnim() {
        bottomExit()
    }

    override fun getTitleText() = getString(R.string.txt_select_country)

    lateinit var mController: SortListController
    lateinit var mAdapter: CountryAdapter
    lateinit var mCountryData: MutableList<CountryInfo>

    var mCountryCode: String? = null
    override fun initViews() {
        mCountryCode = intent?.getStringExtra("countryCode")
        mController = SortListController(findViewById(R.id.country_container))
        mCountryData = ArrayList<CountryInfo>()
        mAdapter = CountryAdapter(mCountryData, this, 4)
        mController.setAdapter(mAdapter)
        // Must follow controller creation, since loading calls mController.getLetter and
        // setSideBar.
        getCountryData()
    }

    override fun customTitle(handler: TitleHandler?) {
        super.customTitle(handler)
        handler?.setTitleLeft(R.mipmap.ic_close, null)
    }

    /**
     * Each resource entry is split on "*". Entries with fewer than two parts are dropped, and any
     * parts beyond the second are ignored.
     */
    private fun getCountryData() {
        val countryData = ArrayList<CountryInfo>()
        resources.getStringArray(R.array.country_code_china_ch).forEach {
            val data = it.split("*")
            if (data.size > 1) {
                // Entries from the first array get the fixed letter "A" instead of one computed by
                // getLetter.
                countryData.add(CountryInfo(data[0], data[1], "A"))
            }
        }
        val countryValue = resources.getStringArray(R.array.country_code_list_ch)
        countryValue.forEach {
            val data = it.split("*")
            if (data.size > 1) {
                countryData.add(CountryInfo(data[0], data[1], mController.getLetter(data[0])))
            }
        }
        // Sorting happens before the side bar and adapter get the list, so both see the same
        // order.
        Collections.sort(countryData, LetterComparator())
        mController.setSideBar(countryData)
        mAdapter.appendData(countryData)
    }

    override fun onItemClick(position: Int, data: Any?) {

        data?.run {
            // The cast assumes the adapter always passes CountryInfo; any other type throws
            // ClassCastException.
            val countryInfo = this as CountryInfo
            val intent = Intent()
            intent.putExtra("countryCode", countryInfo.countryCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun bind(params: String?, data: IBaseModel?, moreData: MutableList<Any>?) {
    }

    override fun getContentLayoutId() = R.layout.activity_country_select
    override fun getPresenter() = null
}
