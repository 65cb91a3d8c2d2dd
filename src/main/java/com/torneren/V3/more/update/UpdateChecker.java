/*
 * Checks for newer versions of the app and of a connected device's firmware, and reports each
 * result to one registered listener. A single shared instance builds or loads a
 * FacturerVersionEntity and hands it to CheckTask. Type 1 is the app and type 2 is device
 * firmware. CheckTask fetches update info through UpdateInfoFetcher off the main thread. The
 * background step stores positive results in RecorderPreferences or the version table, and for
 * firmware it removes a stale downloaded package. The main-thread step clears the update info when
 * no update is flagged, can show a toast, and then calls the listener.
 */
package com.torneren.V3.more.update;

import android.content.Context;
import android.os.AsyncTask;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.config.HostConfig;
import com.torneren.V3.model.UpdateInfoEntity;
import com.torneren.V3.provider.dao.FacturerVersionDao;
import com.torneren.V3.provider.dao.entity.FacturerVersionEntity;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.FileHashUtils;
import com.torneren.V3.widget.TopToast;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.List;

public class UpdateChecker {
	/**
	 * Created lazily by getInstance; every later caller shares this object, its DAO and its
	 * listener.
	 */
	private static UpdateChecker instance;
	private Context context;
	private FacturerVersionDao facturerVersionDao;
	/**
	 * Only one listener is kept; each setUpdateListener call replaces the previous one, and null
	 * stops notifications.
	 */
	private UpdateListener listener;

	private UpdateChecker(Context context) {
		this.context = context;
		facturerVersionDao = new FacturerVersionDao(context);
	}

	/**
	 * The first caller's context is kept for the instance's lifetime, and contexts passed on later
	 * calls are ignored. The second null check inside the lock stops two threads that both passed
	 * the first check from creating two instances.
	 */
	public static UpdateChecker getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (UpdateChecker.class) {
			if (instance == null) {
				instance = new UpdateChecker(context);
			}
		}

		return instance;
	}

	public void setUpdateListener(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * App updates take precedence: the firmware table is checked only when HostConfig reports no
	 * app update, and neither check shows a toast.
	 */
	public void checkUpdate() {
		if (HostConfig.hasAppUpdate(TornerenApplication.getAppContext())) {
			checkNetworkUpdate(false);
		} else if (HostConfig.hasOtaUpdate(TornerenApplication.getAppContext())) {
			checkLocalUpdate(false);
		}
	}

	public void checkNetworkUpdate(boolean showToast) {
		FacturerVersionEntity entity = new FacturerVersionEntity();
		entity.setManufacturer(ProductConfig.getProductPackageName());
		entity.setVersion(DeviceInfoUtils.getVersionName(context));
		// For app checks the version code goes into the buildtime field as a string.
		entity.setBuildtime(String.valueOf(DeviceInfoUtils.getVersionCode(context)));
		// Preloads the last stored app update info, so the listener still receives it if the fetch
		// returns null.
		entity.setUpdateInfo(RecorderPreferences.getUpdateInfo(context));
		entity.setType(1);

		AsyncTaskUtils.execute(new CheckTask(showToast), entity);
	}

	/**
	 * Uses only the first stored row; an empty list ends the check silently.
	 */
	public void checkLocalUpdate(boolean showToast) {
		List<FacturerVersionEntity> versionEntities = facturerVersionDao.queryAll();
		if (CommonUtil.isListEmpty(versionEntities)) {
			return;
		}
		checkEntityUpdate(versionEntities.get(0), showToast);
	}

	public void checkEntityUpdate(FacturerVersionEntity entity,boolean showToast){
		if(entity!=null){
			// Marks the entity as a firmware check; the caller's entity object is changed in
			// place.
			entity.setType(2);
			AsyncTaskUtils.execute(new CheckTask(showToast),entity);
		}
	}

	public interface UpdateListener {
		void onUpdateResult(FacturerVersionEntity entity);
	}

	private class CheckTask extends AsyncTask<FacturerVersionEntity, Integer, FacturerVersionEntity> {
		private boolean showToast = true;

		public CheckTask(boolean showToast) {
			this.showToast = showToast;
		}

		@Override
		protected FacturerVersionEntity doInBackground(FacturerVersionEntity... params) {
			return doCheck(params);
		}

		@Override
		protected void onPostExecute(FacturerVersionEntity entity) {
			onCheckDone(entity);
		}

		/**
		 * Runs on the background thread, so only storage and file work happen here, no UI;
		 * params[0] must be non-null.
		 */
		protected FacturerVersionEntity doCheck(FacturerVersionEntity... params) {
			FacturerVersionEntity entity = params[0];
			UpdateInfoEntity updateInfo = UpdateInfoFetcher.fetchUpdateInfo(context, entity, showToast);
			if (updateInfo != null) {
				entity.setUpdateInfo(updateInfo);
				// An up_flag of 1 means an update is available; any other value is treated as up
				// to date in onCheckDone.
				if (updateInfo.getUp_flag() == 1) {
					if (entity.getType() == 1) {
						RecorderPreferences.setUpdateInfo(context, updateInfo);
					} else {
						// The old package is checked against the new MD5 before the entity with
						// its new info is saved.
						deleteIfMismatch(entity, updateInfo.getMd5());
						facturerVersionDao.saveByModel(entity);
					}
				} else if (entity.getType() == 1) {
					RecorderPreferences.setUpdateInfo(context, null);
				}
			}
			return entity;
		}

		/**
		 * Runs on the main thread, and the listener is called for every result, including when the
		 * fetch returned null and the entity carries only what it started with.
		 */
		protected void onCheckDone(FacturerVersionEntity entity) {
			super.onPostExecute(entity);
			UpdateInfoEntity updateInfo = entity.getUpdateInfo();
			if (updateInfo != null && updateInfo.getUp_flag() != 1) {
				// 已经更新到最新版本，删除更新信息
				entity.setUpdateInfo(null);
				if (showToast) {
					TopToast.showMessageRes(R.string.setting_update_version_newest, true);
				}
			}
			if (listener != null) {
				listener.onUpdateResult(entity);
			}
		}

		/**
		 * 如果本地包md5和服务器md5不一样，并且不为null，删除本地包
		 */
		private void deleteIfMismatch(FacturerVersionEntity entity, String md5) {
			// A package that was never downloaded is left alone, as is one checked against a null
			// server MD5.
			String packagePath = buildPackagePath(entity);
			File packageFile = new File(packagePath);
			if (packageFile.exists()) {
				String newestMd5 = FileHashUtils.getFileMd5Hex(packageFile);
				if (md5 != null && !md5.equalsIgnoreCase(newestMd5)) {
					packageFile.delete();
				}
			}
		}

		/**
		 * With manufacturer "A", model "B" and version "1.0" this gives
		 * DOWNLOAD_DIR/A_B-1.0/full_img.fex, the same layout UpdateInfoActivity downloads into.
		 */
		private String buildPackagePath(FacturerVersionEntity entity) {
			StringBuilder dirBuilder = new StringBuilder(CCGlobal.DOWNLOAD_DIR);
			dirBuilder.append(File.separator);
			dirBuilder.append(entity.getManufacturer());
			dirBuilder.append("_");
			dirBuilder.append(entity.getModel());
			dirBuilder.append("-");
			dirBuilder.append(entity.getVersion());
			dirBuilder.append(File.separator);
			dirBuilder.append("full_img.fex");
			return dirBuilder.toString();
		}

	}

}
