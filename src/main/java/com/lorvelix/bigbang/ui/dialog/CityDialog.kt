/*
 * Builds a two-wheel picker in the shared picker layout. The first wheel lists province names, the
 * middle wheel is hidden, and the third lists the cities of the current province. mProvince and
 * mCity are indexes into mCityList and that province's city list; the wheel listeners keep them in
 * step, and the complete button reads them back. The view and dialog are built from init, so
 * Builder settings must be made before build(), and show() only places the finished dialog.
 */
package com.lorvelix.bigbang.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.model.CityModel
import com.lorvelix.bigbang.ui.view.WheelView
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.common.dialog.CommonFragmentDialog

// 选择地点: a province wheel and the wheel of its cities, from the app's city list
class CityDialog(private val mContext: Context, private val builder: Builder) {
    private lateinit var mView: View
    private var mDialog: CommonFragmentDialog? = null
    private var mCityList: List<CityModel> = ArrayList()
    private var mProvince = 0
    private var mCity = 0

    private fun initDialog() {
        mView = CommonViewUtils.newInstance(mContext, R.layout.layout_dialog_picker)
        mView.findViewById<TextView>(R.id.picker_tv_title)?.text = builder.title
        mCityList = CommonUtil.getCityList(mContext)

        // The place already chosen is shown first; one not in the list starts at the first entry.
        mProvince = mCityList.indexOfFirst { it.name == builder.province }.coerceAtLeast(0)
        // Relies on mProvince being set first, since cities() reads it.
        mCity = cities().indexOf(builder.city).coerceAtLeast(0)

        val provinces = ArrayList<String>()
        // A province with a null name shows as a blank row, so each wheel row keeps the same index
        // as its entry in mCityList, which setDefault(mProvince) relies on.
        mCityList.forEach { provinces.add(it.name ?: "") }
        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setData(provinces)
        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setDefault(mProvince)
        mView.findViewById<WheelView>(R.id.picker_wheel_2)?.visibility = View.GONE
        setCities()

        mView.findViewById<WheelView>(R.id.picker_wheel_1)?.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String?) {
                // Maps the row back by name, so if two provinces share a name the first one wins.
                val index = mCityList.indexOfFirst { it.name == text }
                // Picking the province already current keeps the chosen city; a different province
                // starts at its first city.
                if (index >= 0 && index != mProvince) {
                    mProvince = index
                    mCity = 0
                    setCities()
                }
            }
        })
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String?) {
                val index = cities().indexOf(text)
                // A text not in the list leaves mCity as it was.
                if (index >= 0) mCity = index
            }
        })

        mDialog = CommonFragmentDialog.Builder()
                .setContentView(mView)
                .setCancelable(true)
                .setDialogBgResId(R.drawable.shape_transparent_bg)
                .build()
        mView.findViewById<TextView>(R.id.picker_tv_cancel)?.setOnTouchListener(mTouchListener)
        mView.findViewById<TextView>(R.id.picker_tv_complete)?.setOnTouchListener(mTouchListener)
    }

    /**
     * Gives an empty list when mProvince is out of range or the province's city list is null, so
     * callers need no null checks.
     */
    private fun cities(): List<String> = mCityList.getOrNull(mProvince)?.city ?: ArrayList()

    private fun setCities() {
        // Hands the wheel a new ArrayList rather than the model's own list.
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setData(ArrayList(cities()))
        // mCity must already be set for this province, since it picks the row shown.
        mView.findViewById<WheelView>(R.id.picker_wheel_3)?.setDefault(mCity)
    }

    fun show() {
        mDialog?.setShowAtBottom()?.showMatchWidth(mContext)
    }

    interface DialogCityListener {
        fun onDialogCityBack(province: String, city: String)
    }

    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.picker_tv_cancel -> {
                    mDialog?.dismiss()
                }
                R.id.picker_tv_complete -> {
                    val province = mCityList.getOrNull(mProvince)?.name
                    val city = cities().getOrNull(mCity)
                    // With no provinces, or a province without cities, the listener is not called
                    // but the dialog still closes.
                    if (province != null && city != null) {
                        builder.listener?.onDialogCityBack(province, city)
                    }
                    mDialog?.dismiss()
                }
            }
        }
    }

    init {
        // This block sits after mTouchListener, and Kotlin runs initializers in order, so the
        // listener exists when initDialog attaches it.
        initDialog()
    }

    class Builder(val context: Context) {
        var title: String? = null
        var province: String? = null
        var city: String? = null
        var listener: DialogCityListener? = null

        fun setTitle(title: String?): CityDialog.Builder {
            this.title = title
            return this
        }

        fun setSelect(province: String?, city: String?): CityDialog.Builder {
            this.province = province
            this.city = city
            return this
        }

        fun setCityListener(listener: DialogCityListener?): CityDialog.Builder {
            this.listener = listener
            return this
        }

        fun build(): CityDialog {
            return CityDialog(context, this)
        }
    }
}
