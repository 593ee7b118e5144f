package com.lorvelix.flycotablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvelix.base.R;
import com.lorvelix.flycotablayout.listener.OnTabSelectListener;
import com.lorvelix.flycotablayout.utils.UnreadMsgUtils;
import com.lorvelix.flycotablayout.widget.MsgView;

/**
 * A tab strip over a ViewPager: one tab per page, titled with the adapter's page titles, the
 * current one in the selected colour with an indicator line under it that follows the pager's
 * scrolling. Each tab carries a MsgView (id rtv_msg_tip) for unread dots and counts. The strip
 * is its first child, a LinearLayout holding the tabs in page order.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int TEXT_SELECT_COLOR = 0xFF333333;
    private static final int TEXT_UNSELECT_COLOR = 0xFF999999;
    private static final int INDICATOR_HEIGHT_DP = 2;
    private static final float MSG_LEFT_PADDING_DP = 4f;
    private static final float MSG_BOTTOM_PADDING_DP = 2f;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Tabs whose badge was placed by setMsgMargin; the others get the default place when shown.
     */
    private final SparseBooleanArray mMsgMarginSet = new SparseBooleanArray();
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    /**
     * The page the pager shows at the left and how far it has moved towards the next, for the
     * indicator.
     */
    private int mScrollPosition;
    private float mScrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(TEXT_SELECT_COLOR);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set already, and follows the pager.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        buildTabs(viewPager.getAdapter());
    }

    private void buildTabs(PagerAdapter adapter) {
        mTabsContainer.removeAllViews();
        mMsgMarginSet.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(R.layout.layout_flyco_tab, mTabsContainer, false);
            CharSequence title = adapter.getPageTitle(i);
            ((TextView) tab.findViewById(R.id.tv_tab_title)).setText(title == null ? "" : title);
            tab.setOnClickListener(mTabClickListener);
            // with few tabs the strip is as wide as the view and the tabs share it
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        mCurrentTab = mViewPager.getCurrentItem();
        mScrollPosition = mCurrentTab;
        mScrollOffset = 0f;
        updateTabSelection();
    }

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mTabsContainer.indexOfChild(v);
            if (position < 0) {
                return;
            }
            if (mViewPager.getCurrentItem() != position) {
                // onPageSelected tells the listener
                mViewPager.setCurrentItem(position);
            } else if (mListener != null) {
                mListener.onTabReselect(position);
            }
        }
    };

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Moves the pager to the tab. The listener hears of it even when the tab is the current one
     * already, so its page can take itself as shown.
     */
    public void setCurrentTab(int currentTab) {
        if (mViewPager != null && mViewPager.getCurrentItem() != currentTab) {
            mViewPager.setCurrentItem(currentTab);
            return;
        }
        selectTab(currentTab);
    }

    private void selectTab(int position) {
        mCurrentTab = position;
        mScrollPosition = position;
        mScrollOffset = 0f;
        updateTabSelection();
        scrollToCurrentTab();
        invalidate();
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    public TextView getTitleView(int tab) {
        View tabView = mTabsContainer.getChildAt(tab);
        return tabView == null ? null : (TextView) tabView.findViewById(R.id.tv_tab_title);
    }

    /**
     * Shows the count on the tab; a count of 0 or less shows a dot.
     */
    public void showMsg(int position, int num) {
        MsgView msgView = getMsgView(position);
        if (msgView == null) {
            return;
        }
        UnreadMsgUtils.show(msgView, num);
        if (!mMsgMarginSet.get(position)) {
            placeMsg(position, MSG_LEFT_PADDING_DP, MSG_BOTTOM_PADDING_DP);
        }
    }

    public void showDot(int position) {
        showMsg(position, 0);
    }

    public void hideMsg(int position) {
        MsgView msgView = getMsgView(position);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
    }

    /**
     * Places the tab's badge by the title's top right corner: its centre leftPadding dp right of
     * the title's end, its top bottomPadding dp above the title's top.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        if (placeMsg(position, leftPadding, bottomPadding)) {
            mMsgMarginSet.put(position, true);
        }
    }

    private boolean placeMsg(int position, float leftPadding, float bottomPadding) {
        MsgView msgView = getMsgView(position);
        TextView title = getTitleView(position);
        if (msgView == null || title == null) {
            return false;
        }
        Paint paint = title.getPaint();
        float textWidth = paint.measureText(title.getText().toString());
        float textHeight = paint.descent() - paint.ascent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msgView.getLayoutParams();
        lp.leftMargin = (int) (textWidth / 2 + dp2px(leftPadding));
        // before the first layout the height is unknown and the badge stays at the top
        int height = getHeight();
        lp.topMargin = height > 0 ? Math.max(0, (int) ((height - textHeight) / 2 - dp2px(bottomPadding))) : 0;
        msgView.setLayoutParams(lp);
        return true;
    }

    private MsgView getMsgView(int position) {
        View tabView = mTabsContainer.getChildAt(position);
        return tabView == null ? null : (MsgView) tabView.findViewById(R.id.rtv_msg_tip);
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView title = getTitleView(i);
            boolean selected = i == mCurrentTab;
            title.setTextColor(selected ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
            title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mScrollPosition);
        if (tab == null || getWidth() == 0) {
            return;
        }
        int offset = (int) (mScrollOffset * tab.getWidth());
        smoothScrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The indicator: a line as wide as the current title, under its tab, moving with the pager.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mScrollPosition);
        if (tab == null) {
            return;
        }
        TextView title = getTitleView(mScrollPosition);
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        float width = title.getPaint().measureText(title.getText().toString());
        View next = mTabsContainer.getChildAt(mScrollPosition + 1);
        if (next != null && mScrollOffset > 0f) {
            TextView nextTitle = getTitleView(mScrollPosition + 1);
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            float nextWidth = nextTitle.getPaint().measureText(nextTitle.getText().toString());
            center += (nextCenter - center) * mScrollOffset;
            width += (nextWidth - width) * mScrollOffset;
        }
        float left = mTabsContainer.getLeft() + center - width / 2;
        canvas.drawRect(left, getHeight() - dp2px(INDICATOR_HEIGHT_DP), left + width, getHeight(), mIndicatorPaint);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
