/*
 * ListView with a stretchy header and a footer: onTouchEvent turns finger movement into header
 * height or an upward-pull distance, and on release decides whether to start a refresh or a
 * load-more. Each side has a flag (mPullRefreshing, mPullLoading) that blocks repeats until the
 * owner calls stopRefresh or stopLoadMore. The NORMAL, READY and LOADING states only switch the
 * arrow, spinner and hint text. Load-more stays off, with the footer hidden, until
 * setPullLoadEnable(true).
 */
package com.Xt.WawaCartoon.UI.XlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Xt.WawaCartoon.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 头部(xlistview_header)下拉超过其高度后松开触发onRefresh，底部(xlistview_footer)点击或在最后一行上拉后松开触发onLoadMore。
 */
public class XListView extends ListView {

	/** 头部/底部状态 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	/** 手指移动距离与头部拉开高度之比 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 在最后一行上拉超过此距离(px)后松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Last raw Y of the gesture; -1 means no baseline and is set again on release.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance pulled while the last row is visible; positive means pulled up, and it is
	 * reset on down and on release.
	 */
	private float mFooterPull = 0;

	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Header height that counts as far enough to refresh, and where the header rests while
	 * refreshing.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 头部：xlistview_header_content的高度即拉开的高度，起始为0
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 刷新时头部停留的高度 = 内部文字区域的高度
		mHeaderHeight = header.findViewById(R.id.xlistview_header_text).getLayoutParams().height;
		// mHeaderHeight is the text area's fixed layout height, so that height must be a concrete
		// size in xlistview_header.
		addHeaderView(header);

		// 底部
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A footer click goes through the same guards as a pull, so it does nothing while
				// disabled or already loading.
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer);

		setHeaderState(STATE_NORMAL);
		setFooterState(STATE_NORMAL);
	}

	/** 是否显示底部的"加载更多" */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (mEnablePullLoad) {
			// Clears a load left running, so the footer starts in its normal state.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared before resetHeaderHeight, so the header collapses to 0 instead
			// of staying at mHeaderHeight.
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		// Does nothing unless a load is running, so extra calls have no effect.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			} else {
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights clamp to 0, so pushing up past closed leaves the header closed.
		if (height < 0)
			height = 0;
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example with mHeaderHeight 60: a header at 40 and a delta of 25 gives 65, past 60, so
		// the hint turns READY; while refreshing, the LOADING display is left alone.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		setSelection(0); // 拉动时保持在顶部
	}

	/** 刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		if (mPullRefreshing) {
			// While refreshing, the header rests at mHeaderHeight so the loading hint stays
			// visible.
			setHeaderVisibleHeight(mHeaderHeight);
		} else {
			setHeaderVisibleHeight(0);
		}
	}

	private void startRefresh() {
		// Set before the callback and checked on release, so no second refresh starts until
		// stopRefresh.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN never reached this view, the first event sets the baseline so the first
		// delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive when the finger moves down; mLastY is updated on every move, so
			// deltas are per event.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves also land here and shrink it. Example: 90 px
			// down grows the header by 50 px (90 / 1.8).
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉开头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉
				mFooterPull -= deltaY;
				// Moving up makes deltaY negative, so mFooterPull grows: two 30 px upward moves
				// give 60, above 50, so the footer shows READY. getCount includes the header and
				// footer rows, so the last-position test means the footer is on screen.
				if (mFooterPull > PULL_LOAD_MORE_DELTA) {
					setFooterState(STATE_READY);
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		// Every action other than down and move, including up and cancel, counts as a release.
		default:
			// 松开
			mLastY = -1;
			// The refresh starts before the reset, so resetHeaderHeight sees the flag and keeps
			// the header at mHeaderHeight; a short pull just collapses to 0.
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (mEnablePullLoad && !mPullLoading && mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The event always reaches ListView, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
