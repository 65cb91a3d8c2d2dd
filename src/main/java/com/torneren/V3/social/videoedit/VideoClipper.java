/*
 * Edits MP4 files with mp4parser, and one method re-encodes through an ffmpeg JNI wrapper. The
 * mp4parser methods follow one pattern: build a Movie from the input, choose or cut its tracks by
 * handler type ("vide", "soun") and sample timing, then write a new clip-<millis>.mp4 into outDir
 * through ensureDirectory. Several methods delete their input in a finally block when its path
 * contains "clip-", so a chain of edits leaves only its last clip-* output. Failures are printed
 * and reported as a null path or an unwritten file.
 */
package com.torneren.V3.social.videoedit;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class VideoClipper {

    /**
     * Copies the raw resource into outDir/audio.aac and merges it with mergeAudio. The finally
     * block runs after mergeAudio has returned, so the temporary file is gone by the time the
     * caller gets the path. Returns null when the copy or the resource lookup fails.
     */
    public static String mergeResourceAudio(String outDir, String videoPath, int resourceId) {
        File audioTempFile = new File(outDir + "/audio.aac");
        try {
            audioTempFile.createNewFile();
            InputStream inputStream = TornerenApplication.getAppContext().getResources().openRawResource(resourceId);
            copyStream(inputStream, audioTempFile);
            return mergeAudio(outDir, videoPath, audioTempFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            audioTempFile.delete();
        }
        return null;
    }

    /**
     * Takes ownership of inputStream: both streams are closed in the finally block, even when a
     * read or write throws.
     */
    private static void copyStream(InputStream inputStream, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
            inputStream.close();
        }
    }


    public static String mergeAudioFile(String outDir, String videoPath, String audioPath) {
        return mergeAudio(outDir, videoPath, new File(audioPath));
    }

    /**
     * Replaces the video's own audio with the AAC file, cut to the video's length, and returns the
     * absolute output path, or null on an I/O or index error.
     */
    public static String mergeAudio(String outDir, String videoPath, File audioFile) {
        String outputPath = null;
        FileDataSourceImpl audioSource = null;
        try {
            Movie movie = MovieCreator.build(videoPath);
            List<Track> tracks = movie.getTracks();
            List<Track> videos = ListFactory.newArrayList();

            // Only "vide" tracks are kept, so any audio already in the video is dropped.
            for (Track track : tracks) {
                if (track != null) {
                    String type = track.getHandler();
                    if ("vide".equals(type)) {
                        videos.add(track);
                    }
                }
            }

            movie = new Movie();
            double duration = 0;
            if (videos.size() > 0) {
                AppendTrack videoAppendTrack = new AppendTrack(videos.toArray(new Track[videos.size()]));
                movie.addTrack(videoAppendTrack);
                // Converts the appended track's length from timescale units to milliseconds; for
                // example, 900000 units at timescale 90000 gives 10000 ms. With no video track,
                // duration stays 0, and cropAudioTrack then cuts the audio to an empty range.
                duration = videoAppendTrack.getDuration() * 1000.0 / videoAppendTrack.getTrackMetaData().getTimescale();
            }

            audioSource = new FileDataSourceImpl(audioFile);
            AACTrackImpl aacTrack = new AACTrackImpl(audioSource);
            CroppedTrack audioTrack = cropAudioTrack(aacTrack, duration);
            movie.addTrack(audioTrack);

            Container containerV = new DefaultMp4Builder().build(movie);
            Date date = new Date();
            ensureDirectory(outDir);
            File outFile = new File(outDir, String.format(Locale.getDefault(), "clip-%d.mp4", date.getTime()));
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                FileChannel fc = fos.getChannel();
                fc.position(0);
                containerV.writeContainer(fc);
                fc.close();
            } finally {
                fos.close();
            }
            outputPath = outFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (audioSource != null) {
                try {
                    audioSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Inputs named clip-* were written by this class, so they are removed once merged,
            // whether or not the merge succeeded.
            if (videoPath.contains("clip-")) {
                FileUtils.deleteFileAndThumb(videoPath);
            }
        }
        return outputPath;
    }

    /**
     * Chooses the range of AAC samples to keep so that the audio does not run past the video.
     */
    private static CroppedTrack cropAudioTrack(AACTrackImpl aacTrack, double duration) {

        CroppedTrack croppedTrack;

        double audioDuration = aacTrack.getDuration() * 1000.0 / aacTrack.getTrackMetaData().getTimescale();

        // Durations are in milliseconds. Audio no longer than the video is kept whole. When the
        // difference exceeds 30 ms, it starts at the second sample instead of the first.
        if (audioDuration <= duration) {
            // For example, 9980 ms of audio under a 10000 ms video is 20 ms short and starts at
            // sample 0; 9000 ms of audio is 1000 ms short and starts at sample 1.
            double deta = Math.abs(audioDuration - duration);
            croppedTrack = new CroppedTrack(aacTrack, deta > 30 ? 1 : 0, aacTrack.getSamples().size());
        } else {
            // Converts to seconds, because the loop below adds up sample durations in seconds.
            duration /= 1000;

            // count the audio samples needed to cover the given duration in seconds
            double lastTime = 0;
            long start1 = -1;
            for (int i = 0; i < aacTrack.getSampleDurations().length; i++) {
                long delta = aacTrack.getSampleDurations()[i];

                if (lastTime <= duration) {
                    // start1 ends as the index of the last sample that starts at or before the
                    // limit. For example, with 1024-unit samples at 44100 Hz (about 0.0232 s each)
                    // and a 0.05 s limit, samples 0, 1 and 2 start in time, so start1 is 2 and
                    // becomes the end bound of the crop.
                    start1++;
                } else {
                    break;
                }
                lastTime += delta / (double) aacTrack.getTrackMetaData().getTimescale();
            }
            croppedTrack = new CroppedTrack(aacTrack, 0, start1);
        }

        return croppedTrack;
    }

    /**
     * Joins the listed files into one output with one appended audio track and one appended video
     * track, in list order. Paths that don't exist leave null slots in ms, and those are skipped.
     * Any exception, including one from AppendTrack on tracks it cannot join, is printed, and
     * nothing is returned.
     */
    public static void concatVideos(String outDir, List<String> mMediaList) {

        Movie ms[] = new Movie[mMediaList.size()];
        try {
            for (int i = 0; i < ms.length; i++) {
                if ((new File(mMediaList.get(i))).exists()) {
                    ms[i] = MovieCreator.build(mMediaList.get(i));
                }
            }

            List<Track> videoTracks = ListFactory.newArrayList();
            List<Track> audioTracks = ListFactory.newArrayList();

            for (Movie m : ms) {
                if (m == null) {
                    continue;
                }
                for (Track t : m.getTracks()) {
                    String type = t.getHandler();
                    if ("soun".equals(type)) {
                        audioTracks.add(t);
                    } else if ("vide".equals(type)) {
                        videoTracks.add(t);
                    } else if ("".equals(type)) {

                    }
                }
            }

            Movie result = new Movie();

            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            Date date = new Date();
            ensureDirectory(outDir);
            File outFile = new File(outDir, String.format(Locale.getDefault(), "clip-%d.mp4", date.getTime()));
            FileOutputStream fos = new FileOutputStream(outFile);
            FileChannel fc = fos.getChannel();
            fc.position(0);
            out.writeContainer(fc);
            fc.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rewrites the file with its video tracks joined into one and all other tracks left out.
     * Returns the output path, or null on an I/O error. Unlike the other editing methods, this one
     * does not delete the input.
     */
    public static String concatVideoTracks(String outDir, String videoPath) {
        String outputPath = null;
        try {
            Movie movie = MovieCreator.build(videoPath);
            List<Track> tracks = movie.getTracks();
            List<Track> videos = ListFactory.newArrayList();

            for (Track track : tracks) {
                if (track != null) {
                    String type = track.getHandler();
                    if ("vide".equals(type)) {
                        videos.add(track);
                    }
                }
            }

            movie = new Movie();
            if (videos.size() > 0) {
                movie.addTrack(new AppendTrack(videos.toArray(new Track[videos.size()])));
            }

            Container containerV = new DefaultMp4Builder().build(movie);
            Date date = new Date();
            ensureDirectory(outDir);
            File outFile = new File(outDir, String.format(Locale.getDefault(), "clip-%d.mp4", date.getTime()));
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                FileChannel fc = fos.getChannel();
                fc.position(0);
                containerV.writeContainer(fc);
                fc.close();
            } finally {
                fos.close();
            }
            outputPath = outFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputPath;
    }

    /**
     * Adds an English text track of five one-second cues, counting down from "Five" to "one", over
     * times 0 to 5000. Output always goes to the fixed name output_subtitle.mp4 in outDir, so each
     * call overwrites the previous result.
     */
    public static void addSubtitles(String outDir, String videoPath) {

        try {
            Movie m = MovieCreator.build(videoPath);
            TextTrackImpl subTitleTrack = new TextTrackImpl();
            subTitleTrack.getTrackMetaData().setLanguage("eng");
            List<TextTrackImpl.Line> lines = subTitleTrack.getSubs();

            lines.add(new TextTrackImpl.Line(0, 1000, "Five"));
            lines.add(new TextTrackImpl.Line(1000, 2000, "Four"));
            lines.add(new TextTrackImpl.Line(2000, 3000, "Three"));
            lines.add(new TextTrackImpl.Line(3000, 4000, "Two"));
            lines.add(new TextTrackImpl.Line(4000, 5000, "one"));

            m.addTrack(subTitleTrack);

            ensureDirectory(outDir);
            Container out = new DefaultMp4Builder().build(m);
            File outFile = new File(outDir, "/output_subtitle.mp4");
            FileOutputStream fos = new FileOutputStream(outFile);
            FileChannel fc = fos.getChannel();

            fc.position(0);

            out.writeContainer(fc);
            fc.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cuts every track at the same time points, in seconds. With startInZero it keeps only the
     * span from startVideoTime to endVideoTime; otherwise it keeps what lies before startVideoTime
     * and after endVideoTime. Returns the output path, or null on an index or I/O error; the
     * RuntimeException below is not caught and reaches the caller after the finally block has run.
     */
    public static String cropVideo(String outDir, String videoPath, double startVideoTime, double endVideoTime, boolean startInZero) {
        try {
            Movie movie = MovieCreator.build(videoPath);
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new LinkedList<Track>());

            double startTime1 = 0;
            double endTime1 = startVideoTime;
            double startTime2 = endVideoTime;
            double endTime2 = 0;

            if (startInZero) {
                // keep only the part between the two times
                startTime1 = startVideoTime;
                endTime1 = endVideoTime;
                startTime2 = 0;
            } else {
                // keep the parts before and after the given range
                double newEndTime = tracks.get(tracks.size() - 1).getDuration();
                startTime1 = 0;
                endTime1 = startVideoTime;
                startTime2 = endVideoTime;
                endTime2 = newEndTime;
            }

            boolean timeCorrected = false;

            // snap the cut points to sync samples of the first track that has them
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    if (timeCorrected) {
                        throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    }

                    // Start times move back to the sync sample at or before them, and end times
                    // move forward to the next one, so each kept range begins on a sync sample.
                    startTime1 = (findSyncTime(track, startTime1, false));
                    endTime1 = (findSyncTime(track, endTime1, true));

                    if (!startInZero) {
                        startTime2 = (findSyncTime(track, startTime2, false));
                        endTime2 = (findSyncTime(track, endTime2, true));
                    }

                    timeCorrected = true;
                }
            }

            for (Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                double lastTime = 0;
                long startSample1 = -1;
                long endSample1 = -1;
                long startSample2 = -1;
                long endSample2 = -1;

                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];

                    // currentTime is the start of sample i. The check currentTime > lastTime is
                    // false for sample 0, so a boundary is only recorded from sample 1 on, and the
                    // clamps below turn an unset start into 0. Example with 0.5 s samples, start
                    // 1.0 and end 2.0: the samples start at 0, 0.5, 1.0, 1.5, 2.0 and 2.5, so
                    // startSample1 is 2, endSample1 is 4, and the crop (2, 4) covers 1.0 to 2.0 s.
                    if (currentTime > lastTime && currentTime <= startTime1) {
                        startSample1 = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= endTime1) {
                        endSample1 = currentSample;
                    }

                    if (!startInZero && currentTime > lastTime && currentTime <= startTime2) {
                        startSample2 = currentSample;
                    }
                    if (!startInZero && currentTime > lastTime && currentTime <= endTime2) {
                        endSample2 = currentSample;
                    }

                    lastTime = currentTime;
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }

                if (startSample1 < 0) {
                    startSample1 = 0;
                }
                if (startSample2 < 0) {
                    startSample2 = 0;
                }

                if (startInZero) {
                    movie.addTrack(new CroppedTrack(track, startSample1, endSample1));
                } else if (startSample2 <= startSample1) {
                    movie.addTrack(new CroppedTrack(track, startSample2, endSample2));
                } else {
                    movie.addTrack(new AppendTrack(new CroppedTrack(track, startSample1, endSample1), new CroppedTrack(track, startSample2, endSample2)));
                }
            }

            Container out = new DefaultMp4Builder().build(movie);
            Date date = new Date();
            ensureDirectory(outDir);
            File outFile = new File(outDir, String.format(Locale.getDefault(), "clip-%d.mp4", date.getTime()));
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                FileChannel fc = fos.getChannel();
                out.writeContainer(fc);
                fc.close();
            } finally {
                fos.close();
            }
            return outFile.getAbsolutePath();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (videoPath.contains("clip-")) {
                FileUtils.deleteFileAndThumb(videoPath);
            }
        }
    }

    /**
     * Returns a time in seconds taken from the sync-sample start times. With next=true it returns
     * the first sync time strictly after time; otherwise it returns the sync time before that one,
     * or 0 when there is none before it. Example with sync samples at 0, 2 and 4 s: for time 3,
     * true gives 4 and false gives 2; for time 2, true gives 4 and false gives 2; for time 5, both
     * give 4.
     */
    private static double findSyncTime(Track track, double time, boolean next) {
        double[] anchorTimes = new double[track.getSyncSamples().length];

        double timeOfSyncSample = 0;
        long currentSample = 0;

        // sync sample numbers are 1-based
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            // The binary search depends on getSyncSamples() being sorted in ascending order. Each
            // anchor slot gets the start time of the matching sync sample, so anchorTimes follows
            // the order of the sync samples.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                anchorTimes[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = timeOfSyncSample;
            }
            currentSample++;
            timeOfSyncSample += (double) delta / (double) track.getTrackMetaData().getTimescale();
        }
        double previous = 0;
        for (double anchorTime : anchorTimes) {
            if (anchorTime > time) {
                if (next) {
                    return anchorTime;
                } else {
                    return previous;
                }
            }
            previous = anchorTime;
        }
        return anchorTimes[anchorTimes.length - 1];
    }

    /**
     * File.mkdir creates only the last directory level, and its result is ignored; missing parents
     * leave the directory uncreated.
     */
    private static void ensureDirectory(String outDir) {
        File file = new File(outDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }


    /**
     * Re-encodes the video to H.264 (ultrafast preset, CRF 28, 29.97 fps, 16:9 aspect) and copies
     * the audio stream unchanged into out/clip-<millis>.mp4. The app's files directory is passed
     * to the ffmpeg runner as its working folder. Returns the output File once run returns without
     * throwing, and null for an empty path or any Throwable. Like the mp4parser methods, it
     * deletes a clip-* input afterwards.
     */
    public static File transcodeWithFfmpeg(String out, String videoPath) {

        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        Date date = new Date();
        File outFile = new File(out, String.format(Locale.getDefault(), "clip-%d.mp4", date.getTime()));
        String outPath = outFile.getAbsolutePath();

        String[] command;

        command = new String[]{"ffmpeg", "-y", "-i", videoPath, "-strict", "experimental", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "28", "-r", "29.97", "-aspect", "16:9", "-acodec", "copy", outPath};

        Context context = TornerenApplication.getAppContext();
        try {
            LoadJNI vk = new LoadJNI();
            vk.run(command, context.getFilesDir() + File.separator, context);

            return outFile;
        } catch (CommandValidationException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (videoPath.contains("clip-")) {
                FileUtils.deleteFileAndThumb(videoPath);
            }
        }
    }
}
