/*
 * Extension helpers for the story-browsing screens: Glide image loading, dp conversion,
 * relative-time and phone-number text, visibility changes, click throttling, event posting and
 * observing, and lambda wrappers over HTTP, IM and player callbacks. Most helpers hold no state
 * and turn a callback interface into plain lambdas. The one shared state is the file-level
 * lastClickTime, which notQuickClick reads and writes, so every qdClick view shares one one-second
 * window. setCircleUrl and setCornerUrl build RequestOptions and pass them to setUrl. phoneChange
 * chains afterTextChanged, trimSpace and showPhone.
 */
package com.lorvelix.bigbang.ui.ugc.browse.extension

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.solroro.com.exo.IStateListener
import com.lorvelix.base.GlideApp
import com.lorvelix.bigbang.R
import com.lorvelix.bigbang.base.SimpleCallBack
import com.lorvelix.bigbang.base.activity.BaseActivity
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter
import com.lorvelix.bigbang.base.presenter.BasePresenter
import com.lorvelix.bigbang.common.location.LocationService
import com.lorvelix.bigbang.dispatcher.EventDispatcher
import com.lorvelix.bigbang.im.SimpleIMManager
import com.lorvelix.bigbang.im.callback.IUserInfoCallback
import com.lorvelix.bigbang.im.database.model.SimpleUserModel
import com.lorvelix.bigbang.third.exo.ExoPlayHelper
import com.lorvelix.bigbang.ui.controller.BaseViewController
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener
import com.lorvelix.bigbang.ui.ugc.browse.model.Comment
import com.lorvelix.bigbang.ui.ugc.browse.model.CommentList
import com.lorvelix.bigbang.ui.ugc.browse.model.Group
import com.lorvelix.bigbang.ui.ugc.browse.model.StoryRes
import com.lorvelix.bigbang.ui.ugc.browse.model.Story
import com.lorvelix.bigbang.ui.ugc.browse.model.Union
import com.lorvelix.bigbang.ui.view.SoftListenLayout
import com.lorvelix.bigbang.utils.CommonUtil
import com.lorvelix.bigbang.utils.GrayPicTransform
import com.lorvelix.bigbang.utils.ToastUtils
import com.lorvelix.flycotablayout.SlidingTabLayout
import com.lorvelix.flycotablayout.utils.UnreadMsgUtils
import com.lorvelix.flycotablayout.widget.MsgView
import com.lorvelix.network.HttpRequestManager
import com.lorvelix.network.core.TypeTokenWrapper
import com.lorvelix.network.interfaces.DisposableCallBack
import com.lorvelix.network.interfaces.RequestCallBack
import com.lorvelix.utils.SystemTool
import com.growingio.android.sdk.autoburry.VdsAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

const val TEST_IMAGE = "http://e.hiphotos.baidu.com/image/h%3D300/sign=ed9a8c2b982bd4075dc7d5fd4b889e9c/9f2f070828381f300d9a9faaa6014c086e06f036.jpg"
const val TEST_TEXT = "\u4f60\u5927\u7237\u59cb\u7ec8\u662f\u4f60\u5927\u7237"

/**
 * Loads the receiver, which can be any model Glide accepts, as a bitmap with the disk cache off
 * and a cross-fade. Type 0 center-crops and any other value centers inside. A holder of 0, or a
 * null listener or options, leaves that setting out.
 */
fun Any.setUrl(imageView: ImageView, holder: Int = 0, type: Int = 0, listener: RequestListener<Bitmap>? = null, options: RequestOptions? = null) {
    val request = GlideApp.with(imageView).asBitmap()
            .load(this)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transition(BitmapTransitionOptions.withCrossFade())
    if (type == 0) request.centerCrop() else request.centerInside()
    if (options != null) request.apply(options)
    if (holder != 0) request.placeholder(holder)
    if (listener != null) request.listener(listener)
    request.into(imageView)
}

fun Any.setCircleUrl(imageView: ImageView, vararg data: Int) {
    // Only the first vararg is read, as the placeholder resource, and an empty call sets none.
    setUrl(imageView, if (data.isNotEmpty()) data[0] else 0, options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE))
}

fun Any.setNoColorUrl(imageView: ImageView) {
    val request = GlideApp.with(imageView).asBitmap()
            .load(this).transition(GenericTransitionOptions.with(R.anim.small_window_rotate))
    // Circle crop runs first and the gray transform second. Unlike setUrl, the disk cache keeps
    // Glide's default and the transition plays the small_window_rotate animation.
    request.transform(MultiTransformation(CircleCrop(), GrayPicTransform()))
    request.into(imageView)

}

