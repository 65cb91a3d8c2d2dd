/*
 * Reports when a fragment inside a pager becomes visible or hidden through onVisibilityChanged, so
 * subclasses can defer loading until they are shown. The calls come from three places.
 * setUserVisibleHint dispatches once rootView exists. onViewCreated dispatches for a fragment
 * already visible when its view is first made. onResume replays the last dispatched state.
 * Subclasses must assign rootView in onCreateView, because hints arriving while it is null are
 * ignored.
 */
package com.torneren.V3.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torneren.V3.BaseFragment;

/**
 * 基础懒加载逻辑Fragment，使用ViewPager嵌入Fragment时使用，避免一次性加载太多内容
 * 子类OnCreateView方法中，构造好rootView
 */

public abstract class LazyFragment extends BaseFragment {
    protected View rootView;
    /**
     * 生成View标志
     */
    private boolean viewCreated;

    /**
     * 可视标志
     */
    private boolean visibleDispatched;

    /**
     * 首次创建View时已分发可视，跳过紧随其后的onResume分发
     */
    private boolean skipNextResumeDispatch;

    public LazyFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        // Set only here, so onViewCreated dispatches just for the first view made before any hint
        // was handled; later view recreations rely on hints and onResume instead.
        viewCreated = true;
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            visibleDispatched = true;
        } else if (visibleDispatched) {
            onVisibilityChanged(false);
            visibleDispatched = false;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the view and visibility flags for each new fragment instance;
        // skipNextResumeDispatch is left as it is.
        resetFlags();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewCreated && getUserVisibleHint()) {
            onVisibilityChanged(true);
            visibleDispatched = true;
            // Without this flag, the onResume that follows would report visible a second time for
            // the same first show.
            skipNextResumeDispatch = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResumeDispatch) {
            skipNextResumeDispatch = false;
            return;
        }
        // Replays the last state on every resume, including false for a fragment never shown, so
        // subclasses can receive the same value repeatedly.
        if (visibleDispatched) {
            onVisibilityChanged(true);
        } else {
            onVisibilityChanged(false);
        }
    }

    private void resetFlags() {
        viewCreated = false;
        visibleDispatched = false;
    }

    /**
     * 此Fragment可视状态回调
     */
    protected void onVisibilityChanged(boolean isVisibleToUser) {

    }
}
