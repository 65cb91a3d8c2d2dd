/*
 * Shared constants for file names and paths, plus a static, initially null list of X1File entries
 * that any class can read or replace.
 */
package com.torneren.V3;

import com.torneren.V3.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.List;

/**
 * 共用的文件名与路径
 *
 */
public class AppFiles {

    public static final String KM_ACC_IMAGE_PATH = CCGlobal.KM_ACC_DIR + File.separator + "cdd_100_km_acc.jpg";

    public static final String CDR_FILE_PREFIX = "CDR_V3_";

    public static final String OBD_FILE_NAME = "100KMAcc.obd";

    public static final String FULL_IMG_FILE_NAME = "full_img.fex";

    public static List<X1File> x1Files = null;

}
