/*
 * Reads facts about a video file and writes rotated copies of it. Metadata such as duration, size,
 * bitrate and rotation comes from MediaMetadataRetriever through extractIntMetadata or
 * extractMetadata, each of which opens and releases its own retriever on every call. Frame rate
 * and I-frame interval come from the format of the first "video/avc" track found with
 * MediaExtractor. rotateVideo works on the MP4 box tree with mp4parser instead of re-encoding the
 * pixels.
 */
package com.torneren.V3.social.videoedit;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.googlecode.mp4parser.util.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VideoProbe {
    public static final String MIME_TYPE_AVC = "video/avc";

    /**
     * startTime is in milliseconds and is scaled to the microseconds getFrameAtTime expects; for
     * example, 1500 becomes 1500000. The returned frame is not necessarily at that exact time.
     */
    public static Bitmap extractFrame(String videoPath, long startTime) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        Bitmap frame = mediaMetadataRetriever.getFrameAtTime(startTime * 1000);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * Duration in milliseconds as reported by the retriever, or 0 when it is missing or cannot be
     * read.
     */
    public static int getDuration(String videoPath) {
        return extractIntMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
    }

    public static int getVideoWidth(String videoPath) {
        return extractIntMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
    }

    public static int getVideoHeight(String videoPath) {
        return extractIntMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
    }

    public static int getBitrate(String videoPath) {
        return extractIntMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_BITRATE, 0);
    }

    public static boolean hasVideo(String videoPath) {
        String hasVideo = VideoProbe.extractMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        // Compared without regard to case; a null value or any other value counts as having no
        // video.
        return (hasVideo != null && hasVideo.equalsIgnoreCase("yes"));
    }

    @TargetApi(17)
    public static int getRotation(String path) {
        return extractIntMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
    }

    /**
     * Returns defValue only when the key is absent. Any exception, including a value that is not
     * an integer, returns 0 whatever defValue is.
     */
    public static int extractIntMetadata(String videoPath, int key, int defValue) {
        String result;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            result = mediaMetadataRetriever.extractMetadata(key);
            mediaMetadataRetriever.release();
            if (result == null) {
                return defValue;
            } else {
                return Integer.parseInt(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Returns the raw string for the key, or null when it is absent or the file cannot be read.
     */
    public static String extractMetadata(String videoPath, int key) {
        String result;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            result = mediaMetadataRetriever.extractMetadata(key);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @TargetApi(16)
    public static int getIFrameInterval(String videoPath) {
        return extractFormatInt(videoPath, MediaFormat.KEY_I_FRAME_INTERVAL, -1);
    }

    @TargetApi(16)
    public static int getFrameRate(String videoPath) {
        return extractFormatInt(videoPath, MediaFormat.KEY_FRAME_RATE, -1);
    }

    /**
     * Returns defValue when the file cannot be opened, has no AVC track, or the format lacks the
     * key. The extractor is released before the format is read; the MediaFormat stays usable after
     * release.
     */
    @TargetApi(16)
    public static int extractFormatInt(String videoPath, String key, int defValue) {
        MediaExtractor exractor = new MediaExtractor();
        try {
            exractor.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            return defValue;
        }
        MediaFormat mediaFormat = findTrackFormat(exractor, MIME_TYPE_AVC);

        exractor.release();

        return mediaFormat != null && mediaFormat.containsKey(key) ? mediaFormat.getInteger(key) : defValue;
    }

    /**
     * Returns the first track whose MIME type equals mimeType exactly, or null if there is none.
     */
    @TargetApi(16)
    public static MediaFormat findTrackFormat(MediaExtractor extractor, String mimeType) {
        MediaFormat result = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (mimeType.equals(format.getString(MediaFormat.KEY_MIME))) {
                result = format;
                break;
            }
        }
        return result;
    }


    /**
     * Sets a rotation matrix on the header of each video track, so players rotate the picture
     * without re-encoding, and writes the whole box tree to a new file. For example, /a/b.mp4
     * rotated by 90 is written to /a/b_rotated_to_90.mp4. replace removes every ".mp4" in the
     * path, not only the extension. Returns null on an I/O error.
     */
    public static String rotateVideo(String videoPath, int degree) {
        String outPath = null;
        FileChannel fc = null;
        try {
            IsoFile isoFile = new IsoFile(videoPath);

            List<Box> boxes = isoFile.getMovieBox().getBoxes();

            for (Iterator<Box> i = boxes.iterator(); i.hasNext(); ) {
                Box box = i.next();
                if (box instanceof TrackBox) {
                    TrackBox trackBox = (TrackBox) box;
                    String type = trackBox.getMediaBox().getHandlerBox().getHandlerType();
                    if (type.toLowerCase(Locale.US).equals("vide")) {
                        TrackHeaderBox trackHeaderBox = trackBox.getTrackHeaderBox();
                        trackHeaderBox.setMatrix(rotationMatrix(degree));
                    }
                }
            }
            String reducedPath = videoPath.replace(".mp4", "");
            outPath = String.format(Locale.US, "%s_rotated_to_%d.mp4", reducedPath, degree);
            FileOutputStream fos = new FileOutputStream(outPath);
            fc = fos.getChannel();
            isoFile.getBox(fc);
            isoFile.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            outPath = null;
        }
        return outPath;
    }

    /**
     * Only 90, 180 and 270 give a rotation; any other value, such as -90 or 45, maps to the
     * identity matrix.
     */
    private static Matrix rotationMatrix(int degree) {
        Matrix tMat;
        switch (degree) {
            case 90:
                tMat = Matrix.ROTATE_90;
                break;
            case 180:
                tMat = Matrix.ROTATE_180;
                break;
            case 270:
                tMat = Matrix.ROTATE_270;
                break;
            case 0:
            default:
                tMat = Matrix.ROTATE_0;
        }
        return tMat;
    }

}
