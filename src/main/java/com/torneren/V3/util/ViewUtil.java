/*
 * Shortcuts for finding views, wiring click listeners, setting visibility, converting dp to pixels
 * and showing or hiding the soft keyboard. Every listener and visibility helper goes through a
 * findView overload, which passes the lookup result to Preconditions.checkNotNull and casts it to
 * the view type the caller expects. The keyboard helpers fetch InputMethodManager from a Context
 * on each call and act on a window token.
 */
package com.torneren.V3.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.torneren.V3.util.helper.Preconditions;

import java.util.Map;

public class ViewUtil {
    /**
     * 为Activity中的指定ID的View添加点击事件
     *
     * @param activity Activity
     * @param id       View的资源 id
     * @param listener 点击事件监听器
     */
    public static void setClickListener(Activity activity, int id, View.OnClickListener listener) {
        findView(activity, id).setOnClickListener(listener);
    }

    /**
     * 为Activity中的指定View添加点击事件
     *
     * @param activity Activity
     * @param listeners 控件id及其点击监听器之映射
     */
    public static void setClickListeners(Activity activity, Map<Integer, View.OnClickListener> listeners) {
        // Each entry goes through the single-view overload, so an id missing from the layout ends
        // the loop with an exception and leaves later entries unwired.
        for (Map.Entry<Integer, View.OnClickListener> item : listeners.entrySet()) {
            setClickListener(activity, item.getKey(), item.getValue());
        }
    }

    /**
     * 为View中的指定ID的View添加点击事件
     *
     * @param v        上层View
     * @param id       View的资源 id
     * @param listener 点击事件监听器
     */
    public static void setClickListener(View v, int id, View.OnClickListener listener) {
        findView(v, id).setOnClickListener(listener);
    }

    /**
     * 为Dialog中的指定ID的View添加点击事件
     *
     * @param d        上层Dialog
     * @param id       View的资源 id
     * @param listener 点击事件监听器
     */
    public static void setClickListener(Dialog d, int id, View.OnClickListener listener) {
        findView(d, id).setOnClickListener(listener);
    }

    /**
     * 为View中的指定View添加点击事件
     *
     * @param v  上层View
     * @param listeners 控件id及其点击监听器之映射
     */
    public static void setClickListeners(View v, Map<Integer, View.OnClickListener> listeners) {
        for (Map.Entry<Integer, View.OnClickListener> item : listeners.entrySet()) {
            setClickListener(v, item.getKey(), item.getValue());
        }
    }

    public static <T extends View> T findView(Activity activity, int id) {
        // Unchecked cast: the assignment at the call site fixes the type, and a mismatch shows up
        // there as ClassCastException.
        return (T) Preconditions.checkNotNull(activity.findViewById(id));
    }

    public static <T extends View> T findView(View v, int id) {
        return (T) Preconditions.checkNotNull(v.findViewById(id));
    }

    public static <T extends View> T findView(Dialog d, int id) {
        return (T) Preconditions.checkNotNull(d.findViewById(id));
    }

    public static <T extends View> T getChildView(ViewGroup vg, int index) {
        // An out-of-range index gives null, which the check rejects.
        return (T) Preconditions.checkNotNull(vg.getChildAt(index));
    }

    public static void setVisibility(Activity activity, int id, int visibility) {
        findView(activity, id).setVisibility(visibility);
    }

    public static void setVisibility(View v, int id, int visibility) {
        findView(v, id).setVisibility(visibility);
    }

    public static void setVisibility(Dialog d, int id, int visibility) {
        findView(d, id).setVisibility(visibility);
    }
    /** dp转像素 */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 1.5, 3 dp is 4.5 px and becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                .getResources().getDisplayMetrics()) + 0.5f);
    }
    /**
     * 切换软键盘的显示
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the keyboard's current state; the hide flag HIDE_NOT_ALWAYS leaves open a keyboard
        // that was shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 显示软键盘
     */
    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not asked for directly by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 切换软键盘的显示
     *
     * @param view 请输入框视图
     */
    public static void toggleSoftInputFromView(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // peekDecorView returns null when the window has no decor yet, and the token is null
            // until the view is attached, so both are checked before hiding.
            View v = activity.getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }


    /**
     * 隐藏软键盘
     *
     * @param view 请输入框视图
     */
    public static void hideSoftInputFromView(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // Unlike hideSoftInput, this uses the given view's own token and does not check it
                // for null.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
