/*
 * Builds a folder list from a fixed set of directories, with one entry for each directory that
 * holds at least one matching file. Picking a folder pushes a fragment with that folder's files.
 * The selection, a list of full paths, lives in this activity. It starts from any "list" extra, is
 * handed to the file fragment and is toggled by path on each tap; next() reads it.
 */
package com.torneren.V3.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.torneren.V3.R;
import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.social.model.ImageFolder;
import com.torneren.V3.social.model.SocialShareItem;
import com.torneren.V3.social.videoedit.SocialVideoEditActivity;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.widget.TopToast;
import com.torneren.V3.widget.TornerenHeadView;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks photos (type 1, up to 9) or one video (type 2) from the phone: first a folder, then the
 * files in it. "Next" hands the chosen paths ("list") back to the screen that asked for them, or
 * opens the photo editor or the video clipper.
 */
public class PhotoSelectorActivity extends TornerenBaseActivity implements View.OnClickListener {

    /**
     * Only the photo type is named; any other type value is treated as video throughout.
     */
    private static final int TYPE_PHOTO = 1;

    private int type;
    private final ArrayList<String> selected = new ArrayList<>();
    private ArrayList<ImageFolder> folders;
    private String currentDir;
    private ArrayList<SocialShareItem> currentItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        type = getIntent().getIntExtra("type", TYPE_PHOTO);
        ArrayList<String> given = getIntent().getStringArrayListExtra("list");
        // The extra may be absent; when present, the paths in it start out selected.
        if (given != null) {
            selected.addAll(given);
        }
        TornerenHeadView headView = (TornerenHeadView) findViewById(R.id.head_view);
        headView.setCenterStr(type == TYPE_PHOTO ? R.string.social_sharePhoto : R.string.social_shareVideo);
        headView.setRightStr(R.string.social_next);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        folders = findFolders();
        showFolders();
    }

    private String[] candidateDirs() {
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // Photos are looked for in the app's photo folder, the camera folder and Pictures; videos
        // in three app folders and the camera folder. Missing or empty directories are dropped in
        // findFolders.
        if (type == TYPE_PHOTO) {
            return new String[]{CCGlobal.PHOTO_DIR, dcim + File.separator + "Camera", pictures};
        }
        return new String[]{CCGlobal.VIDEO_DIR, CCGlobal.SOS_DIR, CCGlobal.WONDERFUL_DIR, dcim + File.separator + "Camera"};
    }

    private boolean isWanted(File file) {
        // Lower-casing with a fixed locale makes the extension check case-insensitive whatever the
        // device language; for example, IMG_01.JPG matches ".jpg".
        String name = file.getName().toLowerCase(Locale.US);
        if (type == TYPE_PHOTO) {
            return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
        }
        return name.endsWith(".mp4") || name.endsWith(".mov") || name.endsWith(".3gp");
    }

    private ArrayList<File> filesIn(String dir) {
        ArrayList<File> list = new ArrayList<>();
        // Lists one level only, and isFile skips subfolders. listFiles gives null for a missing or
        // unreadable directory, and that yields an empty list.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && isWanted(f)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private ArrayList<ImageFolder> findFolders() {
        ArrayList<ImageFolder> list = new ArrayList<>();
        for (String dir : candidateDirs()) {
            ArrayList<File> files = filesIn(dir);
            if (!files.isEmpty()) {
                // The first listed file becomes the folder's cover, and the count covers all
                // matching files. listFiles has no defined order, so the cover can be any of them.
                list.add(new ImageFolder(dir, files.get(0).getAbsolutePath(), files.size()));
            }
        }
        return list;
    }

    private void showFolders() {
        Bundle args = new Bundle();
        // The fragment gets the same list, so a clicked position indexes folders directly.
        args.putParcelableArrayList("list", folders);
        ShareDirFragment fragment = ShareDirFragment.newInstance(args);
        fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFiles(folders.get(position).getDirName());
            }
        });
        // The folder list is not put on the back stack, so pressing back from it leaves the
        // screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_selector_content, fragment).commit();
    }

    private void showFiles(String dir) {
        currentDir = dir;
        currentItems = new ArrayList<>();
        for (File f : filesIn(dir)) {
            SocialShareItem item = new SocialShareItem();
            item.setFileName(f.getName());
            // Videos show their thumbnail from the local thumb folder; photos show themselves.
            item.setCoverName(type == TYPE_PHOTO ? f.getName() : "file://" + FormatUtil.getLocalThumbPath(f.getName()));
            item.setCreateTime(f.lastModified());
            currentItems.add(item);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", currentItems);
        args.putString("cover_dir", type == TYPE_PHOTO ? dir : "");
        args.putString("file_dir", dir);
        args.putInt("type", type);
        args.putStringArrayList("select", selected);
        ShareFileFragment fragment = ShareFileFragment.newInstance(args);
        fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        // The file list is put on the back stack, so pressing back returns to the folder list with
        // the selection kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_selector_content, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * The grid has already toggled the item (and refused one past the limit); the chosen paths
     * follow it. The grid sorts its items, newest first, in the list it was given.
     */
    private void toggle(int position) {
        // The path is rebuilt from folder and name, for example dir + "/" + "a.jpg". remove
        // returns false when the path was not chosen, and only then is it added, so a second tap
        // unselects it.
        String path = currentDir + File.separator + currentItems.get(position).getFileName();
        if (!selected.remove(path)) {
            selected.add(path);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_tv:
            case R.id.head_left_button:
                onBackPressed();
                break;
            case R.id.head_right_tv:
            case R.id.head_right_button:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        if (selected.isEmpty()) {
            TopToast.showMessageRes(R.string.social_tip_selectNone, false);
            return;
        }
        // When the screen was started for a result, the paths go back to the caller and no editor
        // opens.
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putStringArrayListExtra("list", selected);
            setResult(Activity.RESULT_OK, result);
        } else if (type == TYPE_PHOTO) {
            Intent intent = new Intent(this, SocialEditPhotoActivity.class);
            intent.putStringArrayListExtra("list", selected);
            intent.putExtra("max", 9);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SocialVideoEditActivity.class);
            // Only the first chosen path is used for video.
            intent.putExtra(SocialVideoEditActivity.VIDEO_PATH_EXTRA, selected.get(0));
            startActivity(intent);
        }
        // Every branch past the empty check finishes this screen.
        finish();
    }
}
