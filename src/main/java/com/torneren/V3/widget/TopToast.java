/*
 * Shows one coloured bar across the top of the screen in its own system window, with an icon and a
 * message for success or failure, and removes it after 2 seconds. A single static instance holds
 * the inflated view and the window parameters. showMessage restyles or creates that instance,
 * schedules dismiss through a static Handler, then adds the view to the window. The static
 * isShowing flag tracks whether the view is attached, so addToWindow adds the view only when it is
 * detached and dismiss removes it only when it is attached.
 */
package com.torneren.V3.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;

/**
 * 用户反馈提示弹窗
 * 在界面顶部显示一个背景条，可以是绿色成功背景，也可以是红色警示背景
 * 显示2秒后消失
 */

public class TopToast {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private TextView messageView;
    private ImageView iconView;
    private static final int DISPLAY_DURATION_MS = 2000;
    /**
     * Shared by all calls: set true by a successful addView and false by removeFromWindow.
     */
    private static boolean isShowing = false;
    private static TopToast instance = null;
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public static void showMessageRes(int messageRes, boolean isSuccess) {
        String message = TornerenApplication.getAppContext().getString(messageRes);
        showMessage(message, isSuccess);
    }

    /**
     * 显示用户反馈背景条，2秒后自动消失，可以是绿色背景，或者是红色背景
     *
     * @param message   红/绿色背景条上的文字提示量
     * @param isSuccess 成功显示绿色，失败显示红色
     */
    public static void showMessage(String message, boolean isSuccess) {
        // Cancelling the pending dismiss before re-posting it means a new message within 2 seconds
        // keeps the bar up for a full 2 seconds from this call.
        handler.removeCallbacks(dismissRunnable);
        // A reused instance is restyled in place, in the same way updateStyle styles a new one.
        if (instance != null) {
            instance.messageView.setText(message);
            if (isSuccess) {
                instance.iconView.setBackgroundResource(R.mipmap.toast_icon_success);
                instance.view.setBackgroundResource(R.color.torneren_green);
            } else {
                instance.iconView.setBackgroundResource(R.mipmap.toast_icon_fail);
                instance.view.setBackgroundResource(R.color.torneren_red);
            }
        } else {
            instance = new TopToast(message, isSuccess);
        }
        handler.postDelayed(dismissRunnable, DISPLAY_DURATION_MS);
        // Runs after the dismiss is scheduled; if the bar is already attached, only its content
        // changes.
        instance.addToWindow();
    }

    private TopToast(String message, boolean isSuccess) {
        Context mContext = TornerenApplication.getAppContext();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        view = View.inflate(mContext, R.layout.view_top_toast, null);
        messageView = ViewUtil.findView(view, R.id.toast_tips);
        iconView = ViewUtil.findView(view, R.id.toast_icon);
        updateStyle(message, isSuccess);
        setupLayout(mContext);
    }

    private void updateStyle(String message, boolean isSuccess) {
        messageView.setText(message);
        if (isSuccess) {
            iconView.setBackgroundResource(R.mipmap.toast_icon_success);
            view.setBackgroundResource(R.color.torneren_green);
        } else {
            iconView.setBackgroundResource(R.mipmap.toast_icon_fail);
            view.setBackgroundResource(R.color.torneren_red);
        }
    }

    private void setupLayout(Context context) {
        int statusBarHeight = DeviceInfoUtils.getStatusBarHeight(context);
        // Top padding equal to the status-bar height, in a window whose height is the status bar
        // plus the header height, puts the content just below the status bar.
        view.setPadding(0, statusBarHeight, 0, 0);
        // SYSTEM_ALERT is used above API 20 (KITKAT_WATCH), and SYSTEM_OVERLAY on older versions.
        int windowType = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        int toastHeight = statusBarHeight + context.getResources().getDimensionPixelSize(R.dimen.torneren_head_view_height);
        // The window is neither focusable nor touchable, so input keeps going to the app
        // underneath while the bar is shown.
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toastHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.FILL_HORIZONTAL | Gravity.TOP;
        layoutParams.windowAnimations = R.style.style_top_window_animation;
    }

    private void addToWindow() {
        // Where the window may not be added (no overlay permission, and from Android 8 on never for
        // this window type) the message goes out as a plain toast, and isShowing stays false, so
        // the next message tries to add the view again.
        try {
            if (!isShowing) {
                windowManager.addView(view, layoutParams);
                isShowing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(view.getContext(), messageView.getText(), Toast.LENGTH_SHORT).show();
        }
    }

    private void removeFromWindow() {
        // The flag is cleared even when there is no view to remove.
        if (view != null) windowManager.removeView(view);
        isShowing = false;
    }

    public static void dismiss() {
        // Does nothing unless the bar is attached.
        if (isShowing && instance != null) {
            handler.removeCallbacks(dismissRunnable);
            instance.removeFromWindow();
        }
    }
}
