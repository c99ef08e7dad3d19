/*
 * A ListView that adds a TextView header whose height grows as the top of the list is dragged
 * down, and a footer whose bottom margin grows as the end is dragged up. onTouchEvent tracks the
 * finger in raw screen coordinates and scales each move by OFFSET_RADIO. On release it either
 * starts a refresh or a load, or lets the header and footer spring back. mPullRefreshing and
 * mPullLoading stay true until the owner calls stopRefresh or stopLoadMore, and the footer exists
 * only once setAdapter has run.
 */
package welnonor.com.gktapp.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling the top of the list down beyond the header
 * height and letting go calls onRefresh; pulling the end of the list up beyond a threshold, or
 * tapping the footer, calls onLoadMore. Neither is called again until stopRefresh /
 * stopLoadMore.
 */
public class XListView extends ListView {
    private static final float OFFSET_RADIO = 1.8f;
    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新数据";
    private static final String FOOTER_NORMAL = "查看更多";
    private static final String FOOTER_READY = "松开载入更多";
    private static final String LOADING = "正在加载...";

    /**
     * -1 means no gesture is being tracked; onTouchEvent then seeds it from the current event.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;
    private final TextView mHeaderView;
    private final int mHeaderViewHeight;
    private final XListViewFooter mFooterView;
    private final int mPullLoadDelta;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The load-more footer; its text can be replaced, e.g. when there is nothing more to load.
     */
    public static class XListViewFooter extends LinearLayout {
        private final TextView hint;

        public XListViewFooter(Context context, int height) {
            super(context);
            setGravity(Gravity.CENTER);
            hint = new TextView(context);
            hint.setGravity(Gravity.CENTER);
            hint.setText(FOOTER_NORMAL);
            addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        public void setFooterText(String text) {
            hint.setText(text);
        }

        /** A hidden footer keeps its row but takes no height. */
        void show(boolean visible) {
            hint.setVisibility(visible ? VISIBLE : GONE);
        }

        int getBottomMargin() {
            return ((LayoutParams) hint.getLayoutParams()).bottomMargin;
        }

        void setBottomMargin(int margin) {
            LayoutParams lp = (LayoutParams) hint.getLayoutParams();
            lp.bottomMargin = Math.max(0, margin);
            hint.setLayoutParams(lp);
        }
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pixel thresholds: the header must exceed mHeaderViewHeight, or the footer margin
        // mPullLoadDelta, before a release triggers a refresh or a load.
        mHeaderViewHeight = dp(60);
        mPullLoadDelta = dp(50);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(HEADER_NORMAL);
        // The header starts at height 0, so it takes no space until pulled. It is added as a
        // header row that cannot be selected.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context, dp(48));
        // Hidden until setPullLoadEnable(true). A tap calls startLoadMore, which ignores it while
        // loading is disabled or already running.
        mFooterView.show(false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the header, so it stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public XListViewFooter getmFooterView() {
        return mFooterView;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling collapses any header already pulled open.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling also clears a pending load and resets the footer text, so load-more can start
        // again.
        if (enable) {
            mPullLoading = false;
            mFooterView.setFooterText(FOOTER_NORMAL);
        }
        mFooterView.show(enable);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        // The header is collapsed and its text reset whether or not a refresh was running.
        mHeaderView.setText(HEADER_NORMAL);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setFooterText(FOOTER_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // This guard lets the tap and the release paths fire onLoadMore at most once until
        // stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        // The margin drops to 0 so the footer springs back while LOADING is shown.
        mFooterView.setBottomMargin(0);
        mFooterView.setFooterText(LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0;
    }

    private boolean atEnd() {
        // getCount includes the header and footer rows, so this holds once the footer, the last
        // row, is on screen.
        return getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeding here, and not only on ACTION_DOWN, gives a first delta of 0 when the down event
        // never reached this view.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only when the list is at its first row and either the move is
                // downward or the header is already open, so an upward move can shrink it again.
                // Each move is divided by OFFSET_RADIO: 90 px of finger travel adds 50 px.
                if (mEnablePullRefresh && !mPullRefreshing && atTop() && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderView.setText(getHeaderHeight() > mHeaderViewHeight ? HEADER_READY : HEADER_NORMAL);
                    // Keeps the header row in view while it grows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && atEnd()
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // deltaY is negative when pulling up, so subtracting it grows the margin. A 36
                    // px upward move adds 20 px, and setBottomMargin keeps the margin from going
                    // below 0.
                    mFooterView.setBottomMargin(mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO));
                    mFooterView.setFooterText(mFooterView.getBottomMargin() > mPullLoadDelta ? FOOTER_READY : FOOTER_NORMAL);
                }
                break;
            default:
                // Every action other than down and move, such as up or cancel, ends the gesture.
                mLastY = -1;
                if (getHeaderHeight() > 0) {
                    // Released past the threshold, the header settles at exactly mHeaderViewHeight
                    // while refreshing. Below the threshold it collapses, unless a refresh is
                    // already running.
                    if (mEnablePullRefresh && getHeaderHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setText(LOADING);
                        setHeaderHeight(mHeaderViewHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else if (!mPullRefreshing) {
                        setHeaderHeight(0);
                    }
                }
                // The footer margin always returns to 0. A release past mPullLoadDelta starts a
                // load first, and a shorter one restores FOOTER_NORMAL.
                if (mFooterView.getBottomMargin() > 0) {
                    if (mFooterView.getBottomMargin() > mPullLoadDelta) {
                        startLoadMore();
                    } else {
                        mFooterView.setFooterText(FOOTER_NORMAL);
                    }
                    mFooterView.setBottomMargin(0);
                }
                break;
        }
        // super still handles every event, so normal scrolling goes on alongside the pull
        // tracking.
        return super.onTouchEvent(ev);
    }
}
