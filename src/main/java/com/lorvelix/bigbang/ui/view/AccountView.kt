/*
 * Shows a one-line account summary in the inflated layout's info text view: a gender label with a
 * matching left icon, then the star sign, province and city joined by separators.
 */
package com.lorvelix.bigbang.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.common.extension.drawLeft
import com.lorvelix.bigbang.ui.model.login.AccountInfo

class AccountView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_account, this)
    }

    fun setAccountInfo(account: AccountInfo?) {
        // A null account changes nothing, so the text and icon from any earlier call stay in
        // place.
        account?.let {
            val resultSb = StringBuilder()
            when (account.gender) {
                "1" -> {
                    resultSb.append(context?.getString(R.string.txt_gender_male))
                    findViewById<TextView>(R.id.tv_account_info)?.drawLeft(R.mipmap.ic_user_male)
                }
                "2" -> {
                    resultSb.append(context?.getString(R.string.txt_gender_female))
                    findViewById<TextView>(R.id.tv_account_info)?.drawLeft(R.mipmap.ic_user_female)
                }
                else -> {
                    // Any other gender value gets no label and no left icon, so the text can begin
                    // with the separator, e.g. "   |   " followed by the star sign.
                    findViewById<TextView>(R.id.tv_account_info)?.drawLeft(null)
                }
            }
            // A non-empty birthday only decides whether the star sign is shown; the birthday
            // itself is never shown.
            if (!TextUtils.isEmpty(account.birthday)) {
                resultSb.append("   |   ${account.astro}")
            }
            if (!TextUtils.isEmpty(account.province)) {
                resultSb.append("   |   ${account.province}")
            }
            if (!TextUtils.isEmpty(account.city)) {
                resultSb.append(" ${account.city}")
            }
            findViewById<TextView>(R.id.tv_account_info)?.text = resultSb.toString()
        }
    }

}