fun Any.setGif(imageView: ImageView) {
    // The receiver is decoded as an animated GIF, with no disk cache.
    GlideApp.with(imageView).asGif().load(this).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
}

fun Any.setCover(imageView: ImageView) {
    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    // frame(0) requests the frame at time 0, so a video source shows its first frame as the cover.
    GlideApp.with(imageView)
            .setDefaultRequestOptions(RequestOptions().frame(0).centerCrop()).load(this).into(imageView)
}

fun Any.setCornerUrl(imageView: ImageView, corner: Int = 4, holder: Int = 0, type: Int = 0) {
    // corner is in dp. At density 2.0 the default 4 gives an 8 px radius, and CenterCrop runs
    // before RoundedCorners, so the corners are cut from the cropped image.
    val radius = imageView.dp2px(corner)
    val transforms: Transformation<Bitmap> = RoundedCorners(radius)
    val options = RequestOptions().transform(CenterCrop(), transforms)
    setUrl(imageView, holder, type, options = options)
}

/**
 * toInt truncates: 1.5 dp at density 1.5 is 2.25 px and becomes 2.
 */
fun View.dp2px(data: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, data, resources?.displayMetrics).toInt()
}

/**
 * Same conversion kept as a Float, for callers that need fractional pixels.
 */
fun View.dp2pxF(data: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, data, resources?.displayMetrics)
}

fun View.dp2px(data: Int): Int {
    return dp2px(data.toFloat())
}

// Relative time text; the receiver is a timestamp in seconds (a Long or its digits) or a
// "yyyy-MM-dd HH:mm:ss" string; any other text is shown as it is.
fun Any.showTime(context: Context, type: Int = 0): String {
    // The ugc_time array needs at least six entries. Entries 1 and 2 are format strings that take
    // a count, and entries 4 and 5 are SimpleDateFormat patterns.
    val timeArray = context.resources.getStringArray(R.array.ugc_time)
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    // A Long is taken as seconds, formatted and parsed again, so milliseconds are dropped.
    val seconds = if (this is Long) this else toString().toLongOrNull()
    // Parsing with a ParsePosition yields null instead of throwing when the text does not match,
    // and then the text itself is returned.
    val date = format.parse(if (seconds != null) format.format(seconds * 1000) else toString(), ParsePosition(0)) ?: return toString()
    // A future time gives a negative ds, which falls into the first branch and shows entry 0.
    val ds = nowTime().time - date.time
    // Example: a date 150 minutes old gives ds 9,000,000 ms, past one hour, so entry 2 is filled
    // with 9,000,000 / 3,600,000 = 2. From 24 up to 48 hours entry 3 is shown, and older dates use
    // pattern 5 when type is 1, else pattern 4.
    return if (ds < 1000 * 60) timeArray[0]
    else if (ds < 1000 * 60 * 60) String.format(timeArray[1], ds / (1000 * 60))
    else if (ds < 24 * 60 * 60 * 1000) String.format(timeArray[2], ds / (60 * 60 * 1000))
    else if (ds < 48 * 60 * 60 * 1000) timeArray[3]
    else if (type != 1) SimpleDateFormat(timeArray[4]).format(date)
    else SimpleDateFormat(timeArray[5]).format(date)
}

// 0: today, 1: yesterday, 2: earlier (receiver is a timestamp in seconds).
fun Long.zone(): Int {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    // Formatting now and parsing it back drops the time of day, leaving the start of today.
    val date = format.parse(format.format(nowTime()))
    // ds is how far the timestamp lies before today's start. Example: one hour before it gives
    // 3,600,000, so 1 is returned.
    val ds = date.time - this * 1000
    return if (ds < 0) 0
    else if (ds < 24 * 60 * 60 * 1000) 1 else 2
}

fun nowTime(): Date {
    val calendar = Calendar.getInstance(Locale.CHINA)
    return calendar.time
}

/**
 * Passing false uses GONE, so the view also gives up its layout space.
 */
fun View.visible(isVisible: Boolean = true) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
    // After the visibility is set, it is also reported through onSetViewVisibility.
    VdsAgent.onSetViewVisibility(this, visibility)
}

/**
 * The default false gives INVISIBLE, which keeps the layout space. This is the opposite default to
 * visible.
 */
fun View.inVisible(isVisible: Boolean = false) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    VdsAgent.onSetViewVisibility(this, visibility)
}

