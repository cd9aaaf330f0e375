/*
 * A ListView with a pull-down header that starts a refresh and a footer that starts loading more,
 * either by pulling up or by a tap. onTouchEvent follows the finger in raw screen Y and grows the
 * header height or the footer's bottom padding by the drag divided by OFFSET_RADIO. On release it
 * decides whether to start a refresh or a load. mPullRefreshing and mPullLoading block further
 * pulls and callbacks until the owner calls stopRefresh or stopLoadMore, and every touch still
 * reaches ListView so normal scrolling keeps working.
 */
package com.valritia.productions.gardenworld.maa.widgets.friendcircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 头部是第0行（点击位置要减1），底部"查看更多"是最后一行
 */
public class XListView extends ListView {

	/**
	 * A finger move of 90 pixels changes the header height or footer padding by 50.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拉动距离的阻尼

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no previous Y; it is reset on release so each gesture starts with a zero delta.
	 */
	private float mLastY = -1;

	// 头部：下拉刷新
	private View mHeaderView;
	private View mHeaderContainer; // 高度随下拉变化
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * 60 dp, for example 180 pixels at density 3; reaching it switches the hint to ready.
	 */
	private int mHeaderHeight; // 松开即刷新的高度
	/**
	 * Current header height in pixels; setHeaderHeight keeps it at zero or above.
	 */
	private int mHeaderVisibleHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部：加载更多
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * 50 dp of footer bottom padding.
	 */
	private int mFooterPullHeight; // 松开即加载的上拉距离
	private boolean mEnablePullLoad = true;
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
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterPullHeight = (int) (50 * density);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Added as a non-selectable first row, so adapter positions seen in item clicks are one
		// higher than data positions.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// A tap on the footer goes through the same guards as a pull, so it cannot start a second
		// load.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added after the header, so the footer is the last row and getCount()-1 in onTouchEvent
		// refers to it.
		addFooterView(mFooterView, null, false);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the hint but keeps its space, and the height is then set to zero so the
		// header takes no room.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否可以加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears the busy flag first so setFooterState shows the normal hint rather than the
		// spinner.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false);
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running, so extra calls are harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		// Negative heights become zero. The hint shows loading while refreshing, ready at or above
		// mHeaderHeight and normal below it.
		mHeaderVisibleHeight = height < 0 ? 0 : height;
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			mHeaderHint.setText(mHeaderVisibleHeight >= mHeaderHeight
					? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			mHeaderProgress.setVisibility(View.INVISIBLE);
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// The header is shown or hidden by changing its container's layout height, not by
		// visibility.
		lp.height = mHeaderVisibleHeight;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setFooterState(boolean ready) {
		if (mPullLoading) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
			mFooterProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void setFooterPull(int height) {
		// The footer's bottom padding serves as the pull distance; onTouchEvent reads it back with
		// getPaddingBottom, so no separate field holds it.
		mFooterView.setPadding(0, 0, 0, height < 0 ? 0 : height);
		setFooterState(height >= mFooterPullHeight);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The flag is set before the height so setHeaderHeight shows the loading hint and spinner,
		// and the header stays at mHeaderHeight until stopRefresh.
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This guard stops a pull and a tap from both calling onLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		// Called after the flag is set so the spinner replaces the hint.
		setFooterState(false);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event this view sees in a gesture is not DOWN, it seeds mLastY so the first
		// delta is zero rather than a jump.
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
			// The refresh branch is tested first and wins on short lists where both ends are
			// visible. Once the header is partly out it follows the finger both ways, so with the
			// header at 40 a 90-pixel move up gives 40-50, clamped to 0. In the load branch,
			// upward moves (negative delta) increase the footer padding.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 顶部下拉：拉出头部
				setHeaderHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// 底部上拉：拉出底部
				setFooterPull(mFooterView.getPaddingBottom() - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开
			mLastY = -1;
			// While a refresh runs the header is left alone. Otherwise a pull at or above
			// mHeaderHeight starts one, and a shorter pull collapses the header.
			if (!mPullRefreshing && mHeaderVisibleHeight > 0) {
				if (mEnablePullRefresh && mHeaderVisibleHeight >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterView.getPaddingBottom() > 0) {
				// Read before setFooterPull(0) resets the padding it depends on.
				boolean load = mFooterView.getPaddingBottom() >= mFooterPullHeight;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event is still passed to ListView, so scrolling and item clicks work during pulls.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh start; the owner ends it with stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called once per load start; the owner ends it with stopLoadMore.
		 */
		public void onLoadMore();
	}
}
