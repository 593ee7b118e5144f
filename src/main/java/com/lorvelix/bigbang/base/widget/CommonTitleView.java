/*
 * Title bar view whose children come from layout_common_title: a left icon, a left container, a
 * title text and a right container. onFinishInflate looks the children up and installs a default
 * left click that sends back to the hosting Activity. The setters then replace icons, listeners,
 * text style or container contents. Several setters use the children without a null check, so they
 * require the view to have been inflated from that layout first.
 */
package com.lorvelix.bigbang.base.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.base.interfaces.IBaseView;
import com.lorvelix.bigbang.base.interfaces.TitleHandler;
import com.lorvelix.bigbang.base.utils.ActivityUtils;
import com.lorvelix.bigbang.base.utils.CommonViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class CommonTitleView extends RelativeLayout implements TitleHandler, IBaseView {

    private ImageView mImageLeft;
    private TextView mTxtTitle;
    private RelativeLayout mLeftContainer;
    private RelativeLayout mRightContainer;

    public CommonTitleView(Context context) {
        super(context);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static CommonTitleView newInstance(Context context) {
        // The cast needs the layout's root element to be a CommonTitleView; the returned view is
        // not attached to any parent.
        return (CommonTitleView) CommonViewUtils.newInstance(context, R.layout.layout_common_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageLeft = findViewById(R.id.iv_title_left);
        mTxtTitle = findViewById(R.id.tv_title_content);
        mLeftContainer = findViewById(R.id.title_left_container);
        mRightContainer = findViewById(R.id.title_right_container);
        initListener();
    }

    private void initListener() {
        // mLeftActionListener is a field initializer, so it is already set during construction,
        // before onFinishInflate runs this.
        mLeftContainer.setOnClickListener(mLeftActionListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        if(mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int nameId) {
        if(mTxtTitle != null) {
            mTxtTitle.setText(nameId);
        }
    }

    @Override
    public void setTitleLeft(int iconId, OnClickListener clickListener) {
        // A zero or negative iconId keeps the current icon; a null listener keeps the existing
        // one, initially the back action.
        if(iconId>0) {
            mImageLeft.setImageResource(iconId);
        }
        if(clickListener != null) {
            mLeftContainer.setOnClickListener(clickListener);
        }
    }

    @Override
    public void setTitleLeft(View leftView, ViewGroup.LayoutParams params) {
        setView(mLeftContainer, leftView, params);
    }

    @Override
    public void setTitleRight(View rightView, ViewGroup.LayoutParams params) {
        setView(mRightContainer, rightView, params);
    }

    @Override
    public void setTouchLeftAction(OnTouchListener touchListener) {
        if(mLeftContainer != null) {
            mLeftContainer.setOnTouchListener(touchListener);
        }
    }

    @Override
    public void setTouchRightAction(OnTouchListener touchListener) {
        if(mRightContainer != null) {
            mRightContainer.setOnTouchListener(touchListener);
        }
    }

    @Override
    public void customTitle(int resId, int colorId, int textSize, int bgColorId) {
        // A zero or negative resId hides the left icon instead of keeping it, unlike setTitleLeft.
        if(resId > 0) {
            mImageLeft.setImageResource(resId);
        }else {
            mImageLeft.setVisibility(GONE);
        }

        if(colorId != 0) {
            mTxtTitle.setTextColor(getResources().getColor(colorId));
        }

        // textSize is taken as raw pixels, so 48 gives a 48 px text size on every screen density.
        if(textSize > 0) {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if(bgColorId != 0) {
            setBackgroundColor(getResources().getColor(bgColorId));
        }
    }

    @Override
    public int getTitleHeight() {
        // Returns 0 until the view has been laid out.
        return getHeight();
    }

    @Override
    public View getTitleView() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bind(String action, IBaseModel baseModel, List data) {
    }

    private void setView(ViewGroup parent, View frontView, ViewGroup.LayoutParams params) {
        if(frontView == null || parent == null) return;
        // Replaces everything the container held; a null view or container returns earlier and
        // leaves it unchanged.
        parent.removeAllViews();
        if(params == null) {
            parent.addView(frontView);
        }else {
            parent.addView(frontView, params);
        }
    }
    private View.OnClickListener mLeftActionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Walks up from the clicked view because its own context may be a wrapper rather than
            // the Activity.
            Activity activity = ActivityUtils.findActivity(v);
            if(activity != null) {
                try{
                    activity.onBackPressed();
                } catch (Exception e) {
                    // finish is the fallback if onBackPressed throws, so the click still closes
                    // the Activity.
                    activity.finish();
                }
            }
        }
    };
}