/**
 * Emits a single value after time ms, delivered on the main thread, for use as a delayed trigger.
 */
fun delay(time: Long): Observable<Long> =
        Observable.just(1L).delay(time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())

fun SimpleIMManager.getUser(uid: String, avatar: ((String?) -> Unit)? = null, userResult: ((SimpleUserModel?) -> Unit)? = null) {
    getUserById(uid, object : IUserInfoCallback {
        // Failures are ignored, so neither lambda runs when the lookup fails.
        override fun onGetUserFailed(code: Int, errMsg: String?) {

        }

        override fun onGetUserSucceed(user: SimpleUserModel?) {
            // On success, avatar runs before userResult, and either one can receive null.
            avatar?.invoke(user?.avatar)
            userResult?.invoke(user)
        }

    })
}

fun View.gone() {
    visibility = View.GONE
    VdsAgent.onSetViewVisibility(this, View.GONE)
}

/**
 * A null view counts as not visible.
 */
fun View?.isVisible(): Boolean {
    return this?.visibility == View.VISIBLE
}

/**
 * Follows the order of sendTo.unionIds and skips ids with no entry in unionInfos. A null anywhere
 * along the chain gives an empty list.
 */
fun Story.getUnionList(): List<Union> {
    val list = mutableListOf<Union>()
    storyInfo?.sendTo?.unionIds?.forEach {
        unionInfos?.get(it)?.let { list.add(it) }
    }
    return list
}

/**
 * Same as getUnionList, but for group ids and groupInfos.
 */
fun Story.getGroupList(): List<Group> {
    val list = mutableListOf<Group>()
    storyInfo?.sendTo?.groupIds?.forEach {
        groupInfos?.get(it)?.let { list.add(it) }
    }
    return list
}

// Fills in account and reply names of comments from the accounts map.
fun Any.mixUser(): Any {
    // Changes the receiver in place and returns it for chaining. Receivers other than Story and
    // CommentList come back untouched.
    if (this is Story) {
        commentList?.let {
            for (comment in it) {
                comment.account = accounts?.get(comment.uid)
                comment.subCommentList.forEach {
                    it.account = accounts?.get(it.uid)
                    // A missing or empty replyUid leaves replyName as it was, while an id with no
                    // account sets it to null.
                    it.replyUid?.let { id -> if (id.isNotEmpty()) it.replyName = accounts?.get(id)?.nickname }
                }
                // Set only when there is at least one sub-comment, to the id of the last one in
                // list order.
                if (comment.subCommentList?.size ?: 0 > 0)
                    comment.subLastCommentId = comment.subCommentList.last().commentId
            }
        }
    } else if (this is CommentList) {
        list?.let {
            for (s in it) {
                s.account = accounts?.get(s.uid)
                s.replyUid?.let { id -> if (id.isNotEmpty()) s.replyName = accounts?.get(id)?.nickname }
            }
        }
    }
    return this
}

fun View.setRBac(res: Int) {
    // res is a color resource id, not a color value. setVBac takes a background resource instead.
    setBackgroundColor(resources.getColor(res))
}

fun View.setVBac(res: Int) {
    setBackgroundResource(res)
}

/**
 * Clicks arrive through onTouchClick. The shared notQuickClick window drops any click within a
 * second of the last accepted one on any view, and the lambda runs with the clicked view as
 * receiver.
 */
fun View.qdClick(result: View.() -> Unit) {
    setOnTouchListener(object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            if (view != null)
                if (notQuickClick())
                    result.invoke(view)
        }

    })
}

fun Story.role(): Int {
    // The relation check comes first, so -1 wins over a group role.
    if (storyAccount?.relation == -1)
        return -1
    // A role printed as 2 or 9 gives -2. A null role prints as null and falls through to 0.
    if (userGroupInfo?.role.toString() == "2")
        return -2
    if (userGroupInfo?.role.toString() == "9")
        return -2
    return 0
}

fun String.isJoin(): Boolean {
    // Empty text and "0" both mean not joined. Any other text, even whitespace, counts as joined.
    return this.isNotEmpty() && this != "0"
}

fun MutableList<String>.checkEmpty(run: () -> Unit = {}, empty: () -> Unit = {}) {
    // run is called when the list has items and empty when it has none; both default to doing
    // nothing.
    if (isEmpty()) empty.invoke() else run.invoke()

}

