// Stand-in for ffmpeg4android's ProgressCalculator (not served here): reads an ffmpeg log and
// gives how far the run is, in percent, from the input's "Duration:" and the last "time=" stamp
// (0 while the log holds neither).
package com.netcompss.ffmpeg4android;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String logPath;
    private double durationSeconds;

    public ProgressCalculator(String logPath) {
        this.logPath = logPath;
    }

    public int calcProgress() {
        double time = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader(logPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher d = DURATION.matcher(line);
                if (durationSeconds <= 0 && d.find()) {
                    durationSeconds = seconds(d);
                }
                Matcher t = TIME.matcher(line);
                while (t.find()) {
                    time = seconds(t);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        if (durationSeconds <= 0 || time < 0) {
            return 0;
        }
        return (int) Math.min(100, time * 100 / durationSeconds);
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    public void initCalcParamsForNextInter() {
        durationSeconds = 0;
    }
}
