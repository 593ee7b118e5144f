/*
 * Keeps the tick state in policyStatus, which other code can read but only the box's own clicks
 * can set, and mirrors it into the root view's selected state.
 */
package com.lorvelix.bigbang.ui.controller

import android.view.ViewGroup
import com.lorvelix.bigbang.R

/**
 * The policy tick box under the login form. It starts unticked; each tap on it toggles
 * policyStatus, which the login screen checks before it goes on.
 */
class LoginPolicyController(viewGroup: ViewGroup) : BaseViewController(viewGroup) {
    var policyStatus = false
        private set

    override fun onCreateLayoutId(): Int? = R.layout.layout_login_policy

    override fun setViews() {
        // Syncs the drawn state with policyStatus before the first tap.
        rv.isSelected = policyStatus
        rv.setOnClickListener {
            policyStatus = !policyStatus
            it.isSelected = policyStatus
        }
    }
}