fun View.qdClickQuick(result: View.() -> Unit) {
    setOnTouchListener(object : OnClickEffectTouchListener() {
        override fun onTouchClick(view: View?) {
            // Same as qdClick without the one-second throttle.
            view?.let(result)
        }

    })
}

fun EditText.afterTextChanged(vararg afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // The first lambda runs after each change with the new text. A second, if given, runs from
        // onTextChanged, and any further lambdas are never called.
        override fun afterTextChanged(s: Editable) = afterTextChanged[0].invoke(s.toString())
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (afterTextChanged.size > 1)
                afterTextChanged[1].invoke(s.toString())
        }
    })
}

// Keeps the input formatted as a spaced phone number.
fun EditText.phoneChange(result: (String) -> Unit) {
    afterTextChanged({
        result.invoke(it)
    }, {
        // Example: typing 13812345678 gives 138 1234 5678. setText fires the watcher again, but
        // the second pass finds the text already formatted, so the string != it check ends the
        // cycle. The cursor is moved to the end.
        val string = it.trimSpace().showPhone()
        if (string != it) {
            setText(string)
            setSelection(string.length)
        }
    })
}

fun EditText.showSoft() = SystemTool.showKeyboard(this)

fun Any.hidesoft() {
    // Only an Activity, or a BaseViewController whose context is an Activity, hides the keyboard;
    // other receivers do nothing.
    when (this) {
        is Activity -> SystemTool.hideKeyBoard(this)
        is BaseViewController -> SystemTool.hideKeyBoard(context as Activity)
    }
}

/**
 * Removes every space and every literal backslash-zero pair, then trims other whitespace at both
 * ends.
 */
fun String.trimSpace(): String = this.replace(" ", "").replace("\\0", "").trim()

fun String.send(data: Any? = null) {
    // The receiver is the event name. data goes with it to EventDispatcher observers, such as
    // those added by registerEvent.
    EventDispatcher.getInstance().postEvent(this, data)
}

/**
 * Both this function and the String.send extension compile to a static send(String, Object), so
 * JvmName gives this one the JVM name sendEvent.
 */
@JvmName("sendEvent")
fun send(event: String, data: Any? = null) = event.send(data)

fun SoftListenLayout.soft(result: (Int) -> Unit, result1: () -> Unit) {
    // result gets the keyboard height when it opens, and result1 runs when it closes.
    setListener(object : SoftListenLayout.OnSoftKeyboardListener {
        override fun softKeyboardPop(height: Int) {
            result.invoke(height)
        }

        override fun softKeyboardClose() {
            result1.invoke()
        }
    })
}

private inline fun <reified T> request(relativeUrl: String, params: Map<String, Any>, noinline result: (String, T) -> Unit) {
    // The reified T lets the response type reach getNetModelType. Only success reaches result,
    // together with the URL, so one lambda can serve several URLs. Start, failure and end do
    // nothing.
    HttpRequestManager.getInst().doGet(relativeUrl, params, object : RequestCallBack<T> {
        override fun onRequestStart(disposableCallBack: DisposableCallBack?) {
        }

        override fun onSuccess(data: T, successMsg: String?) {
            result.invoke(relativeUrl, data)
        }

        override fun onFailed(errCode: Int, errMsg: String?) {

        }

        override fun onRequestEnd() {
        }

    }, TypeTokenWrapper.getNetModelType(T::class.java))

}

private inline fun <reified T> BasePresenter.request(relativeUrl: String, params: Map<String, Any>, noinline result: (String, T) -> Unit) {
    // The presenter must be a BaseLifecyclePresenter for the cast to succeed. data is cast to T
    // without a check, so a mismatch surfaces where result uses it.
    HttpRequestManager.sInst.doGet(relativeUrl, params, object : SimpleCallBack<Any>(this as BaseLifecyclePresenter) {

        override fun onRequestSuccess(data: Any?, successMsg: String?) {
            result.invoke(relativeUrl, data as T)

        }

        override fun onRequestFailed(errCode: Int, errMsg: String?) {
            // The base failure handling runs first, then a non-null message is shown as a toast.
            super.onRequestFailed(errCode, errMsg)
            errMsg?.let { ToastUtils.show(it) }
        }


    }, TypeTokenWrapper.getNetModelType(T::class.java))

}

