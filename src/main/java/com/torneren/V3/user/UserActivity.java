/*
 * Shows the signed-in user's avatar, nickname and first car from UserPrefs, and lets the user
 * change them or log out. The avatar path runs from camera or gallery to the system crop activity.
 * The crop activity writes a square image to a file under CCGlobal.MAIN_DIR, and UploadAvatarTask
 * then sends that file, stores the returned head_url and redraws. cameraUri and cropPath are kept
 * in the saved state because the activity can be recreated while the camera or crop screen is in
 * front. Views are refilled from UserPrefs in every onResume, so a nickname saved by
 * UserInfoEditActivity shows on return.
 */
package com.torneren.V3.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.ProductConfig;
import com.torneren.V3.R;
import com.torneren.V3.more.setting.CacheUtils;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.social.widget.dialog.OperateDialog;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.model.Car;
import com.torneren.V3.user.relation.RelationApi;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.SerializableMap;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TornerenSettingItemView;
import com.torneren.V3.widget.TopToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户界面
 */
public class UserActivity extends TornerenBaseActivity implements View.OnClickListener {
    private static final String TAG = "UserActivity";

    /**
     * Width and height in pixels asked of the crop activity; with the 1:1 aspect the result is a
     * 600 by 600 square.
     */
    private static final int AVATAR_SIZE = 600;

