/*
 * Shows the cached account's profile as rows of ItemView and lets the user edit each field.
 * initViews attaches one touch listener to the eight rows and asks the presenter for the account
 * of the uid held in CommonCache. Results come back through bind, keyed by a string tag, and
 * update both mAccountInfo and the matching row. Taps either open a setting screen for a result,
 * which onActivityResult applies by request code, or open a dialog whose choice is sent through
 * userUpdate with the tag that bind later handles. mAccountInfo, mGroupData and one lazily built
 * loading dialog are shared by all these paths.
 */
package com.lorvelix.bigbang.ui.activity.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.activity.BaseTitleActivity
import com.lorvelix.bigbang.base.interfaces.IBaseModel
import com.lorvelix.bigbang.base.interfaces.IBaseView
import com.lorvelix.bigbang.base.interfaces.IPresenter
import com.lorvelix.bigbang.common.CommonCache
import com.lorvelix.bigbang.common.extension.loadCImgByDeftBorder
import com.lorvelix.bigbang.ui.activity.login.AvatarActivity
import com.lorvelix.bigbang.ui.dialog.ActionDialog
import com.lorvelix.bigbang.ui.dialog.CityDialog
import com.lorvelix.bigbang.ui.dialog.DateDialog
import com.lorvelix.bigbang.ui.dialog.ItemDialog
import com.lorvelix.bigbang.ui.dialog.LoadingDialog
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.manager.MyGroupManager
import com.lorvelix.bigbang.ui.model.login.AccountInfo
import com.lorvelix.bigbang.ui.model.login.CommonDialogInfo
import com.lorvelix.bigbang.ui.model.login.UserModel
import com.lorvelix.bigbang.ui.presenter.ProfilePresenter
import com.lorvelix.bigbang.ui.view.ItemView
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.common.dialog.CommonFragmentDialog
import com.lorvelix.network.core.HttpParamsBuilder
import org.jetbrains.anko.startActivityForResult

/**
 * 个人信息
 */
class ProfileInfoActivity : BaseTitleActivity() {

    /**
     * Created only in getPresenter; every call through it uses ?., so any call made while it is
     * still null is skipped without error.
     */
    var mProfilePresenter: ProfilePresenter? = null

    // 个人信息
    var mAccountInfo: AccountInfo? = null

    private var mLoadingDialog: LoadingDialog? = null

