/*
 * Helpers for the acceleration chart screen: reading recorded sensor samples from the local test
 * file, saving a view as the JPEG that AccelerateUploadUtil later uploads, and building the
 * two-scale chart renderer. The sample file is read as one JSON object per line, and the parsed
 * samples come back newest first. The renderer uses a left scale of 0 to 100 and a right scale of
 * -2 to 2, with every size multiplied by the device's scaled density.
 */
package com.torneren.V3.more.accelerate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.AppFiles;
import com.torneren.V3.R;
import com.torneren.V3.model.GSensorEntity;
import com.torneren.V3.util.DeviceInfoUtils;
import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.FormatUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.Preconditions;
import com.torneren.V3.util.helper.StreamUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class AccelerateChartUtil {


    /**
     * Returns null when the file is missing or a line is not valid JSON; other IOExceptions reach
     * the caller, and the stream is closed on every path.
     */
    public static List<GSensorEntity> loadSamples() throws IOException {
        FileInputStream fsStream = null;

        // The same file that AccelerateUploadUtil sends as mini_obd.
        String filePath = FormatUtil.joinPath(CCGlobal.KM_ACC_DIR , "100KMAcc.obd");

        try {
            fsStream = new FileInputStream(filePath);
            Preconditions.checkNotNull(fsStream);
            final List<GSensorEntity> result = ListFactory.newArrayList();
            String json = FileUtils.readStreamToString(fsStream);

            // Splitting on newline and trimming each piece also strips a trailing carriage return,
            // and blank pieces are skipped, e.g. two objects separated by CRLF and an empty line
            // yield two samples.
            String[] tempArray = json.split("\\n");

            for (String temp : tempArray){
                if (temp != null){
                    temp = temp.trim();
                }

                if(!StringUtils.isEmpty(temp)) {
                    GSensorEntity entity = JSON.parseObject(temp, GSensorEntity.class);
                    result.add(entity);
                }
            }

            // Newest sample first, by the comparator below.
            Collections.sort(result, TIME_DESC_COMPARATOR);
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }finally {
            StreamUtils.close(fsStream, true);
        }

        return null;
    }

    // 保存图片
    public static boolean saveViewAsImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        // Marking the bitmap opaque suits the JPEG it is saved as, which has no alpha channel.
        bmp.setHasAlpha(false);
        bmp.prepareToDraw();
        // The same path that AccelerateUploadUtil uploads as mini_pic.
        return FileUtils.saveBitmapAsJpeg(bmp,
                AppFiles.KM_ACC_IMAGE_PATH);
    }

    // 创建 XYMultipleSeriesRenderer
    public static XYMultipleSeriesRenderer buildChartRenderer() {

        Context context = TornerenApplication.getAppContext();
        float density = DeviceInfoUtils.getScaledDensity(context);

        // Two Y scales: index 0 for the left axis and index 1 for the right axis.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(2);

        renderer.setXAxisColor(Color.GRAY);
        renderer.setYAxisColor(Color.GRAY, 0);
        renderer.setYAxisColor(Color.GRAY, 1);
        renderer.setXLabelsColor(Color.GRAY);
        renderer.setYLabelsColor(0, Color.YELLOW);
        renderer.setYLabelsColor(1, Color.GREEN);

        renderer.setXAxisMin(0);
        // Left scale 0 to 100 with yellow labels; right scale -2 to 2 with green labels.
        renderer.setYAxisMin(0,0);
        renderer.setYAxisMax(100,0);

        renderer.setYAxisMin(-2,1);
        renderer.setYAxisMax(2,1);

        // Sizes scale with density, e.g. at density 3 the axes are 5 wide and the label text is
        // 30.
        renderer.setAxesWidth(5 * density / 3);
        renderer.setXTitle(context.getString(R.string.accelerate_chart_Xtitle));
        renderer.setYTitle(context.getString(R.string.accelerate_chart_Ytitle_left), 0);
        renderer.setYTitle(context.getString(R.string.accelerate_chart_Ytitle_right), 1);
        renderer.setXLabels(15);
        renderer.setYLabels(11);

        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPanEnabled(false, false);
        renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        renderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        renderer.setShowGrid(false);
        renderer.setZoomEnabled(false, false);
        renderer.setXLabelsPadding(3 * density);
        renderer.setYLabelsPadding(3 * density);
        renderer.setLabelsTextSize(10 * density);
        renderer.setAxisTitleTextSize(11 * density);
        renderer.setShowLegend(false);
        renderer.setAntialiasing(true);
        renderer.setZoomButtonsVisible(false);
        // Margins in top, left, bottom, right order; at density 3 they are 99, 81, 51 and 81
        // pixels.
        renderer.setMargins(new int[] {(int)(33 * density),(int)(27 * density), (int)(17 * density), (int)(27 * density) });
        renderer.setApplyBackgroundColor(true);
        // The window background colour fills both the margins and the plot, so the chart blends
        // with the screen.
        int color = context.getResources().getColor(R.color.torneren_window_bg);
        renderer.setMarginsColor(color);
        renderer.setBackgroundColor(color);
        return renderer;
    }

    /**
     * Orders samples by time, newest first, because rhs is compared with lhs; a null sample
     * compares equal to anything.
     */
    private static Comparator<GSensorEntity> TIME_DESC_COMPARATOR
            = new Comparator<GSensorEntity>() {
        @Override
        public int compare(GSensorEntity lhs, GSensorEntity rhs) {
            return compareByTime(lhs, rhs);
        }

        public int compareByTime(GSensorEntity lhs, GSensorEntity rhs){
            if (lhs == null || rhs == null){
                return 0;
            }else{
                return rhs.getTime().compareTo(lhs.getTime());
            }
        }
    };

}
