/*
 * Shows the packet upload screen. On creation it registers itself with the shared uploader and, if
 * the login check passes, starts an upload. It then turns the uploader's progress callbacks into
 * handler messages, so the tips text, progress bar, animation and buttons change on the handler's
 * thread. Completion sets the activity's result flag and offers an exit button, while errors show
 * the message and a retry button. A retry comes either from that button, after another login
 * check, or from an OK result for request code 0, and detaching unregisters the fragment from the
 * uploader.
 */
package com.torneren.V3.route.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.route.packet.PacketActivity;
import com.torneren.V3.route.packet.PacketFragmentBase;
import com.torneren.V3.route.packet.PacketProgressListener;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.widget.TornerenHeadView;

/**
 * Acts as the click handler for the head and complete buttons and as the uploader's progress
 * listener; listener callbacks arrive off the main thread, so each one only posts a message.
 */
public class PacketUploadFragment extends PacketFragmentBase implements View.OnClickListener, PacketProgressListener {
    private static final int msgProgress = 100;
    private static final int msgCount = 200;
    private static final int msgComplete = 300;
    private static final int msgError = 400;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment,
     * normally the main thread, and every view update below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgProgress: {
                    // arg1 carries the total packet count reported by onTotal.
                    showProgressBar(msg.arg1);
                    break;
                }
                case msgCount: {
                    updateProgress(msg.arg1);
                    break;
                }
                case msgComplete: {
                    // arg1 holds the total count, so the final progress equals the total before
                    // the completion texts and exit button appear.
                    updateProgress(msg.arg1);
                    setTipsText(R.string.packet_up_load_complete);
                    stopAnim();
                    PacketActivity.finishWithResult = true;
                    showButton(PacketUploadFragment.this, R.string.packet_btn_complete);
                    setErrorTextRes(R.string.packet_async_up_success_tips);
                    break;
                }
                case msgError: {
                    // obj carries the error text from onError; the retry button lets the user
                    // start again from this state.
                    String error = (String) msg.obj;
                    setTipsText(R.string.packet_up_load_error);
                    setErrorText(error);
                    showRetryButton(PacketUploadFragment.this);
                    stopAnim();
                    break;
                }
            }
        }
    };

    public static PacketUploadFragment newInstance() {
        PacketUploadFragment fragment = new PacketUploadFragment();
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "UpPacketFragment";
    }

    @Override
    protected void setupHead(TornerenHeadView head) {
        head.setCenterStr(R.string.packet_up_load_title);
        head.setLeftClickListener(this);
    }

    @Override
    protected void setupTips(TextView tips) {
        tips.setText(R.string.packet_up_load_tips);
    }

    @Override
    protected AnimationDrawable setupAnimation(ImageView imageView) {
        imageView.setImageResource(R.drawable.anim_packet_up_load);
        return (AnimationDrawable) imageView.getDrawable();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The uploader is a process-wide singleton, so the listener is set before starting;
        // startUpload does nothing if a run is already going, and this fragment then receives only
        // that run's later callbacks.
        PacketUploader uploader = PacketUploader.getInstance(getContext());
        uploader.setListener(this);
        // When the login check fails, no upload starts and the screen shows the error tips with a
        // retry button instead of the animation.
        if (UserPrefs.checkLogin(this)) {
            uploader.startUpload();
            startAnim();
        } else {
            setTipsText(R.string.packet_up_load_error);
            showRetryButton(this);
        }
    }

    @Override
    public void onDetach() {
        // Clears the singleton's reference so the uploader stops holding and calling into a
        // detached fragment; its null checks then drop later callbacks.
        PacketUploader.getInstance(getContext()).setListener(null);
        super.onDetach();
    }

    @Override
    public void onTotal(int total) {
        // Message.obtain takes a pooled message; the total goes in arg1 and the handler turns it
        // into the progress bar setup.
        Message msg = Message.obtain();
        msg.what = msgProgress;
        msg.arg1 = total;
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(int value) {
        Message msg = Message.obtain();
        msg.what = msgCount;
        msg.arg1 = value;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(int total) {
        Message msg = Message.obtain();
        msg.what = msgComplete;
        msg.arg1 = total;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String error) {
        Message msg = Message.obtain();
        msg.what = msgError;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button: {
                if (listener != null) {
                    listener.onBackClicked();
                }
                break;
            }
            case R.id.packet_complete_btn: {
                // The tag is cast to boolean, so it must be a Boolean: true means the upload
                // finished and the button exits, false means it acts as a retry button.
                boolean complete = (boolean) v.getTag();
                if (complete) {
                    if (listener != null) {
                        listener.onExitRequested();
                    }
                } else {
                    // A retry repeats the login check; when it fails the upload is not restarted
                    // from this click.
                    if (UserPrefs.checkLogin(this)) {
                        retryUpload();
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts the screen back into its in-progress state (original tips, no button, empty error text,
     * running animation) while the uploader starts a new run.
     */
    private void retryUpload() {
        setTipsText(R.string.packet_up_load_tips);
        PacketUploader.getInstance(getContext()).startUpload();
        hideButton();
        setErrorText("");
        startAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK restarts the upload the same way as the retry button,
        // without a further login check.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            retryUpload();
        }
    }
}
