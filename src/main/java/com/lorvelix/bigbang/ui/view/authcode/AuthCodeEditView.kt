/*
 * Builds a row of single-digit numeric EditTexts for entering a code, followed by a transparent
 * overlay View that catches taps. onMeasure records the size, onLayout centres the boxes with
 * mPadding gaps between them, and onDraw underlines them with the same arithmetic. Every text
 * change runs afterTextChanged into focus. focus reports the joined digits and whether every box
 * is full to listener, then focuses the first empty box; when all boxes are filled, it disables
 * them and hides the keyboard instead. The delete key goes through onKey to backFocus, which
 * clears the last filled box. The code relies on children 0 to etTextCount − 1 being the EditTexts
 * and child etTextCount being the overlay.
 */
package com.lorvelix.bigbang.ui.view.authcode

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.lorvelix.bigbang.R
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.regex.Pattern

/**
 * 自定义View - 验证码输入框
 */
class AuthCodeEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr), TextWatcher, View.OnKeyListener {
    /**
     * Called on every focus pass with the digits typed so far, plus true when their count equals
     * etTextCount.
     */
    var listener: ((code: String, complete: Boolean) -> Unit)? = null
    private var sizeH: Int = 0
    private var sizeW: Int = 0
    private val paint: Paint = Paint()

    private val density: Float = resources.displayMetrics.density
    // 以下属性为自定义属性
    private var etTextSize: Float = 18 * density // 文字大小
    private var etTextCount: Int = 0 // 个数
    private var etBackGroundColor: Int = 0xff000000.toInt() // 背景颜色
    private var etTextColor: Int = 0xff000000.toInt() // 文字颜色
    private var etAutoShow: Boolean = true
    /**
     * Whether the last box was empty just before the latest text change. onKey reads it to tell
     * deleting the last box's digit apart from pressing delete on an already empty last box.
     */
    private var lastEtisEmpty: Boolean = false

    private var etBackGround: Int = 0 // 背景
    private var etCursorDrawable: Int = 0 //光标

    private var etWidth = 0f
    private var wtWidthPercent: Float = 0f //占长宽比
    private var mPadding: Float = 0f

    private var etLineColor: Int = 0xff000000.toInt() // 下划线颜色
    private var etLineHeight: Float = 0f //高度

    private var mPasteText: String? = null
    init {
        etTextCount = 4
        etTextSize = 18 * density
        etBackGroundColor = 0xff000000.toInt()
        etTextColor = 0xff000000.toInt()
        etAutoShow = true

        lastEtisEmpty = true

        // Attributes are read by index from the styleable, each with the default shown beside it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AuthCodeEditView)
        etTextSize = typedArray.getDimension(9, 18 * density)
        etTextCount = typedArray.getInteger(8, 4)
        etBackGround = typedArray.getResourceId(2, 0)
        etBackGroundColor = typedArray.getColor(1, 0xff000000.toInt())
        etTextColor = typedArray.getColor(7, 0xff000000.toInt())
        etCursorDrawable = typedArray.getResourceId(3, 0)
        etAutoShow = typedArray.getBoolean(0, true)

        etWidth = typedArray.getDimension(10, 0f)
        // 1.0 means no percentage; any other value makes onLayout derive the box width from the
        // view width.
        wtWidthPercent = typedArray.getFloat(11, 1.0f)
        mPadding = typedArray.getDimension(6, 0f)

        etLineColor = typedArray.getColor(4, 0xff000000.toInt())
        etLineHeight = typedArray.getDimension(5, 1f)

        typedArray.recycle()

        //让本ViewGroup的onDraw方法被调用，必须为false
        setWillNotDraw(false)

        // 根据个数添加EditText
        for (i in 0 until etTextCount) {
            val editText = EditText(context)
            editText.gravity = Gravity.CENTER
            editText.includeFontPadding = false
            // Opaque black counts as unset, so no colour background is applied in that case. A
            // background resource set below replaces the colour.
            if (etBackGroundColor != 0xff000000.toInt()) {
                val colorDrawable = ColorDrawable(etBackGroundColor)
                editText.background = colorDrawable
            }
            editText.includeFontPadding = false
            if (etBackGround != 0) {
                editText.setBackgroundResource(etBackGround)
            }
            editText.setEms(1)
            if (etCursorDrawable != 0) {
                // The cursor drawable is set through reflection on a private TextView field. If
                // that fails, the box keeps its default cursor.
                try {
                    val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    field.isAccessible = true
                    field.set(editText, etCursorDrawable)
                } catch (throwable: Throwable) {

                }
            }

            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.setTextColor(etTextColor)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, etTextSize)
            editText.addTextChangedListener(this)

            editText.setOnKeyListener(this)
            // The index tag lets onKey recognise the last box.
            editText.tag = i
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            addView(editText)
        }

