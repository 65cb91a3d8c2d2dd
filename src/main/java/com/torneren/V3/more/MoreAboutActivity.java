package com.torneren.V3.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.more.setting.SettingDebugActivity;
import com.torneren.V3.more.setting.options.SettingItem;
import com.torneren.V3.more.setting.options.SettingItemLists;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.recycler.ScrollableLinearLayoutManager;
import com.meltelin.un.tool.util.CCGlobal;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

public class MoreAboutActivity extends TornerenBaseActivity implements View.OnClickListener,
        MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Message code for the delayed tap-count reset, handled in onHandlerMessage.
     */
    private static final int DEBUG_TAP_WHAT = 0x100;

    /**
     * Consecutive version taps; cleared by the delayed message or once the debug screen opens.
     */
    private int tapCount = 0;
    private SettingItemAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);

        initViews();
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);

        TextView version = ViewUtil.findView(this, R.id.about_app_version);
        version.setText(DeviceInfoUtils.getVersionName(this));
        version.setOnClickListener(this);

        RecyclerView itemList = ViewUtil.findView(this, R.id.about_item_list);
        ScrollableLinearLayoutManager layoutManager = new ScrollableLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        itemList.setLayoutManager(layoutManager);

        settingAdapter = SettingItemAdapter.create(this, SettingItemLists.getAboutItems(this));
        settingAdapter.setOnItemClickListener(this);
        itemList.setAdapter(settingAdapter);

        if (ProductConfig.isCopyrightHidden()) {
            ViewUtil.setVisibility(this, R.id.about_copyright, View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.about_app_version:
                tapCount += 1;
                // Each tap cancels the pending reset and schedules a new one 1.5 s out, so the
                // count only survives while taps come less than 1.5 s apart.
                handler.removeMessages(DEBUG_TAP_WHAT);
                handler.sendEmptyMessageDelayed(DEBUG_TAP_WHAT, 1500);
                // The seventh such tap opens the debug screen only if a device is connected;
                // otherwise the count keeps rising until the timer clears it.
                if (tapCount >= 7 && CCGlobal.isDeviceConnect()) {
                    startActivityClearTop(SettingDebugActivity.class);
                    tapCount = 0;
                }
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        if (msg.what == DEBUG_TAP_WHAT) {
            tapCount = 0;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        SettingItem settingItem = settingAdapter.getItem(position);
        // Entries without a positive extra code are not actionable.
        if (settingItem == null || settingItem.getExtra() <= 0) {
            return;
        }
        switch (settingItem.getExtra()) {
            case 300:// 官网
                openUrl("http://" + settingItem.getText());
                break;
            case 301:// 电话
                // Dialing is gated by product config, and a null or empty number is ignored.
                if(!ProductConfig.isPhoneDialEnabled()){
                    break;
                }
                String phoneNumber = settingItem.getText();
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    dialPhone(phoneNumber);
                }
                break;
            case 303:// 用户协议
                openWebPageByRes(R.string.setting_about_user_agreement,
                        "android_asset/torneren_user_agreement.html");
                break;
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    private void openUrl(String url) {
        // Either hands the URL to an external app through ACTION_VIEW or shows it in an in-app web
        // page titled with the official-website string.
        if(ProductConfig.isExternalBrowserEnabled()){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }else{
            openWebPageByRes(R.string.setting_about_official_website, url);
        }
    }

    private void dialPhone(String phoneNumber) {
        // For multi-line text only the first line is dialed, e.g. "123\n456" dials 123.
        if (phoneNumber.contains("\n")) {
            String[] phones = phoneNumber.split("\n");
            phoneNumber = phones[0];
        }
        try {
            // ACTION_DIAL opens the dialer with the number filled in instead of placing the call;
            // a missing dialer app is caught and logged.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
