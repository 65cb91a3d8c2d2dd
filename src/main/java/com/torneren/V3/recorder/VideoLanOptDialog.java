/*
 * Shows a small non-focusable dialog pinned to the bottom centre of the screen, holding record,
 * capture, thumbnail and more controls. onCreate inflates the layout and sizes the window;
 * setClickListener routes all four views to one listener, while setRecordState and setThumbnail
 * update the record icon and the thumbnail. The views are looked up in onCreate, so the setters
 * need the dialog to have been created first.
 */
package com.torneren.V3.recorder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torneren.V3.R;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ImageOptionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoLanOptDialog extends Dialog {

    private ImageButton recordButton;
    private ImageButton captureButton;
    private ImageButton moreButton;
    private ImageView thumbView;

    public VideoLanOptDialog(Context context) {
        // Defaults to the video_lanopt_dialog style.
        this(context, R.style.video_lanopt_dialog);
    }

    public VideoLanOptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_video_lanopt);
        recordButton = (ImageButton) findViewById(R.id.video_lan_opt_record);
        captureButton = (ImageButton) findViewById(R.id.video_lan_opt_capture);
        thumbView = (ImageView) findViewById(R.id.video_lan_opt_thumb);
        moreButton = (ImageButton) findViewById(R.id.video_lan_opt_more);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height is 90 scaled-density units; for example, a scaled density of 3.0 gives 270 px,
        // while the width wraps the content.
        lp.height = (int) (DeviceInfoUtils.getScaledDensity(getContext()) * 90.0F);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Not focusable, so key input stays with the window behind, and touches outside the dialog
        // pass to it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Passes the edited attributes back to the dialog's window.
        onWindowAttributesChanged(lp);
    }

    /**
     * One listener serves all four views, and callers tell them apart by view id.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        recordButton.setOnClickListener(onClickListener);
        captureButton.setOnClickListener(onClickListener);
        thumbView.setOnClickListener(onClickListener);
        moreButton.setOnClickListener(onClickListener);
    }

    /**
     * @param state 1 表示录制中，否则表示未录制
     */
    public void setRecordState(int state) {
        // State 1 shows the stop icon; any other value shows the start icon.
        if (state == 1) {
            recordButton.setImageResource(R.mipmap.icon_video_stop);
        } else {
            recordButton.setImageResource(R.mipmap.icon_video_start);
        }
    }

    public void setThumbnail(String path) {
        // A null or empty path uses the bundled media image instead of loading one.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage(path, thumbView, ImageOptionsUtils.getPlaceholderOptions());
        } else {
            thumbView.setImageResource(R.drawable.btn_enter_media);
        }
    }

    private static final int DEFAULT_HEIGHT = 180;
}