        //添加透明View实现点击弹起输入键盘
        val view = View(context)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                requestEditFocus()
            }
        })
        addView(view)
    }

    /**
     * 按下删除键回退焦点
     */
    private fun backFocus() {
        // Scans from the last box backwards and clears only the highest-indexed box holding a
        // digit. That clear fires afterTextChanged, so focus then moves to the first empty box.
        for (i in etTextCount - 1 downTo 0) {
            val etPreTemp = getChildAt(i) as EditText
            if (etPreTemp.text.length == 1) {
                etPreTemp.setText("")
                return
            }
        }
    }

    private fun showInputPad(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Delay before the first focus pass, which puts the keyboard on the first empty box.
        if (etAutoShow) {
            postDelayed(object: Runnable{
                override fun run() {
                    focus()
                }
            }, 200)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // With no box width, whether from the attribute or derived in onLayout, no underlines are
        // drawn.
        if (etWidth == 0f) return

        paint.isAntiAlias = true
        paint.color = etLineColor
        paint.strokeWidth = etLineHeight

        val tempViewWidth: Int
        if (etWidth != 0f) {
            tempViewWidth = etWidth.toInt()
        } else {
            tempViewWidth = sizeH
        }
        // Lines sit under the boxes, using the same centring offset and spacing as onLayout.
        // Example: sizeW 400, width 60, 4 boxes and mPadding 20 give lines starting at 50, 130,
        // 210 and 290.
        val offset = (sizeW - tempViewWidth * etTextCount - (etTextCount - 1) * mPadding) / 2

        for (i in 0 until etTextCount) {
            val tempLeft = (i * (tempViewWidth + mPadding) + offset).toInt()
            canvas?.drawLine(tempLeft.toFloat(), sizeH - etLineHeight, (tempLeft + tempViewWidth).toFloat(), (sizeH - etLineHeight), paint)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var tempViewWidth: Int
        // Example: sizeW 400 and wtWidthPercent 0.6 give etWidth 400 × 0.6 / 4 = 60.
        if (wtWidthPercent != 1.0f) {
            etWidth = sizeW * wtWidthPercent / 4
        }
        if (etWidth != 0f) {
            tempViewWidth = etWidth.toInt()
        } else {
            // With no width set, each box is as wide as the view is tall, so the boxes are square.
            tempViewWidth = sizeH
        }

        val offset = (sizeW - tempViewWidth * etTextCount - (etTextCount - 1) * mPadding) / 2
        //根据子View的个数摆放子View的位置
        for (j in 0 until etTextCount) {
            val et = getChildAt(j) as EditText // 子View
            // The first box's layout params object is resized and assigned to every box, so all
            // the boxes share it.
            val lp = getChildAt(0).layoutParams
            lp.width = tempViewWidth
            lp.height = sizeH

            val child = getChildAt(j)
            child.layoutParams = lp

            val left = (j * (tempViewWidth + mPadding) + offset).toInt()
            val top = 0
            val right = left + tempViewWidth
            val bottom = sizeH
            et.layout(left, top, right, bottom)
        }

        // The overlay spans the whole view so that any tap reaches its click listener.
        val child = getChildAt(etTextCount) // 透明View
        child.layout(0, 0, sizeW, sizeH)
    }

    /**
     * 获取焦点并停止获取下一个
     */
    private fun focus() {
        val sb = StringBuffer()
        for (i in 0..etTextCount - 1) {
            val et = getChildAt(i) as EditText // 子View
            sb.append(et.text.toString())
        }
        listener?.invoke(sb.toString(), sb.length == etTextCount)

        // Walks the boxes in order and re-enables each one it passes. The first empty box takes
        // focus and the keyboard, and the pass stops there, leaving later boxes unchanged.
        for (j in 0..etTextCount - 1) {
            val et = getChildAt(j) as EditText // 子View
            et.isEnabled = true
            if (et.text.isEmpty()) {
                showInputPad(et)
                et.isCursorVisible = true
                return
            }
        }

        // 若最后一个输入框有值
        val et = getChildAt(etTextCount - 1) as EditText // 子View
        // Every box holds a digit here. Disabling them and hiding the keyboard ends input until
        // requestEditFocus or clearAuthCode runs.
        if (et.text.isNotEmpty()) {
            for (i in 0 until etTextCount) {
                val childAt = getChildAt(i) as EditText
                childAt.isEnabled = false
            }
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(et.windowToken, 0)
            et.isCursorVisible = false
            et.clearFocus()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The sizes come straight from the specs, whatever their mode.
        sizeW = MeasureSpec.getSize(widthMeasureSpec)
        sizeH = MeasureSpec.getSize(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event != null && event.action == KeyEvent.ACTION_UP) {
                // In the last box, the first delete only removes its own digit, since
                // lastEtisEmpty was set to false before that change. The next delete, on the now
                // empty box, steps back. Returning false lets the EditText still handle the key.
                if (v?.tag == etTextCount - 1) {
                    if (lastEtisEmpty) backFocus()
                    lastEtisEmpty = true // 最后一个输入框有内容重新置为true
                } else {
                    backFocus()
                }
            }
        }
        return false
    }

    /**
     * 清空验证码输入框
     */
    fun clearAuthCode() {
        for (i in 0 until etTextCount) {
            val et = getChildAt(i) as EditText
            // The watcher is detached while clearing, so focus runs once at the end rather than
            // once per box.
            et.removeTextChangedListener(this)
            et.setText("")
            et.addTextChangedListener(this)
        }

        focus()
    }

    /**
     * 输入验证码
     */
    fun inputAuthCode(code: String) {
        // Codes shorter than the box count are ignored, and longer ones use only their first
        // etTextCount characters. Each setText triggers its own focus pass.
        if (code.length < etTextCount) return

        for (i in 0 until etTextCount) {
            val et = getChildAt(i) as EditText
            et.setText("" + code[i])
        }
    }

    /**
     * 获取已经输入的验证码
     */
    fun getAuthCode(): String {
        val sb = StringBuilder()
        for (i in 0 until etTextCount) {
            val et = getChildAt(i) as EditText
            sb.append(et.text.toString().trim())
        }
        return sb.toString()
    }

    fun requestEditFocus() {
        val et = getChildAt(etTextCount - 1) as EditText // 子View
        // A digit in the last box re-enables just that box and shows the keyboard on it, so
        // deleting can continue from the end. Otherwise focus picks the first empty box.
        if (et.text.isNotEmpty()) {
            et.isEnabled = true
            showInputPad(et)
            et.isCursorVisible = true
        } else {
            focus()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (mPasteText != null) {
            val myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val abc = myClipboard.primaryClip.toString()
            if (abc.isNotEmpty() && TextUtils.isEmpty(mPasteText)) {
                val regex = Pattern.compile("(?<![0-9])([0-9]{4})(?![0-9])")
                val matcher = regex.matcher(myClipboard.primaryClip.toString())
                while (matcher.find())
                    mPasteText = matcher.group()
            }
        }
        // Recorded before every change in any box, not only in the last one.
        val et = getChildAt(etTextCount - 1) as EditText
        lastEtisEmpty = et.text.isEmpty() // 前一次最后一个输入框是否为空
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        synchronized(this) {
            focus()
        }
    }
}