private inline fun <reified T> BasePresenter.requestPost(relativeUrl: String, params: Map<String, Any>, noinline result: (String, T) -> Unit) {
    // Same as request, but sent as a POST.
    HttpRequestManager.sInst.doPost(relativeUrl, params, object : SimpleCallBack<Any>(this as BaseLifecyclePresenter) {

        override fun onRequestSuccess(data: Any?, successMsg: String?) {
            result.invoke(relativeUrl, data as T)
        }

        override fun onRequestFailed(errCode: Int, errMsg: String?) {
            super.onRequestFailed(errCode, errMsg)
            errMsg?.let { ToastUtils.show(it) }
        }


    }, TypeTokenWrapper.getNetModelType(T::class.java))

}

fun View.getScreenY(): Int {
    val location = IntArray(2)
    getLocationOnScreen(location)
    // getLocationOnScreen fills index 0 with x and index 1 with y.
    return location[1]
}

// Masks the middle digits when secret, otherwise splits the number into 3-4-rest groups.
fun String.showPhone(isSecret: Boolean = false): String {
    if (isSecret) {
        // Example: 13812345678 becomes 138****5678. Text of 1 to 7 characters becomes five stars,
        // and empty text becomes four.
        if (length > 0) {
            if (length < 8)
                return "*****"
            return StringBuilder(this).replace(3, 7, "****").toString()
        }
        return "****"
    } else {
        var string = this
        // Example: 13812345678 gives 138 1234 5678 and 12345 gives 123 45. Three or fewer
        // characters come back unchanged.
        if (length > 7) {
            val first = this.substring(0, 3)
            val sec = this.substring(3, 7)
            val third = this.substring(7, this.length)
            string = "$first $sec $third"
        } else if (length > 3) {
            val first = this.substring(0, 3)
            val sec = this.substring(3, this.length)
            string = "$first $sec"
        }
        return string
    }
}

/**
 * Emits 0 to count-1, the first at once and the rest every time ms, on the main thread. So count 3
 * with 1000 ms lasts about 2 seconds.
 */
fun timer(count: Int, time: Long = 1000): Observable<Long> =
        Observable.interval(0, time, TimeUnit.MILLISECONDS).take(count.toLong()).observeOn(AndroidSchedulers.mainThread())


/**
 * Same ticks with no count, so it runs until disposed.
 */
fun timer(time: Long = 1000): Observable<Long> =
        Observable.interval(0, time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())

fun Story.addComment(comment: Comment) {
    // Only top-level comments, with parentCommentId 0, raise commentNum and go to the head of the
    // list. Replies leave the story unchanged.
    if (comment.parentCommentId == 0) {

        storyInfo?.commentNum = storyInfo!!.commentNum + 1
        commentList?.add(0, comment)
    }
}

// param: start, length, text size in dp, then optional style, color resource and underline flag.
fun TextView.typeFace(text: String, vararg param: Int) {
    val string = SpannableString(text)
    // With fewer than three params, nothing is applied and the text is not set.
    if (param.size < 3)
        return
    val start = param[0]
    val last = param[0] + param[1]
    // The size is given in dp and becomes a ratio of the current textSize. Example: 16 dp at
    // density 2 is 32 px, and with textSize 24 px the span scales by about 1.33.
    val ratio = dp2px(param[2])

    // style is a style value for StyleSpan and color is a color resource id. Any sixth value, even
    // 0, adds an underline.
    val style = if (param.size >= 4) param[3] else null

    val color = if (param.size >= 5) param[4] else null

    val under = if (param.size >= 6) param[5] else null
    string.setSpan(RelativeSizeSpan(ratio / textSize), start, last, 33)
    style?.let {
        string.setSpan(StyleSpan(it), start, last, 33)
    }
    color?.let {
        string.setSpan(ForegroundColorSpan(resources.getColor(it)),start,last,33)
    }
    under?.let {
        string.setSpan(UnderlineSpan(),start,last,33)
    }
    setText(string)
}


fun ImageView.measureWh(re: StoryRes, result: (Int, Int) -> Unit) {
    val max = SystemTool.getScreenWidth() - dp2px(24)
    // Example: a 1080 px screen at density 3 gives max 1008. A width of 200 scales to 1008 / 1125
    // * 200 = 179.2, and a ratio of 1.5 then gives a height of 268.8, reported as 179 and 268.
    val w = if (re.width > max) max - dp2px(24).toFloat() else max.toFloat() / dp2px(375) * re.width
    val h = re.ratio * w
    result.invoke(w.toInt(), h.toInt())
}

fun BaseActivity.registerEvent(event: String, result: (Any?) -> Unit) {
    // The observer is tied to this activity, and result receives only the data, not the event
    // name.
    EventDispatcher.getInstance().observer(event,
            this, object : EventDispatcher.ObserverListener {
        override fun callback(eventName: String?, data: Any?) {
            result.invoke(data)

        }
    })
}

