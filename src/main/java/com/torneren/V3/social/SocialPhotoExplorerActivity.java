/*
 * Shows a pager of photos with a horizontal thumbnail strip and an "n/total" title, and lets the
 * user save the displayed photo. The strip, the pager fragment and the title stay on the same
 * index. Tapping a thumbnail moves the pager, and the pager reports swipes back through
 * onPageChanged, which moves the strip. The save button is enabled from the fragment's
 * load-complete until the next load start or failure. Saving copies the image loader's disk-cache
 * file for the current source.
 */
package com.torneren.V3.social;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.social.adapter.OnItemClickListener;
import com.torneren.V3.social.adapter.PhotoGalleryAdapter;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SocialPhotoExplorerActivity extends TornerenBaseActivity
        implements View.OnClickListener, GalleryLayoutFragment.GalleryListener {

    private static final String TAG = "MomentSharePhoto";

    private ArrayList<String> sourcePaths;
    private TornerenHeadView headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_social_photo);
        // The "source" list must be present because the title and the strip read its size; the
        // start position defaults to 0.
        sourcePaths = getIntent().getStringArrayListExtra("source");
        int position = getIntent().getIntExtra("position", 0);
        initHeadView();
        setPosition(position);
        initPhotoList(position);
        initPreviewFragment(position);
    }

    private int currentPosition = 0;

    private void initHeadView() {
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        // Saving stays disabled until the fragment reports onLoadComplete.
        headView.setRightTvEnable(false);
    }

    private void setPosition(int position) {
        updateTitle(position);
    }

    private void updateTitle(int position) {
        // savePhoto reads this index to choose which source to save.
        currentPosition = position;
        // The position is zero-based, so position 2 of 5 photos shows "3/5".
        String title = (position + 1) + "/" + sourcePaths.size();
        headView.setCenterStr(title);
    }

    private RecyclerView photoRecycler;
    private PhotoGalleryAdapter photoAdapter;

    private void initPhotoList(int position) {
        photoRecycler = (RecyclerView) findViewById(R.id.list_photoGallery_socialPhoto);
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(this);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(photoLayoutManager);
        // Source paths are shown as given, with no prefix.
        photoAdapter = new PhotoGalleryAdapter(this, sourcePaths, 0, "");
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                photoAdapter.setSelectedPosition(position);
                previewFragment.setPage(position);
                updateTitle(position);
            }
        });
        photoRecycler.setAdapter(photoAdapter);
        // The strip is scrolled and highlighted to the start photo before the fragment is created.
        photoRecycler.scrollToPosition(position);
        photoAdapter.setSelectedPosition(position);
        photoRecycler.findViewHolderForAdapterPosition(0);
    }

    private GalleryLayoutFragment previewFragment;

    private void initPreviewFragment(int position) {
        Bundle bundle = new Bundle();
        // The fragment gets the same list and start index, so it opens on the same photo as the
        // strip.
        bundle.putStringArrayList("source", sourcePaths);
        bundle.putString("prefix", "");
        bundle.putInt("position", position);
        previewFragment = GalleryLayoutFragment.newInstance(bundle);
        // The listener is set before commit so load and page events from the fragment reach this
        // activity.
        previewFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.id_content, previewFragment);
        transaction.commit();
    }

    /**
     * Called for pager swipes. It does not call previewFragment.setPage, so the update does not
     * loop back into the pager.
     */
    public void scrollToPhoto(int position) {
        photoRecycler.scrollToPosition(position);
        photoAdapter.setSelectedPosition(position);
        updateTitle(position);
    }

    // Copies the cached image of the current photo into the social directory
    private void savePhoto() {
        // Finds the file the image loader cached on disk for the current source. If that photo was
        // never written to disk, the result is null and the failure message is shown.
        File file = DiskCacheUtils.findInCache(sourcePaths.get(currentPosition), ImageLoader.getInstance().getDiskCache());
        if (file == null) {
            TopToast.showMessageRes(R.string.social_tip_savePhotoFail, false);
            return;
        }
        try {
            File src = new File(file.getAbsolutePath());
            // The cached bytes are copied unchanged into a new file named by the current time in
            // milliseconds with a .png ending.
            File dest = new File(CCGlobal.SOCIAL_DIR + "/" + System.currentTimeMillis() + ".png");
            FileUtils.copyFile(src, dest);
            TopToast.showMessage(getString(R.string.social_tip_savePhotoSuc) + dest.getAbsolutePath(), false);
        } catch (IOException e) {
            e.printStackTrace();
            TopToast.showMessageRes(R.string.social_tip_savePhotoFail, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                savePhoto();
                break;
        }
    }

    @Override
    public void onLoadStarted() {
        // Saving is disabled while a new image loads and after a load fails.
        headView.setRightTvEnable(false);
    }

    @Override
    public void onLoadComplete() {
        headView.setRightTvEnable(true);
    }

    @Override
    public void onLoadFailed() {
        headView.setRightTvEnable(false);
    }

    @Override
    public void onPageChanged(int position) {
        scrollToPhoto(position);
    }
}
