/*
 * Shows the Wi-Fi connection guide layout as a static page; its only behaviour is the header's
 * left button closing the activity.
 */
package com.torneren.V3.recorder;

import android.os.Bundle;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

public class WifiGuideActivity extends TornerenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_connect_guide);

        // 标题栏
        initHeadView();
    }

    /**
     * 初始化页面标题栏
     */
    private void initHeadView() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        // The left header button acts as back: finish() returns to the previous screen.
        headView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
