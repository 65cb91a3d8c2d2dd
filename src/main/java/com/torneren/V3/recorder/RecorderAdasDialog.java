/*
 * A dialog in the confirm_dialog style that shows two calibration images, one wrong and one right,
 * plus a button that just dismisses it. After construction, setupImages can be called to place the
 * images side by side, pad the wrong one, and load the lane calibration pictures.
 */
package com.torneren.V3.recorder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torneren.V3.R;

/******************************************************************************
 * 修改校准图片的弹窗
 */
public class RecorderAdasDialog extends Dialog {


    private ImageView wrongImage;
    private ImageView rightImage;
    private LinearLayout imageLayout;

    public RecorderAdasDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public RecorderAdasDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        // The views are looked up right after the layout is set, so they exist before setupImages
        // is called.
        setContentView(R.layout.dialog_recorder_regulate_adas);
        imageLayout = (LinearLayout) findViewById(R.id.adas_image_layout);
        wrongImage = (ImageView) findViewById(R.id.adas_regulate_wrong);
        rightImage = (ImageView) findViewById(R.id.adas_regulate_right);
        ((Button) findViewById(R.id.adas_regulate_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecorderAdasDialog.this.dismiss();
            }
        });
    }

    public void setupImages(Context context) {
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is applied only to the left and top of the wrong image.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.torneren_padding_margin_10);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.torneren_padding_margin_5);
        wrongImage.setPadding(padding, topPadding, 0, 0);
        wrongImage.setImageResource(R.mipmap.adas_lan_regulate_wrong);
        rightImage.setImageResource(R.mipmap.adas_lan_regulate_right);
    }
}
