/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (package
 * com.handmark.pulltorefresh.library), which no registry here serves: a layout holding one scrolling
 * view. Dragging down while that view is at its start, or up while it is at its end, further than
 * PULL_DISTANCE_DP and letting go starts a refresh, as the mode allows; onRefreshComplete ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * How far a drag must go, in dp, for its release to start a refresh.
     */
    static final int PULL_DISTANCE_DP = 64;

    public static enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public static enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mOnRefreshListener;

    private final int mTouchSlop;
    private final float mPullDistance;
    private float mInitialY;
    /**
     * The direction of the drag under way (PULL_FROM_START or PULL_FROM_END), null when none.
     */
    private Mode mPullDirection;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public State getState() {
        return mState;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            mState = State.RESET;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    /**
     * Reached when no child took the gesture (e.g. over an empty view) or once it is intercepted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return mMode != Mode.DISABLED;
    }

    /**
     * Returns true while a pull is being dragged, so the gesture is taken from the child.
     */
    private boolean handleTouch(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mPullDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (mPullDirection == null && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
                        mPullDirection = Mode.PULL_FROM_START;
                    } else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
                        mPullDirection = Mode.PULL_FROM_END;
                    } else {
                        // The child scrolls; a pull counts from where it reaches its start or end.
                        mInitialY = ev.getY();
                    }
                }
                if (mPullDirection != null) {
                    float pulled = mPullDirection == Mode.PULL_FROM_START ? Math.max(dy, 0) : Math.max(-dy, 0);
                    mState = pulled > mPullDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                    // Half the drag moves the content, to show the pull.
                    scrollTo(0, (int) (-dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection != null) {
                    Mode direction = mPullDirection;
                    mPullDirection = null;
                    scrollTo(0, 0);
                    if (mState == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mState = State.REFRESHING;
                        if (mOnRefreshListener != null) {
                            if (direction == Mode.PULL_FROM_START) {
                                mOnRefreshListener.onPullDownToRefresh(this);
                            } else {
                                mOnRefreshListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        mState = State.RESET;
                    }
                    return true;
                }
                break;
        }
        return mPullDirection != null;
    }
}
