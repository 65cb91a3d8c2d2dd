// Stand-in for ffmpeg4android's GeneralUtils (not served here): splits a command line into its
// arguments, and copies the license file from the app's assets into the work folder when it is
// shipped there and not yet copied.
package com.netcompss.ffmpeg4android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralUtils {
    public static final String LICENSE_FILE = "ffmpeglicense.lic";

    public static String[] utilConvertToComplex(String command) {
        return command.trim().split("\\s+");
    }

    /** Returns true when the license is in the work folder afterwards. */
    public static boolean copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
        File target = new File(workFolder, LICENSE_FILE);
        if (target.exists()) {
            return true;
        }
        try (InputStream in = context.getAssets().open(LICENSE_FILE);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
