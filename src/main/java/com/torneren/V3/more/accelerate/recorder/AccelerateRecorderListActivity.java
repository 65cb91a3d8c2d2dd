/*
 * Screen that shows a title bar with a back button and hosts the acceleration record list fragment
 * in its container.
 */
package com.torneren.V3.more.accelerate.recorder;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

public class AccelerateRecorderListActivity extends TornerenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_fragment);

        initHeadView();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the restored fragment, so adding
        // another here would stack a duplicate.
        if (fm.findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        AccelerateRecorderFragment fragment = AccelerateRecorderFragment.newInstance();

        ft.add(R.id.fragment_container, fragment);
        // Commits even if state was already saved; the add may then be lost instead of throwing.
        ft.commitAllowingStateLoss();
    }

    private void initHeadView() {
        // 头部
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setCenterStr(R.string.more_item_accelerate);
        // 返回按钮
        headView.setLeftClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button simply closes this screen.
            finish();
        }
    };
}
