/*
 * Tracks a finger drag itself, in raw screen Y. The drag grows a header at the top of the list or
 * a footer margin at the bottom, and on release decides whether to refresh or load more. The
 * header content height and the footer bottom margin hold all the visible state; setHeaderHeight
 * and setFooterMargin also choose the hint text and progress bar from them. mRefreshing and
 * mLoadingMore block repeat calls until stopRefresh or stopLoadMore clears them.
 */
package com.solbetor.pultorefreshlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetor.mzl.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 头部可见高度随下拉增长，超过头部高度松开即刷新；到达最后一行后上拉超过阈值松开即加载更多。
 */
public class XListView extends ListView {

	/**
	 * Called on the UI thread, from touch handling or a footer click.
	 */
	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	// 下拉距离与头部增长的比例
	private static final float PULL_RATIO = 1.8f;
	// 上拉超过此距离(px)松开即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is in progress; ACTION_UP and ACTION_CANCEL reset it.
	 */
	private float mLastY = -1;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mRefreshing;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mPullLoadEnable;
	private boolean mLoadingMore;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// 布局中给出的内容高度即头部的完整高度，开始时收起
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added as a header that cannot be selected, with no data item.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Starts disabled: the footer row stays in the list and only its content is hidden.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			// Shows the normal hint without a progress bar; mLoadingMore is left as it is.
			showState(mFooterHint, mFooterProgress, R.string.xlistview_footer_hint_normal, false);
		}
	}

	public void stopRefresh() {
		// The flag is cleared first, so setHeaderHeight shows the normal hint rather than the
		// loading one.
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// The flag is cleared first, so setFooterMargin updates the hint again.
		mLoadingMore = false;
		setFooterMargin(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event seeds mLastY so that dy starts at 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is the change since the previous event, not since DOWN, so the header grows step
			// by step.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// Applies while the top row is visible and the header is already open or the finger
			// moves down, so an upward move shrinks the header first. Example: header 0 and dy 36
			// give a height of 36 / 1.8 = 20 px.
			if (getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// 在顶部下拉：头部跟着变高，列表不滚动
				setHeaderHeight((int) (visible + dy / PULL_RATIO));
				// Returning true skips super.onTouchEvent, so the list does not scroll during the
				// pull.
				return true;
			}
			// Applies only when the footer row is visible. An upward move grows the margin (dy -90
			// adds 50 px), and a downward move shrinks it.
			if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin() > 0 || dy < 0)) {
				setFooterMargin((int) (footerMargin() - dy / PULL_RATIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A refresh starts only when the header was pulled past its full height, and only once
			// until stopRefresh.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
				mRefreshing = true;
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// While refreshing, the header rests at its full height; otherwise it collapses.
			setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
			// The margin must exceed 50 px, and startLoadMore ignores the call if a load is
			// already running.
			if (mPullLoadEnable && footerMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			// The margin always snaps back, whether a load started or not.
			setFooterMargin(0);
			break;
		}
		// Every event except a header pull reaches ListView, so taps and scrolling keep working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Keeps the footer click and the pull from starting a second load.
		if (mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		showState(mFooterHint, mFooterProgress, R.string.xlistview_footer_hint_loading, true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights clamp to 0, which fully collapses the header.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		if (mRefreshing) {
			showState(mHeaderHint, mHeaderProgress, R.string.xlistview_header_hint_loading, true);
		} else {
			// The ready hint appears once the pull passes the full height, matching the release
			// check in onTouchEvent.
			showState(mHeaderHint, mHeaderProgress, lp.height > mHeaderHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal, false);
		}
	}

	private int footerMargin() {
		// The cast requires the footer content's parent to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
		// While a load runs, the hint keeps the loading text.
		if (!mLoadingMore) {
			showState(mFooterHint, mFooterProgress, lp.bottomMargin > PULL_LOAD_MORE_DELTA
					? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal, false);
		}
	}

	private static void showState(TextView hint, ProgressBar progress, int text, boolean loading) {
		hint.setText(text);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