    /**
     * One listener serves all rows and branches on view id; request codes 0 (nickname), 1 (intro)
     * and 2 (avatar) must match the branches in onActivityResult.
     */
    var mTouchListener: OnClickEffectTouchListener = object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            when (view?.id) {
                R.id.profile_item_avatar -> {
                    // 头像
                    startActivityForResult<AvatarActivity>(2, "avatar" to mAccountInfo?.avatar)
                }
                // The setting screen gets the row's own label as its title, the current value
                // under "mData" and a type (0 here, 1 for intro); its answer returns under the
                // same "mData" key.
                R.id.profile_item_nickname -> {
                    // 昵称
                    startActivityForResult<ProfileSettingActivity>(0,
                            "title" to findViewById<ItemView>(R.id.profile_item_nickname).itemTitle()?.text,
                            "mData" to mAccountInfo?.nickname,
                            "type" to 0)
                }
                R.id.profile_item_intro -> {
                    // 简介
                    startActivityForResult<ProfileSettingActivity>(1,
                            "title" to findViewById<ItemView>(R.id.profile_item_intro).itemTitle()?.text,
                            "mData" to mAccountInfo?.intro,
                            "type" to 1)
                }
                R.id.profile_item_id -> {
                    // id
                    val idContent = findViewById<ItemView>(R.id.profile_item_id)?.itemContent()?.text ?: return
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", idContent)
                    clipboard.setPrimaryClip(clip)
                    ToastUtils.show(getString(R.string.txt_toast_id), R.mipmap.ic_toast_success)
                }
                R.id.profile_item_gender -> {
                    // 性别
                    if (mGenderData == null) {
                        mGenderData = ArrayList<CommonDialogInfo>()
                        mGenderData?.add(CommonDialogInfo(1, getString(R.string.txt_gender_male)))
                        mGenderData?.add(CommonDialogInfo(2, getString(R.string.txt_gender_female)))
                    }

                    // The row's current text is passed as the preselected option.
                    ActionDialog(this@ProfileInfoActivity, mGenderData, object : ActionDialog.DialogActionListener {
                        override fun onDialogActionBack(position: Int, data: Any?) {
                            // The cast assumes the dialog hands back a CommonDialogInfo; any other
                            // type would throw ClassCastException.
                            val commonDialogInfo = data as CommonDialogInfo
                            val params = HttpParamsBuilder()
                                    .putParams("gender", commonDialogInfo.type)
                                    .build()
                            mProfilePresenter?.userUpdate(params, "gender")
                        }
                    }, findViewById<ItemView>(R.id.profile_item_gender)?.itemContent()?.text?.toString()).show()
                }
                R.id.profile_item_astro -> {
                    // 星座
                    DateDialog.Builder(this@ProfileInfoActivity)
                            .setTitle(getString(R.string.txt_select_birthday))
                            .setDefaultDate(2000, 1, 1)
                            .setSelectDate(mAccountInfo?.birthday)
                            .setDateListener(object : DateDialog.DialogDateListener {
                                // The chosen date is sent with tag "birthday"; the row is only
                                // changed later, in bind, from the birthday and astro the response
                                // carries.
                                override fun onDialogDateBack(date: String) {
                                    val params = HttpParamsBuilder().putParams("birthday", date).build()
                                    mProfilePresenter?.userUpdate(params, "birthday")
                                }
                            }).build().show()
                }
                R.id.profile_item_site -> {
                    // 地点
                    CityDialog.Builder(this@ProfileInfoActivity)
                            .setTitle(getString(R.string.txt_select_site))
                            .setSelect(mAccountInfo?.province, mAccountInfo?.city)
                            .setCityListener(object : CityDialog.DialogCityListener {
                                override fun onDialogCityBack(province: String, city: String) {
                                    val params = HttpParamsBuilder()
                                            .putParams("province", province)
                                            .putParams("city", city)
                                            .build()
                                    // The tag "province_city" must match the bind branch that
                                    // writes both fields back and rebuilds the row text.
                                    mProfilePresenter?.userUpdate(params, "province_city")
                                }
                            }).build().show()
                }
                R.id.profile_item_room -> {
                    // 公会
                    showItemDialog()
                }
            }
        }

    }

    /**
     * Built once on first use so that showDelay during an avatar upload and hide in bind act on
     * the same instance.
     */
    private fun getMLoadingDialog(): LoadingDialog? {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }

        return mLoadingDialog
    }

    var mGenderData: MutableList<CommonDialogInfo>? = null

    /**
     * Null until setIntroRoom runs, then an empty list until the group callback replaces it;
     * showItemDialog does nothing while it is null.
     */
    var mGroupData: List<CommonDialogInfo>? = null

    override fun getPresenter(): IPresenter<IBaseView<*>> {
        if (mProfilePresenter == null) {
            mProfilePresenter = ProfilePresenter(this)
        }

        // Unchecked cast of the concrete presenter to the generic type the base class expects.
        return mProfilePresenter as IPresenter<IBaseView<*>>
    }

    override fun getView(): ViewGroup {
        return mRootContainer
    }

    override fun getTitleText(): String {
        return getString(R.string.txt_setting_data)
    }

    /**
     * "error" (a failed upload or update, with or without data) takes the loading dialog down;
     * other null data returns before any tag is checked.
     */
    override fun bind(tag: String?, data: IBaseModel?, listData: MutableList<Any>?) {
        // "error" is checked before the null test so the loading dialog is hidden even when no
        // data arrives.
        if (tag == "error") {
            getMLoadingDialog()?.hide()
            return
        }

        if (data == null) {
            return
        }

        // Only this tag carries a UserModel; a full reload replaces mAccountInfo and redraws every
        // row.
        if (tag == "user_info") {
            mAccountInfo = (data as UserModel).account
            initAccount()
            return
        }

        // Every remaining tag, known or not, must carry an AccountInfo, or this cast throws
        // ClassCastException.
        data as AccountInfo
        when (tag) {
            "avatar" -> {
                getMLoadingDialog()?.hide()

                CommonFragmentDialog.Builder().setContentRes(R.string.tip_update_avatar).setRightButton(R.string.txt_ok, null)
                        .build().show(this)
            }
            "group" -> {
                // Only the id is stored; setIntroRoom fetches the group list again to find the
                // label that matches it.
                mAccountInfo?.groupId = data.groupId
                setIntroRoom()
            }
            "gender" -> {
                mAccountInfo?.gender = data.gender
                // A gender other than "1" or "2" is stored but leaves the row text as it was.
                if (data.gender == "1") {
                    val itemView = findViewById<ItemView>(R.id.profile_item_gender)
                    itemView?.itemContent()?.text = getString(R.string.txt_gender_male)
                } else if (data.gender == "2") {
                    val itemView = findViewById<ItemView>(R.id.profile_item_gender)
                    itemView?.itemContent()?.text = getString(R.string.txt_gender_female)
                }
            }
            "province_city" -> {
                mAccountInfo?.province = data.province
                mAccountInfo?.city = data.city
                // With province "A" and city "B" the row reads "A B"; an empty province leaves
                // just "B".
                if (!TextUtils.isEmpty(data.province)) {
                    findViewById<ItemView>(R.id.profile_item_site)?.itemContent()?.text = data.province + " " + data.city
                } else {
                    findViewById<ItemView>(R.id.profile_item_site)?.itemContent()?.text = data.city
                }
            }
            "birthday" -> {
                mAccountInfo?.birthday = data.birthday
                mAccountInfo?.astro = data.astro
                // The row reads birthday, a slash, then astro; an empty birthday leaves the
                // previous text.
                if (!TextUtils.isEmpty(data.birthday)) {
                    findViewById<ItemView>(R.id.profile_item_astro)?.itemContent()?.text = data.birthday + "/" + data.astro
                }
            }
        }
    }

    override fun initViews() {
        initListener()
        // The uid comes from CommonCache and may be null, in which case null is passed on to the
        // presenter.
        mProfilePresenter?.getAccountInfo(CommonCache.getInstance().accountInfo?.uid)
    }

    private fun initListener() {
        findViewById<ItemView>(R.id.profile_item_avatar)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_nickname)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_id)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_intro)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_gender)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_astro)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_site)?.setOnTouchListener(mTouchListener)
        findViewById<ItemView>(R.id.profile_item_room)?.setOnTouchListener(mTouchListener)
    }

    private fun initAccount() {
        // With no account loaded nothing is drawn.
        val data = mAccountInfo ?: return

        findViewById<ItemView>(R.id.profile_item_avatar)?.itemImage()?.loadCImgByDeftBorder(data.avatar)
        findViewById<ItemView>(R.id.profile_item_nickname)?.itemContent()?.text = data.nickname
        findViewById<ItemView>(R.id.profile_item_id)?.itemContent()?.text = data.uid
        findViewById<ItemView>(R.id.profile_item_intro)?.itemContent()?.text = data.intro
        // With an empty birthday the row keeps its layout text.
        if (!TextUtils.isEmpty(data.birthday)) {
            findViewById<ItemView>(R.id.profile_item_astro)?.itemContent()?.text = data.birthday + "/" + data.astro
        }
        if (data.gender == "1") {
            val itemView = findViewById<ItemView>(R.id.profile_item_gender)
            itemView?.itemContent()?.text = getString(R.string.txt_gender_male)
        } else if (data.gender == "2") {
            val itemView = findViewById<ItemView>(R.id.profile_item_gender)
            itemView?.itemContent()?.text = getString(R.string.txt_gender_female)
        }
        // Same formatting as the "province_city" branch of bind: "province city", or only the city
        // when province is empty.
        if (!TextUtils.isEmpty(data.province)) {
            findViewById<ItemView>(R.id.profile_item_site)?.itemContent()?.text = data.province + " " + data.city
        } else {
            findViewById<ItemView>(R.id.profile_item_site)?.itemContent()?.text = data.city
        }

        setIntroRoom()
    }

    private fun setIntroRoom() {
        // Reset to an empty list first, so the group dialog can open, empty, before the async
        // callback arrives.
        mGroupData = ArrayList()
        MyGroupManager.getInstance().getMyGroup(object : MyGroupManager.GroupBackListener {
            override fun backMyGroup(group: List<CommonDialogInfo>) {
                mGroupData = group
                // The row takes the content of the first group whose id equals the account's
                // groupId; with no match the row text is left unchanged.
                for (item in group) {
                    if (mAccountInfo?.groupId == item.id) {
                        findViewById<ItemView>(R.id.profile_item_room)?.itemContent()?.text = item.content
                        break
                    }
                }
            }

        })
    }

    override fun getContentLayoutId() = R.layout.layout_activity_profile_info

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled screens change nothing.
        if (resultCode != RESULT_OK) {
            return
        }

        // All three request codes read the same "mData" extra; for nickname and intro a null
        // result clears the field and the row.
        val result = data?.getStringExtra("mData")
        when (requestCode) {
            0 -> {
                // Only local state and the row are updated here; this method sends no request for
                // the nickname.
                mAccountInfo?.nickname = result
                findViewById<ItemView>(R.id.profile_item_nickname)?.itemContent()?.text = result

                CommonFragmentDialog.Builder().setContentRes(R.string.tip_update_nickname).setRightButton(R.string.txt_ok, null)
                        .build().show(this)
            }
            1 -> {
                mAccountInfo?.intro = result
                findViewById<ItemView>(R.id.profile_item_intro)?.itemContent()?.text = result
            }
            2 -> {
                // With no avatar returned, nothing happens.
                val avatar = result ?: return
                // A value starting with "http" is treated as an already hosted image and sent
                // straight through userUpdate without the loading dialog; anything else is
                // uploaded first, and the dialog stays up until bind receives "avatar" or "error".
                if (avatar.startsWith("http")) {
                    val params = HttpParamsBuilder().putParams("avatar", avatar).build()
                    mProfilePresenter?.userUpdate(params, "avatar")
                } else {
                    mProfilePresenter?.uploadAvatar(avatar)
                    getMLoadingDialog()?.showDelay()
                }
            }
        }
    }

    /**
     * Opens only once mGroupData exists; the current groupId is passed as the selection, and the
     * pick is sent with tag "group", which bind handles by storing the new id.
     */
    fun showItemDialog() {
        val groupData = mGroupData
        if (groupData != null) {
            ItemDialog(this, getString(R.string.txt_select_room), groupData,
                    object : ItemDialog.DialogItemListener {
                        override fun onDialogItemBack(item: CommonDialogInfo) {
                            val params = HttpParamsBuilder().putParams("group_id", item.id).build()
                            mProfilePresenter?.userUpdate(params, "group")
                        }
                    }, mAccountInfo?.groupId).show()
        }
    }
}