fun SlidingTabLayout.showNumber(index: Int, num: Int, left: Float = 26f, top: Int = 30) {
    // Nothing changes when num is 0 or less or the tab is missing, so an existing badge stays. The
    // first child is taken as the tab strip, and the badge is the rtv_msg_tip view inside the tab
    // at index. left and top are passed through to UnreadMsgUtils.show.
    if (childCount > 0 && num > 0) {
        val child = getChildAt(0) as ViewGroup
        if (index < child.childCount) {
            val view = child.getChildAt(index).findViewById<MsgView>(R.id.rtv_msg_tip)
            UnreadMsgUtils.show(view, num, left, top)
        }
    }
}

fun View.getViewBitmap(): Bitmap {
    isDrawingCacheEnabled = true
    buildDrawingCache()
    if (Build.VERSION.SDK_INT >= 11) {
        // The view is measured exactly at its current size and laid out at its x and y before the
        // cache is copied.
        measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(x.toInt(), y.toInt(), x.toInt() + measuredWidth, y.toInt() + measuredHeight)
    } else {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }
    // The bitmap is taken from the drawing cache, cut to the measured size, and the cache is then
    // turned off and destroyed.
    val bitmap = Bitmap.createBitmap(drawingCache, 0, 0, measuredWidth, measuredHeight)
    isDrawingCacheEnabled = false
    destroyDrawingCache()
    return bitmap
}

/**
 * The JvmName keeps this from clashing with the extension below, which compiles to the same static
 * signature.
 */
@JvmName("registerControllerEvent")
fun registerEvent(controller: BaseViewController, event: String, result: (Any?) -> Unit) = controller.registerEvent(event, result)

fun BaseViewController.registerEvent(event: String, result: (Any?) -> Unit) {
    // Does nothing when context is null. A non-null context must be a BaseActivity, and the
    // observer lives with that activity.
    context?.let {
        with(it as BaseActivity) {
            registerEvent(event, result)
        }
    }
}

// Falls back to a fixed default position when no location is known.
fun distance(lat: Double, lng: Double): String {
    // getDistance takes longitude before latitude, so the arguments are reordered from this
    // function's own order.
    return CommonUtil.getDistance(lng, lat,
            LocationService.getInstance()?.getLastLocation()?.longitude ?: 116.39722824096,
            LocationService.getInstance()?.getLastLocation()?.latitude ?: 39.90960456049)

}

fun Any.trimSpace(): String {
    // EditText is checked before TextView, though both branches read the text. Any other receiver
    // is cleaned from its toString in the same way as String.trimSpace.
    return when (this) {
        is EditText -> text.toString().replace(" ", "").replace("\\0", "").trim()
        is TextView -> text.toString().replace(" ", "").replace("\\0", "").trim()
        else -> toString().replace(" ", "").replace("\\0", "").trim()
    }

}

fun ExoPlayHelper.playVideo(url: String, onStart: () -> Unit, onPause: () -> Unit, onBuffering: () -> Unit, onEnd: () -> Unit, onIdle: () -> Unit) {
    // Each IStateListener callback forwards to the lambda of the same name.
    play(url,
            object : IStateListener {
                override fun onStart() {
                    onStart.invoke()
                }

                override fun onPause() {
                    onPause.invoke()
                }

                override fun onBuffering() {
                    onBuffering.invoke()
                }

                override fun onEnd() {
                    onEnd.invoke()
                }

                override fun onIdle() {
                    onIdle.invoke()
                }


            }
    )
}

/**
 * Because it is inline, code and error may return from the caller. Every Throwable is caught and
 * passed to error, and release runs either way.
 */
inline fun tryCatch(code: () -> Unit = {}, error: (throwable: Throwable) -> Unit = {}, release: () -> Unit = {}) =
        try {
            code()
        } catch (e: Throwable) {
            error.invoke(e)
        } finally {
            release.invoke()
        }

/**
 * There is one value for the whole process, so the throttle spans all views and screens.
 */
private var lastClickTime: Long = 0

// Lets at most one click through per second.
fun notQuickClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    // The gap must exceed 1000 ms. Example: after an accepted click at 0, a click at 1000 is
    // rejected and one at 1001 passes and starts a new window. Rejected clicks do not move the
    // window.
    if (currentTime - lastClickTime > 1000) {
        lastClickTime = currentTime
        return true
    }
    return false
}