    private ImageView avatarView;
    private TornerenSettingItemView nickItem;
    private TornerenSettingItemView carItem;
    private OperateDialog avatarDialog;
    /**
     * Request codes that onActivityResult uses to route each returning step of the avatar chain.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_PICK = 2;
    private final int REQUEST_CROP = 8;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT; the camera result carries no URI, so this
     * field is how the captured photo is found again.
     */
    private Uri cameraUri;
    private Uri cropUri;
    /**
     * Path of the crop output, set in createCropOutput and read by uploadAvatarFile on the
     * background thread.
     */
    private String cropPath;
    private File cropFile;
    /**
     * At most one task of each kind is kept: starting a new one cancels the previous one, and
     * onDestroy cancels both.
     */
    private UploadAvatarTask uploadTask;
    private RefreshUserInfoTask refreshTask;
    private ConfirmLoadingDialog loadingDialog;
    /** 是否退出登录 */
    private boolean loggedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so that a camera or crop result arriving after recreation
        // can still find its files.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            cropPath = savedInstanceState.getString("cropPath");
        }
        super.setContentView(R.layout.activity_user);
        initViews();

        // The car list is fetched only in builds with car features and only while no car is cached.
        // The views themselves are filled in onResume, which runs after this.
        if (UserPrefs.getFirstCar(this) == null && ProductConfig.hasCarFeatures()) {
            // 没有车辆时刷新车辆信息
            refreshUserInfo();
        }
    }

    private void initViews() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        avatarView = ViewUtil.findView(this, R.id.id_userHeadPhoto);
        nickItem = ViewUtil.findView(this, R.id.click_edit_nick);
        carItem = ViewUtil.findView(this, R.id.click_edit_car);
        ViewUtil.setClickListener(this, R.id.click_editUserHeadPhoto, this);
        ViewUtil.setClickListener(this, R.id.click_edit_nick, this);
        ViewUtil.setClickListener(this, R.id.click_logout, this);
        if (!ProductConfig.hasCarFeatures()) {
            ViewUtil.setVisibility(this, R.id.click_edit_car, View.GONE);
        } else {
            ViewUtil.setClickListener(this, R.id.click_edit_car, this);
        }
    }

    /**
     * Replaces any running refresh with a new one. The loading dialog is shown only when no car is
     * cached, and the task's onPostExecute hides it again.
     */
    private void refreshUserInfo() {
        cancelTask(refreshTask);
        refreshTask = new RefreshUserInfoTask();
        AsyncTaskUtils.execute(refreshTask, new Void[0]);
        if (UserPrefs.getFirstCar(this) == null) {
            showLoading();
        }
    }

    /**
     * Uploads whatever file is at cropPath; the caller shows the loading dialog first and the task
     * hides it when done.
     */
    private void uploadAvatar() {
        cancelTask(uploadTask);
        uploadTask = new UploadAvatarTask();
        AsyncTaskUtils.execute(uploadTask, new Void[0]);
    }

    /**
     * Accepts null. With true the worker thread may be interrupted, and a cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so its dialog and view updates do not run.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the camera and crop flow can continue if the system destroys this activity
        // while another app is in front.
        outState.putParcelable("cameraUri", cameraUri);
        outState.putString("cropPath", cropPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so values written while this screen was hidden are
        // shown.
        updateViews();
    }

    /**
     * 更新界面信息
     */
    private void updateViews() {
        nickItem.setSettingItemValue(UserPrefs.getNickname(this));
        loadHeadPhoto(UserPrefs.getHeadPhoto(this));
        updateCarView();
    }

    /** 更新车辆信息 */
    private void updateCarView() {
        // Shows the series name of the first cached car, or the empty-car text when no car is
        // cached.
        Car car = UserPrefs.getFirstCar(this);
        if (car != null) {
            carItem.setSettingItemValue(car.getSeries_name());
        } else {
            carItem.setSettingItemValue(R.string.user_car_empty);
        }
    }

    /**
     * 显示用户头像
     *
     * @param headPhotoUrl
     */
    private void loadHeadPhoto(String headPhotoUrl) {
        // The argument only decides between the default image and a network load; the URL actually
        // loaded is read again from UserPrefs.
        if (StringUtils.isEmpty(headPhotoUrl)) {
            avatarView.setImageResource(R.mipmap.social_default_head);
        } else {
            String url = UserPrefs.getHeadPhoto(this);
            ImageLoader.getInstance().displayImage(url, avatarView,
                    ImageOptionsUtils.getHeadOptions());
        }
    }

    /**
     * 显示选择照片窗口
     */
    private void showAvatarDialog() {
        // Built once and reused; its first button starts the camera, its second the gallery, and
        // all its clicks come back to onClick.
        if (avatarDialog == null) {
            avatarDialog = new OperateDialog(this);
            avatarDialog.show();
            avatarDialog.setTexts(getString(R.string.user_avatarFromCamera),
                    getString(R.string.user_avatarFromGalley));
            avatarDialog.setAllClickListeners(this);
        } else {
            avatarDialog.show();
        }
    }

    /**
     * 取消显示选择照片窗口
     */
    private void dismissAvatarDialog() {
        if (avatarDialog != null) {
            avatarDialog.dismiss();
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // dir stays empty when external storage is not mounted, and then a failure toast is shown
        // and no camera is started.
        String dir = "";
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            dir = CCGlobal.MAIN_DIR;
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }
        if (StringUtils.isEmpty(dir)) {
            TopToast.showMessageRes(R.string.user_tip_saveImageFail, false);
            return;
        }
        // Every capture uses the same file name, so each photo overwrites the previous one.
        cameraUri = Uri.fromFile(new File(dir, "cdd_avatar_temp.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 选择图片库中的照片
     */
    private void pickPhoto() {
        String title = getString(R.string.user_choose_picture);
        // Below API 19 a GET_CONTENT chooser is used, and from 19 on ACTION_PICK on the external
        // images table is used; either way the chosen image's URI comes back in the result data.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK);
        }
    }

    /**
     * Builds the file the crop activity writes into and records it in cropPath, cropFile and
     * cropUri. The extension is copied from the source image, whose path is looked up first as a
     * file URI and then through the media store. When no extension is found, jpg is used; for
     * example, a picked photo named x.png gives cdd_crop.png.
     */
    private Uri createCropOutput(Uri imageUri) {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            String dir = CCGlobal.MAIN_DIR;

            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            String path = ImageOptionsUtils.getPathFromSdcardUri(imageUri);
            if (StringUtils.isEmpty(path)) {
                // 可能从相册呢获取，查找路径
                path = ImageOptionsUtils.getRealPathFromUri(this, imageUri);
            }
            String ext = FileUtils.getFileExtension(path);
            //缓存图片后缀名
            if (StringUtils.isEmpty(ext)) {
                ext = "jpg";
            }
            String cropName = "cdd_crop." + ext;
            cropPath = dir + cropName;
            cropFile = new File(cropPath);
            cropUri = Uri.fromFile(cropFile);
            return cropUri;
        }
        // Reached only when external storage is not mounted; the null return makes startCrop stop.
        TopToast.showMessageRes(R.string.user_tip_saveImageFail, false);
        return null;
    }

    /**
     * 执行裁剪图片
     */
    private void startCrop(Uri uri) {
        // 裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Null when storage is unmounted. The failure toast has already been shown in that
        // case, and the crop is not started.
        Uri output = createCropOutput(uri);
        if (output == null) {
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("crop", "true");
        // 裁剪 比例为1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后的图片大小
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        // 允许缩放
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        // Created lazily and then reused for both the car refresh and the avatar upload.
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        // Does nothing while finishing, or when the dialog was never created or is already hidden,
        // so a task ending after finish() does not touch a closing window.
        if (!isFinishing() && loadingDialog != null
                && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title bar, the setting rows and the avatar dialog's buttons,
        // told apart by view id.
        switch (v.getId()) {
            case R.id.head_left_button:
            case R.id.head_left_tv:
                finish();
                break;
            case R.id.click_editUserHeadPhoto:
                if (avatarDialog == null) {
                    showAvatarDialog();
                }
                avatarDialog.show();
                break;
            case R.id.click_edit_nick:
                editNickname();
                break;
            case R.id.operate_cancel:
                dismissAvatarDialog();
                break;
            case R.id.operate_first:
                takePhoto();
                dismissAvatarDialog();
                break;
            case R.id.operate_second:
                pickPhoto();
                dismissAvatarDialog();
                break;
            case R.id.click_logout:
                // 退出账号
                CacheUtils.clearUserData(this);
                loggedOut = true;
                this.finish();
                break;
            case R.id.click_edit_car:
                startActivityClearTop(CarListActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 编辑昵称
     */
    private void editNickname() {
        // The map tells UserInfoEditActivity to send the nick attribute with its current value to
        // the given endpoint, the UserPrefs key to write on success, and the screen title. No
        // result is awaited; the new value appears through updateViews in onResume.
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(UserInfoEditActivity.ATTR_KEY, "nick");
        params.put(UserInfoEditActivity.VALUE_KEY, nickItem.getSettingItemValue());
        params.put(UserInfoEditActivity.URL_KEY, "/user/editUser");
        params.put(UserInfoEditActivity.SAVE_KEY, "user_nickname");// 保存昵称
        params.put(UserInfoEditActivity.TITLE_KEY, getString(R.string.user_nickname));
        SerializableMap<Object> maps = new SerializableMap<Object>();
        maps.setMap(params);
        intent.putExtra("params", maps);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step ends the chain here; camera and gallery results lead to the crop, and
        // only a finished crop starts the upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no URI, so the one stored by takePhoto is used.
            startCrop(cameraUri);
        } else if (requestCode == REQUEST_PICK) {
            Uri uri = data.getData();
            startCrop(uri);
        } else if (requestCode == REQUEST_CROP) {
            showLoading();
            uploadAvatar();
        }
    }

    /**
     * The back buttons and the logout row both end here, and only after logout is RESULT_OK set
     * for the caller.
     */
    @Override
    public void finish() {
        if (loggedOut) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps tasks that finish later from updating views of a destroyed
        // activity.
        cancelTask(refreshTask);
        cancelTask(uploadTask);
    }

    /**
     * Runs on the background thread. It hands RelationApi.uploadImage a list of text name/value
     * pairs, here only type=1, and a file entry of field name img, file name, MIME type image/jpeg
     * and local path.
     */
    private HttpResult uploadAvatarFile() {
        File file = new File(cropPath);
        String fileName = file.getName();
        // 文本参数
        List<String[]> texts = new ArrayList<String[]>();
        String[] type = new String[]{"type", "1"};
        texts.add(type);
        // 文件
        String fileKey = "img";
        String fileMime = "image/jpeg";
        String[] fileParam = new String[]{fileKey, fileName, fileMime,
                cropPath};
        return RelationApi.uploadImage(texts, fileParam);
    }

    /**
     * Uploads the cropped avatar off the main thread and applies the result on it.
     */
    private class UploadAvatarTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return uploadAvatarFile();
        }

        // 结束
        @Override
        protected void onPostExecute(HttpResult result) {
            // errStr starts as the network error text and is replaced by the server message on a
            // failed reply. A reply counts as success only with code 0 and non-empty data.
            super.onPostExecute(result);
            hideLoading();
            String errStr = getString(R.string.toast_net_work_disconnect);
            if (result != null) {
                if (result.getCode() != 0 || StringUtils.isEmpty(result.getData())) {
                    // 上传失败
                    if (!StringUtils.isEmpty(result.getMsg())) {
                        errStr = result.getMsg();
                    }
                } else {
                    // 处理成功
                    try {
                        if (!StringUtils.isEmpty(result.getMsg())) {
                            // toast
                            TopToast.showMessage(result.getMsg(), true);
                        }
                        JSONObject json = new JSONObject(result.getData());
                        String headPhoto = json.optString("head_url", "");
                        if (!StringUtils.isEmpty(headPhoto)) {
                            // 清除缓存
                            MemoryCacheUtils.removeFromCache(headPhoto,
                                    ImageLoader.getInstance().getMemoryCache());
                            DiskCacheUtils.removeFromCache(headPhoto,
                                    ImageLoader.getInstance().getDiskCache());
                            // 保存头像
                            UserPrefs.saveHeadPhoto(UserActivity.this, headPhoto);
                        }
                        // Redraws with the newly saved URL; the return skips the error toast.
                        updateViews();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for a null result, a failed reply and unparsable JSON alike.
            TopToast.showMessage(errStr, false);
        }
    }

    /** 刷新车辆信息 */
    private class RefreshUserInfoTask extends AsyncTask<Void, Void, Void> {

        /**
         * The car JSON is written to UserPrefs only for code 0 with non-empty data; on any failure
         * the cached cars stay as they were, and onPostExecute just reads the cache again.
         */
        @Override
        protected Void doInBackground(Void... params) {
            HttpResult result = PassportApi.getCars();
            if (result != null && result.getCode() == 0) {
                // 获取车辆信息成功
                if (!StringUtils.isEmpty(result.getData())) {
                    UserPrefs.saveCarJson(UserActivity.this, result.getData());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the dialog that refreshUserInfo showed when no car was cached, then shows
            // whatever car is now cached.
            hideLoading();
            updateCarView();
        }

    }
}
