/*
 * Shows one OBD check item passed in through the Intent: its name as the title, its normal range,
 * its measured value, a status (unsupported, error or normal) and an optional explanation text
 * read from OBDInfoAbstractDao by the item's bgID. Everything is done in initViews during
 * onCreate; a missing Intent or a missing item closes the screen.
 */
package com.torneren.V3.obd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.model.OBDCheckResult;
import com.torneren.V3.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;

/**
 * 检测子项详情
 */
public class OBDItemDetailActivity extends TornerenBaseActivity {
    /**
     * Intent key for the Parcelable OBDCheckResult to display.
     */
    public static final String EXTRA_ITEM_INFO = "OBDItemDetailActivity.item.info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_item_detail);
        initViews();
    }

    /**
     * 初始化界面、控件
     */
    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        TornerenSettingItemView normalRange = ViewUtil.findView(this, R.id.normal_range);
        TornerenSettingItemView checkValue = ViewUtil.findView(this, R.id.check_value);
        TornerenSettingItemView checkResult = ViewUtil.findView(this, R.id.check_result);
        TextView checkTitle = ViewUtil.findView(this, R.id.check_item_title);
        TextView checkAbs = ViewUtil.findView(this, R.id.check_item_abs);
        headView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OBDItemDetailActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            OBDCheckResult info =
                    intent.getParcelableExtra(EXTRA_ITEM_INFO);
            if (info != null) {
                headView.setCenterStr(info.getMean());

                //检测值范围
                normalRange.setSettingItemValue(info.getRange());

                //是否支持检测
                boolean isSupported = info.getSupport() > 0;

                //检测值，如果不支持检测则不显示
                if (isSupported) {
                    checkValue.setSettingItemValue(info.getValue());
                } else {
                    checkValue.setVisibility(View.GONE);
                }

                //检测结果（是否正常）
                if (!isSupported) {
                    checkResult.setSettingItemValue(R.string.obd_check_not_support);
                } else if (info.getError() > 0) {
                    checkResult.setSettingItemValue(R.string.obd_check_reuslt_error);
                } else {
                    checkResult.setSettingItemValue(R.string.obd_check_reuslt_normal);
                }

                //检测项说明
                String abs = new OBDInfoAbstractDao(this).getContentById(info.getBgID());
                if (!StringUtils.isEmpty(abs)) {
                    checkAbs.setText(abs);
                } else {
                    checkTitle.setVisibility(View.INVISIBLE);
                    checkAbs.setVisibility(View.INVISIBLE);
                }
            } else {
                finish();
            }
        }

    }
}
