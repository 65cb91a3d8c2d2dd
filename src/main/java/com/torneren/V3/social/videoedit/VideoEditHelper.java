package com.torneren.V3.social.videoedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.torneren.V3.social.widget.VideoClipView;

/**
 * Reads what the video edit screens show of a file: its length and its frames.
 */
public class VideoEditHelper {

    /**
     * Told, on a worker thread, the length of the video set up with setupClipView, or that it
     * can't be read.
     */
    public interface EditCallback {
        void onDurationChanged(long durationMs);

        void onVideoError();
    }

    private static EditCallback callback;

    public static void setCallback(EditCallback editCallback) {
        callback = editCallback;
    }

    public static float getDurationMillis(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Float.parseFloat(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Reads the length of the video in the background and reports it to the callback registered
     * by then; the clip view gets its range from that report.
     */
    public static void setupClipView(VideoClipView clipView, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = (long) getDurationMillis(path);
                EditCallback target = callback;
                if (target == null) {
                    return;
                }
                if (duration > 0) {
                    target.onDurationChanged(duration);
                } else {
                    target.onVideoError();
                }
            }
        }).start();
    }

    public static void setCover(ImageView view, String path) {
        setCoverWithPosition(view, path, 0);
    }

    public static void setCoverWithPosition(ImageView view, String path, long positionMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null) {
                view.setImageBitmap(frame);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
