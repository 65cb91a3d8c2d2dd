/*
 * Records the firmware version a device reports into the FacturerVersionDao table, keyed by
 * manufacturer and model, and compares dotted version strings. saveFacturerVersion splits the
 * reported firmware string and finds the first stored row with the same manufacturer and model. It
 * keeps that row's cached update info only while isNewerVersion says the update is still ahead of
 * the reported version, then deletes the row and saves a fresh one. Sync tag and time carry over
 * only when the stored row belongs to the same device identifier.
 */
package com.torneren.V3.more.update;

import android.content.Context;

import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StringUtils;

import java.util.List;

/**
 * 固件版本辅助类
 */
public class FirmwareVersionHelper {

    public static void saveFacturerVersion(Context context, String manufacturer, String fw_version, String build_time, int singal, String obd_version, String uuid) {

        if (StringUtils.isEmpty(fw_version)) {
            return;
        }

        // The firmware string must look like model-version. A string with no dash gives one
        // element and is dropped, and parts after the second are ignored. Example: "M1-V2.0.1"
        // gives model "M1" and version "V2.0.1".
        String[] fw_version_arr = fw_version.split("-");
        if (fw_version_arr == null || fw_version_arr.length < 2) {
            return;
        }

        String manufacturer_uuid = manufacturer;
        String manufacturer_model = fw_version_arr[0];

        if (StringUtils.isEmpty(manufacturer_uuid) || StringUtils.isEmpty(manufacturer_model) || StringUtils.isEmpty(fw_version_arr[1])) {
            return;
        }


        FacturerVersionDao facturerVersionDao = new FacturerVersionDao(context);
        List<FacturerVersionEntity> list = facturerVersionDao.queryAll();
        // Built before the search so a matching row can pre-fill its update info and sync fields;
        // the reported values are set on it after the loop either way.
        FacturerVersionEntity entity = new FacturerVersionEntity();
        if (!CommonUtil.isListEmpty(list)) {
            for (FacturerVersionEntity row_entity : list) {
                if (row_entity == null) continue;
                // manufacturer
                String row_manufacturer_uuid = row_entity.getManufacturer();
                // model
                String row_manufacturer_model = row_entity.getModel();
                // equal ?
                if (manufacturer_uuid.equals(row_manufacturer_uuid) && manufacturer_model.equals(row_manufacturer_model)) {
                    UpdateInfoEntity updateInfoEntity = row_entity.getUpdateInfo();
                    // new for update ?
                    UpdateInfoEntity new_updateInfoEntity = null;
                    // Cached update info is kept only if its version_name is still newer than the
                    // version just reported; once the device has reached or passed it, the new row
                    // stores null.
                    if (updateInfoEntity != null && isNewerVersion(fw_version_arr[1], updateInfoEntity.getVersion_name())) {
                        new_updateInfoEntity = updateInfoEntity;
                    }
                    entity.setUpdateInfo(new_updateInfoEntity);

                    if ((uuid.equals(row_entity.getVsn()))) {
                        entity.setLastSyncTag(row_entity.getLastSyncTag());
                        entity.setLastSyncTime(row_entity.getLastSyncTime());
                    }

                    // Because of the break, only the first matching row is replaced; the new
                    // entity is saved below whether or not a match was found.
                    facturerVersionDao.deleteByModel(row_entity);
                    break;
                }

            }
        }

        entity.setManufacturer(manufacturer);
        entity.setModel(manufacturer_model);
        entity.setVersion(fw_version_arr[1]);
        entity.setBuildtime(build_time);
        entity.setGpsVersion(singal);
        entity.setObdVersion(obd_version);
        entity.setVsn(uuid);
        facturerVersionDao.saveByModel(entity);

    }


    /**
     * 比较版本号
     */
    public static boolean isNewerVersion(String old_version, String new_version) {
        // new_version is expected in model-version form, like the version_name of stored update
        // info, while old_version is the bare version; both drop their first character before
        // splitting on dots. Example: old "V1.2.3" against new "M1-V1.3.0" compares 1.2.3 with
        // 1.3.0, the main parts tie, sub 2 < 3, so true.
        String[] new_version_arr = new_version.split("-");
        if (new_version_arr.length < 2) {
            return false;
        }

        old_version = old_version.substring(1);
        new_version = new_version_arr[1].substring(1);

        String[] old_version_arr = old_version.split("\\.");
        String[] new_version_arr1 = new_version.split("\\.");

        // Versions with different part counts are never treated as newer, so "V1.2" against
        // "M1-V1.2.1" returns false.
        if (old_version_arr.length != new_version_arr1.length) {
            return false;
        }


        // 主版本号
        int old_main_version = CommonUtil.parseIntOr(old_version_arr[0], 0);
        int new_main_version = CommonUtil.parseIntOr(new_version_arr1[0], 0);

        if (old_main_version > new_main_version) {
            return false;
        } else if (old_main_version < new_main_version) {
            return true;
        }


        // 子版本号
        int old_sub_version = CommonUtil.parseIntOr(old_version_arr[1], 0);
        int new_sub_version = CommonUtil.parseIntOr(new_version_arr1[1], 0);

        if (old_sub_version > new_sub_version) {
            return false;
        } else if (old_sub_version < new_sub_version) {
            return true;
        }


        // Two-part versions that tie on both parts are equal, so they are not newer.
        if (old_version_arr.length < 3) {
            return false;
        }

        // 修订号
        int old_return_version = CommonUtil.parseIntOr(old_version_arr[2], 0);
        int new_return_version = CommonUtil.parseIntOr(new_version_arr1[2], 0);

        // Only a strictly larger revision counts; equal revisions fall through to false.
        if (old_return_version < new_return_version) {
            return true;
        }


        return false;
    }
}
