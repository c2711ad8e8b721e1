/*
 * A list with a pull-down header and a load-more footer, driven by its own touch handling.
 * Dragging down at the top opens the header by half the finger travel, and releasing past 60 dp
 * starts a refresh. At the bottom, a footer tap or an upward drag past the same distance starts a
 * load. The refreshing and loading flags stay set until the owner calls stopRefresh or
 * stopLoadMore, and a running refresh also blocks load-more. Data rows start at position 1 because
 * the header is row 0.
 */
package com.quadavex.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavex.org.R;

/**
 * 下拉刷新、上拉加载更多的 ListView.
 * 第一行是头部 (所以数据的位置是 position - 1): 下拉超过一定高度松手后调用 onRefresh, 头部显示上次刷新时间;
 * 最后一行是底部: 允许加载更多时, 点击底部或在底部继续上拉调用 onLoadMore.
 */
public class XListView extends ListView {

    /** 下拉距离按一半计入头部高度 */
    private static final float OFFSET_RADIO = 2f;
    /** 触发刷新/加载的距离 (dp) */
    private static final int TRIGGER_DP = 60;

    private IXListViewListener mListener;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mFooterContent;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no previous touch position is known; the next ACTION_MOVE then takes its own point
     * as the start.
     */
    private float mLastY = -1;
    /**
     * The upward travel in pixels while the last row is visible, summed over one gesture.
     */
    private float mPullUp;
    /**
     * Marks a gesture that moved the header, so its release reaches the list as a cancel rather
     * than a tap.
     */
    private boolean mPulling;
    private int mTrigger;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels; on a screen of density 3 this is 180.
        mTrigger = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header starts collapsed; its current height is what the touch code reads as the pull
        // distance.
        setHeaderHeight(0);
        // Not selectable, so the header never behaves as a list item.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(GONE);
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** 是否允许上拉加载更多; 不允许时底部隐藏 */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            mFooterHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            // The header only collapses here, because the touch code does not resize it while
            // refreshing.
            setHeaderHeight(0);
            mHeaderHint.setText("下拉刷新");
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mLoading && !mRefreshing) {
            mLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights are clamped to 0, so dragging back up past the start just closes the
        // header.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Applies only while the first row shows. Once the header is open, upward moves
                // shrink it as well.
                if (!mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderContent.getLayoutParams().height > 0 || deltaY > 0)) {
                    // 顶部下拉: 头部随手指拉开
                    setHeaderHeight((int) (mHeaderContent.getLayoutParams().height + deltaY / OFFSET_RADIO));
                    // With OFFSET_RADIO at 2, a 300 px drag opens the header by 150 px; on a
                    // density-3 screen that is below the 180 px trigger, so the pull hint stays.
                    mHeaderHint.setText(mHeaderContent.getLayoutParams().height > mTrigger ? "松开刷新" : "下拉刷新");
                    mPulling = true;
                    // Consumed, so the list does not scroll while the header is being pulled.
                    return true;
                } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // 底部上拉
                    mPullUp -= deltaY;
                }
                break;
            default:
                // Any action other than DOWN and MOVE ends the gesture, including UP and CANCEL.
                mLastY = -1;
                if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                    // Only a real release refreshes; a cancel past the trigger just collapses the
                    // header.
                    if (mHeaderContent.getLayoutParams().height > mTrigger && ev.getAction() == MotionEvent.ACTION_UP) {
                        mRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        // The header stays open at trigger height until stopRefresh is called.
                        setHeaderHeight(mTrigger);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mPullUp > mTrigger) {
                    // Reached only when the header is not in use; for example, 200 px of upward
                    // travel on a density-3 screen passes the 180 px trigger.
                    startLoadMore();
                }
                mPullUp = 0;
                if (mPulling) {
                    // 下拉过的手势不再当作点击
                    mPulling = false;
                    // A copy with ACTION_CANCEL clears the list's pressed row and pending click,
                    // and the copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
