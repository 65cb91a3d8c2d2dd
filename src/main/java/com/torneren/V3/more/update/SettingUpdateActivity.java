/*
 * Version screen with a fixed row for the app and a list of stored device version entries.
 * onResume reloads the list from FacturerVersionDao and refreshes the app row from the cached
 * update info. Tapping a row opens UpdateInfoActivity when update info is already known; otherwise
 * it asks UpdateChecker, whose onUpdateResult callback opens the same screen. A long press asks
 * for confirmation, then deletes the entry from the database and the adapter. The checker listener
 * is set in initViews and cleared in onDestroy.
 */
package com.torneren.V3.more.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.dialog.ConfirmDialog;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.ConstantListView;

import java.util.List;

public class SettingUpdateActivity extends TornerenBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UpdateChecker.UpdateListener {


    private View settingAppItemView;
    private ConstantListView devicesListView;
    private DeviceInfoAdapter deviceInfoAdapter;
    private UpdateChecker updateManager;
    private ConfirmDialog confirmDialog;

    private FacturerVersionDao facturerVersionDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_version_list);
        initViews();
    }

    private void initViews() {
        TornerenHeadView headerView = ViewUtil.findView(this, R.id.head_view);
        headerView.setLeftClickListener(this);

        settingAppItemView = ViewUtil.findView(this, R.id.setting_update_verdion_app);
        // The app row reuses the device item layout, so its manufacturer part is hidden and its
        // title set to the app label.
        ViewUtil.setVisibility(settingAppItemView, R.id.device_facturer_layout, View.GONE);
        TextView titleText = ViewUtil.findView(settingAppItemView, R.id.update_title);
        titleText.setText(R.string.setting_version_app);
        settingAppItemView.setOnClickListener(this);
        showVersionInfo(this);

        devicesListView = ViewUtil.findView(this, R.id.setting_devices_list);
        devicesListView.setOnItemClickListener(this);
        devicesListView.setOnItemLongClickListener(this);

        // This activity stays registered as the checker's listener until onDestroy clears it.
        this.updateManager = UpdateChecker.getInstance(this);
        this.updateManager.setUpdateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The DAO is created lazily here; the delete path in onClick uses it, and onResume runs
        // before any click can reach that path.
        if (facturerVersionDao == null) {
            facturerVersionDao = new FacturerVersionDao(this);
        }
        // Entries are re-read on every resume, so changes made while away appear on return.
        List<FacturerVersionEntity> facturerVerions = facturerVersionDao.queryAll();
        if (deviceInfoAdapter == null) {
            deviceInfoAdapter = new DeviceInfoAdapter(this);
            deviceInfoAdapter.setItems(facturerVerions);
            devicesListView.setAdapter(deviceInfoAdapter);
        } else {
            deviceInfoAdapter.setItems(facturerVerions);
        }
        showVersionInfo(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateManager != null) {
            updateManager.setUpdateListener(null);
        }
    }

    private void showVersionInfo(Context ctx) {
        TextView currentVersionText = ViewUtil.findView(settingAppItemView, R.id.current_version);
        TextView newVersionText = ViewUtil.findView(settingAppItemView, R.id.new_version);
        String versionName = DeviceInfoUtils.getVersionName(ctx);
        currentVersionText.setText(versionName);
        UpdateInfoEntity updateInfo = RecorderPreferences.getUpdateInfo(ctx);
        if (updateInfo != null) {
            // Shown with a "V" prefix, e.g. version name 2.1 shows as V2.1.
            newVersionText.setText("V" + updateInfo.getVersion_name());
            // The update info, or null, is kept as the app row's tag; onClick reads it back to
            // choose between opening details and checking the network.
            settingAppItemView.setTag(updateInfo);
            ViewUtil.setVisibility(settingAppItemView, R.id.new_version_layout, View.VISIBLE);
        } else {
            settingAppItemView.setTag(null);
            ViewUtil.setVisibility(settingAppItemView, R.id.new_version_layout, View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.dialog_button_confirm:
                dismissConfirmDialog();
                // The entity given to setConfirmTag in showDeleteConfirm is expected as the
                // clicked view's tag; a null tag deletes nothing.
                FacturerVersionEntity f = (FacturerVersionEntity) v.getTag();
                if (f != null) {
                    // Removed from storage and from the adapter, so the list updates without a
                    // reload.
                    facturerVersionDao.deleteByModel(f);
                    deviceInfoAdapter.removeItem(f);
                }
                break;
            case R.id.setting_update_verdion_app:
                UpdateInfoEntity updateInfo = (UpdateInfoEntity) v.getTag();
                startAppUpdate(v.getContext(), updateInfo);
                break;
        }
    }

    private void startAppUpdate(Context ctx, UpdateInfoEntity updateInfo) {
        if (updateInfo != null) {
            // The app update is wrapped in a new entity with type 1 and the installed version
            // name, so UpdateInfoActivity receives an entity here as it does for device rows,
            // which get type 2.
            FacturerVersionEntity facturerVersionInfo = new FacturerVersionEntity();
            facturerVersionInfo.setType(1);
            facturerVersionInfo.setVersion(DeviceInfoUtils.getVersionName(ctx));
            facturerVersionInfo.setUpdateInfo(updateInfo);
            openUpdateInfo(facturerVersionInfo);
        } else {
            updateManager.checkNetworkUpdate(true);
        }
    }

    private void openUpdateInfo(FacturerVersionEntity facturerVersionInfo) {
        Intent intent = new Intent(this, UpdateInfoActivity.class);
        intent.putExtra("UpdateInfoActivity.update.info", facturerVersionInfo);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from being reported to the current
        // activity as the user leaving (onUserLeaveHint).
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FacturerVersionEntity facturerVersionInfo = (FacturerVersionEntity) parent.getItemAtPosition(position);
        // Rows without update info go to UpdateChecker instead; a found update comes back through
        // onUpdateResult.
        if (facturerVersionInfo != null && facturerVersionInfo.getUpdateInfo() != null) {
            facturerVersionInfo.setType(2);
            openUpdateInfo(facturerVersionInfo);
        } else {
            this.updateManager.checkEntityUpdate(facturerVersionInfo, true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FacturerVersionEntity facturerVersionInfo = (FacturerVersionEntity) parent.getItemAtPosition(position);
        if (facturerVersionInfo != null) {
            showDeleteConfirm(facturerVersionInfo);
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private void showDeleteConfirm(FacturerVersionEntity facturerVersionInfo) {
        // One dialog is reused; each opening replaces the entity tag and sets this activity as its
        // confirm listener again.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.show();
        confirmDialog.setContentResId(R.string.setting_update_delete_item);
        confirmDialog.setConfirmTag(facturerVersionInfo);
        confirmDialog.setConfirmListener(this);
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onUpdateResult(FacturerVersionEntity facturerVersionInfo) {
        // Results without update info are ignored, so no details screen opens when nothing is
        // available.
        if (facturerVersionInfo != null && facturerVersionInfo.getUpdateInfo() != null) {
            facturerVersionInfo.setType(facturerVersionInfo.getType());
            openUpdateInfo(facturerVersionInfo);
        }
    }

}
