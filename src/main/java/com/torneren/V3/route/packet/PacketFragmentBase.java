/*
 * Base for the packet load pages. It inflates fragment_load_packet, looks up the shared views, and
 * calls three abstract hooks in onViewCreated so subclasses fill the header, tips and animation.
 * The host must implement OnLoadClickListener, which is taken in onAttach and cleared in onDetach.
 * The helpers switch the progress bar, progress text, button and error text between states. The
 * button's Boolean tag tells subclasses whether it means completion (true) or retry (false). Every
 * helper uses views found in onViewCreated, so none of them works before that has run.
 */
package com.torneren.V3.route.packet;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

/**
 * 下载文件
 */
public abstract class PacketFragmentBase extends BaseFragment {

    /**
     * Null outside attach and detach, so callers check it before use.
     */
    protected OnLoadClickListener listener;

    private AnimationDrawable animation;

    private TextView tipsText;

    private ProgressBar progressBar;

    private TextView progressText;

    protected Button retryButton;

    private TextView errorText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        tipsText = ViewUtil.findView(view, R.id.packet_tips);
        progressBar = ViewUtil.findView(view, R.id.packet_progress_bar);
        progressText = ViewUtil.findView(view, R.id.packet_progress_text);
        retryButton = ViewUtil.findView(view, R.id.packet_complete_btn);
        errorText = ViewUtil.findView(view, R.id.packet_error_info);
        ImageView imageView = ViewUtil.findView(view, R.id.packet_load_anim);

        setupHead(headView);
        setupTips(tipsText);
        // A subclass may return null here; startAnim and stopAnim check for that.
        animation = setupAnimation(imageView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLoadClickListener) {
            listener = (OnLoadClickListener) context;
        } else {
            // Attaching to a host without the interface fails at once instead of failing later on
            // a null listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnLoadClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    protected void updateProgress(int current) {
        progressBar.setProgress(current);
        // The tag is set only by showProgressBar; before that, only the bar moves. Example: after
        // showProgressBar(20), updateProgress(5) shows "5/20".
        if (progressText.getTag() != null) {
            int max = (int) progressText.getTag();
            progressText.setText(current + "/" + max);
        }
    }

    protected void showProgressBar(int max) {
        retryButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setMax(max);
        progressText.setText("0/" + max);
        // Stores the maximum so updateProgress can show current/max.
        progressText.setTag(max);
    }

    protected void startAnim() {
        if (animation != null) {
            animation.start();
        }
    }

    protected void stopAnim() {
        if (animation != null) {
            animation.stop();
            // After stopping, the animation shows frame index 3, so it needs at least four frames.
            animation.selectDrawable(3);
        }
    }

    protected void showError(@StringRes int resId) {
        setTipsText(resId);
        retryButton.setVisibility(View.INVISIBLE);
        // Hides the button and progress, leaving only the tip text.
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
    }

    protected void showButton(View.OnClickListener listener, @StringRes int resId) {
        retryButton.setVisibility(View.VISIBLE);
        // A true tag marks a completion button.
        retryButton.setTag(true);
        retryButton.setText(resId);
        retryButton.setOnClickListener(listener);
    }

    protected void showRetryButton(View.OnClickListener listener) {
        retryButton.setVisibility(View.VISIBLE);
        // A false tag marks a retry button.
        retryButton.setTag(false);
        retryButton.setText(R.string.packet_btn_retry_text);
        retryButton.setOnClickListener(listener);
    }

    protected void setButtonText(@StringRes int resId) {
        retryButton.setText(resId);
    }

    protected void setTipsText(@StringRes int resId) {
        tipsText.setText(resId);
    }

    protected void setErrorTextRes(@StringRes int resId) {
        errorText.setText(resId);
    }

    protected void setErrorText(String message) {
        errorText.setText(message);
    }

    protected void hideButton() {
        retryButton.setVisibility(View.INVISIBLE);
    }

    protected abstract AnimationDrawable setupAnimation(ImageView imageView);

    protected abstract void setupTips(TextView tipsView);

    protected abstract void setupHead(TornerenHeadView headView);

    /**
     * The host provides these: back, exit when the device cannot be reached, and switching to the
     * upload page.
     */
    public interface OnLoadClickListener {
        void onBackClicked();

        void onExitRequested();

        void showUploadPage();
    }
}
