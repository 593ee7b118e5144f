/*
 * Shows one selectable location type row, an icon and a name, whose selected look comes from a
 * bound LocationTypeItemModel. bind(model, listener) stores the model and draws it, setChosen
 * swaps background, icon and check mark between the model's selected and deselected resources and
 * writes the flag back to the model, and the getters read the shown name and the model's location
 * type.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.utils.CommonViewUtils
import com.lorvelix.bigbang.ui.model.LocationTypeItemModel

class LocationTypeItemView : RelativeLayout {

    companion object {
        /**
         * The as cast throws ClassCastException unless the inflated layout's root is this class.
         */
        fun newInstance(parent: ViewGroup): LocationTypeItemView
                = CommonViewUtils.newInstance(parent, R.layout.layout_location_type_item_view) as LocationTypeItemView

        fun newInstance(context: Context): LocationTypeItemView
                = CommonViewUtils.newInstance(context, R.layout.layout_location_type_item_view) as LocationTypeItemView
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mItemModel: LocationTypeItemModel? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {

    }

    /**
     * setChosen reads its resources from the stored model, so this overload relies on bind(model,
     * listener) having run first.
     */
    fun bind(addressTypeIndicator: Int, addressType: Int, name: Int, chosen: Boolean, onClickListener: OnClickListener) {
        findViewById<ImageView>(R.id.iv_address_type).setImageResource(addressType)
        findViewById<TextView>(R.id.tv_address_name).setText(name)
        setOnClickListener(onClickListener)

        setChosen(chosen)
    }

    fun bind(model: LocationTypeItemModel, listener: OnClickListener) {
        // Stored before setChosen, which reads all its resources from it; mTypeNameRes and
        // mSelected must be non-null or !! throws.
        mItemModel = model
        findViewById<TextView>(R.id.tv_address_name).setText(model.mTypeNameRes!!)
        setChosen(model.mSelected!!)
        setOnClickListener(listener)
    }

    fun setChosen(isSelect: Boolean) {
        mItemModel?.mSelected = isSelect
        if (isSelect) {
            setBackgroundResource(mItemModel?.mBgSelected!!)
            findViewById<ImageView>(R.id.iv_address_type).setImageResource(mItemModel?.mTypeResSelected!!)
            findViewById<ImageView>(R.id.iv_chosen).visibility = View.VISIBLE
        } else {
            setBackgroundResource(mItemModel?.mBgDeselected!!)
            findViewById<ImageView>(R.id.iv_address_type).setImageResource(mItemModel?.mTypeResDeselected!!)
            // GONE hides the check mark without reserving its space.
            findViewById<ImageView>(R.id.iv_chosen).visibility = View.GONE
        }
    }

    fun getLocationTypeName(): String {
        return findViewById<TextView>(R.id.tv_address_name).text.toString()
    }

    fun getLocationType(): Int? {
        // Null until bind(model, listener) has been called.
        return mItemModel?.mLocationType
    }
}
