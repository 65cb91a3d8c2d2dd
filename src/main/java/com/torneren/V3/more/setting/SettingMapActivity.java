/*
 * Lets the user pick the map service from a single-choice list and save it from the header's right
 * button. It uses the same list layout as the language screen. The checked row is reloaded from
 * the saved index on every resume. Saving a different index stores it, restarts the main activity
 * for the product type with the back stack cleared, and closes this screen.
 */
package com.torneren.V3.more.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.V3MainActivity;
import com.torneren.V3.recorder2.SDVMainActivity;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

public class SettingMapActivity extends TornerenBaseActivity implements View.OnClickListener {

    private ListView mapList;

    private int savedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting_list);
        initViews();
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setCenterStr(R.string.more_item_map);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        // The shared layout names its list language_list, so this screen uses that id for the map
        // options.
        mapList = ViewUtil.findView(this, R.id.language_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.array_setting_map));
        mapList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here discards an unsaved checked row and sets the baseline for change
        // detection.
        savedIndex = RecorderPreferences.getServiceMapIndex(this);
        mapList.setItemChecked(savedIndex, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                saveMapChoice();
                break;
        }
    }

    private void saveMapChoice() {
        int index = mapList.getCheckedItemPosition();
        // An unchanged choice does nothing and leaves the screen open; unlike the language screen,
        // no cache is cleared.
        if (savedIndex != index) {
            RecorderPreferences.setServiceMapIndex(this, index);
            if(ProductConfig.isSdvType()){
                startActivityClearTop(SDVMainActivity.class);
            }else{
                startActivityClearTop(V3MainActivity.class);
            }
            finish();
        }
    }
}
