/*
 * Drives a pull-down refresh header through four states held in mRefreshState. While the list is
 * at its top, onTouchEvent measures the finger's vertical travel, and setState flips the arrow
 * between the pull and release states. startRefresh moves to refreshing and resetHeader returns to
 * the idle tap state. The header's visible height changes only through setHeaderHeight, which
 * adjusts its top padding. While refreshing, touches go straight to ListView until
 * onRefreshComplete resets the header, and a click on the idle header also starts a refresh.
 */
package com.mellerel.Digicamp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellerel.Digicamp.R;

/**
 * A ListView with a refresh header at position 0. The header is collapsed until the list, scrolled
 * to its top, is pulled down. Releasing it past its full height starts a refresh, which lasts until
 * onRefreshComplete is called. List positions therefore run one ahead of adapter indexes.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Called when the user asks for a refresh.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;

	private View mRefreshView;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewText;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	/**
	 * One of the four constants above; resetHeader sets TAP_TO_REFRESH, and REFRESHING stops
	 * onTouchEvent from handling pulls.
	 */
	private int mRefreshState;
	/**
	 * The header's full height, which is also the pull needed to start a refresh.
	 */
	private int mRefreshViewHeight;
	/**
	 * The layout's own top padding, the base that setHeaderHeight offsets from.
	 */
	private int mRefreshOriginalTopPadding;
	/**
	 * Y of the touch the current pull is measured from; it is set on ACTION_DOWN and moved with
	 * the finger while the list is not at its top.
	 */
	private float mStartY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Rotates the arrow half a turn about its centre, and setFillAfter keeps it turned after
		// the 250 ms end; the reverse animation turns it back from -180 to 0.
		mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		// No last-updated time is kept.
		mRefreshView.findViewById(R.id.pull_to_refresh_updated_at).setVisibility(View.GONE);

		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRefreshState == TAP_TO_REFRESH) {
					startRefresh();
				}
			}
		});

		// Measured unconstrained before it is attached, so the header's natural height is known
		// before any pull reaches it.
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();

		// Not selectable, so a tap or long-press on the header never reaches the adapter.
		addHeaderView(mRefreshView, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Ends the refresh: the header is reset and collapsed.
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshState != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The pull is measured from where the list reached its top.
				if (getFirstVisiblePosition() != 0) {
					mStartY = event.getY();
					break;
				}
				// Half the finger's travel, so the finger must move twice the header height to
				// reach release: with a 60 px header, a 130 px drag gives pull 65 and
				// RELEASE_TO_REFRESH, while a 100 px drag gives 50 and PULL_TO_REFRESH.
				int pull = (int) ((event.getY() - mStartY) / 2);
				if (pull > 0) {
					setHeaderHeight(pull);
					setState(pull >= mRefreshViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				} else if (mRefreshState != TAP_TO_REFRESH) {
					resetHeader();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Letting go below the threshold collapses the header, and letting go in the idle
				// state changes nothing.
				if (mRefreshState == RELEASE_TO_REFRESH) {
					startRefresh();
				} else if (mRefreshState == PULL_TO_REFRESH) {
					resetHeader();
				}
				break;
			}
		}
		// The event always reaches ListView as well, so the list keeps scrolling and handling taps
		// during a pull.
		return super.onTouchEvent(event);
	}

	private void startRefresh() {
		// Holds the header fully open while refreshing. The state is set before the listener runs,
		// so a listener that calls onRefreshComplete at once leaves the header collapsed.
		setHeaderHeight(mRefreshViewHeight);
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;

		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void resetHeader() {
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
		mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
		mRefreshState = TAP_TO_REFRESH;
		setHeaderHeight(0);
	}

	/**
	 * Switches between the pull and release states; the arrow flips on each change.
	 */
	private void setState(int state) {
		// Without this, repeated moves within one state would restart the flip animation on every
		// event.
		if (state == mRefreshState) {
			return;
		}
		if (state == RELEASE_TO_REFRESH) {
			mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
			mRefreshViewImage.clearAnimation();
			mRefreshViewImage.startAnimation(mFlipAnimation);
		} else {
			mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			// Only a change back from release reverses the arrow; entering pull from idle leaves
			// it unrotated.
			if (mRefreshState == RELEASE_TO_REFRESH) {
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.startAnimation(mReverseFlipAnimation);
			}
		}
		mRefreshState = state;
	}

	/**
	 * Shows the lower part of the header, the given number of pixels high, by pushing its content
	 * up through a negative top padding; ListView treats a layout height of 0 as wrap_content.
	 */
	private void setHeaderHeight(int height) {
		// Top padding is the original top padding minus the full height plus height. With height 0
		// the content sits wholly above the view's top, and with the full height the original
		// padding is restored.
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
				mRefreshOriginalTopPadding - mRefreshViewHeight + height,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}
}
