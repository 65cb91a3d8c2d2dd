/*
 * An ImageView that, while running, shows its drawable revealed bottom-up behind a scan line that
 * moves up the view. start posts a loop that redraws every 150 ms, and each onDraw draws the image
 * through a growing black mask and then draws the line at the mask's top edge. stop ends the loop
 * and falls back to the plain ImageView drawing. The mask height is kept in cover_per, which
 * getBitmapCover changes on every call.
 */
package com.torneren.V3.obd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torneren.V3.R;

import java.lang.ref.WeakReference;

public class ScanProgress extends ImageView {
    /**
     * DST_IN keeps the pixels already drawn only where the source (the black cover) is opaque, so
     * the cover acts as a mask on the image.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Paint paint;

    /**
     * Top of the mask as a fraction of the view height; it starts at 1.04 so that the first frame,
     * after the 0.04 step, begins at 1.0 with nothing revealed.
     */
    private float cover_per = 1.04f;

    private Bitmap line;
    private WeakReference<Bitmap> lineRef;
    private Matrix matrix;

    private Rect coverRect;

    private float density;
    private boolean stop = false;
    /**
     * Incremented by each start so that loops posted by earlier starts see a different id and end.
     */
    private int loopId = 0;

    public ScanProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        coverRect = new Rect();
        density = getResources().getDisplayMetrics().density;
    }

    public ScanProgress(Context context) {
        this(context, null);
    }

    public ScanProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean isRunning(){
        return !stop;
    }

    public void start(){
        stop = false;
        // The loop waits 10 ms for its first frame and then redraws every 150 ms until stop is
        // called or start is called again.
        final int id = ++loopId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!stop && id == loopId) {
                    invalidate();
                    postDelayed(this, 150);
                }
            }
        }, 10);
    }

    public void stop(){
        // The single invalidate makes onDraw take the stop branch and draw the drawable normally.
        stop = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(stop){
            super.onDraw(canvas);
            return;
        }
        final Drawable drawable = getDrawable();
        // 得到Drawable的宽高
        final int drawableWidth =(int) (drawable.getIntrinsicWidth() / density);
        final int drawableHeight = (int) (drawable.getIntrinsicHeight() / density);
        float scale = Math.min((getWidth() * 1.0f) / drawableWidth, (getHeight() * 1.0f) / drawableHeight);
        int w = (int) (scale * drawableWidth);
        int h = (int) (scale * drawableHeight);
        int paddingX = (getWidth() - w) / 2;
        int paddingY = (getHeight() - h) / 2;
        drawable.setBounds(paddingX, paddingY, paddingX + w, paddingY + h);
        // 给Paint添加Xfermode
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvasT = new Canvas(bitmap);
        drawable.draw(canvasT);
        paint.reset();
        paint.setFilterBitmap(false);
        paint.setXfermode(xfermode);
        //画黑色遮盖层
        canvasT.drawBitmap(getBitmapCover(), 0, 0, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        line = lineRef == null ? null : lineRef.get();
        if(line == null || line.isRecycled()){
            line = BitmapFactory.decodeResource(getResources(),R.mipmap.car_scan_line);
            matrix = new Matrix();
            scaleVal = getWidth() / line.getWidth();
            matrix.postScale(scaleVal, scaleVal);
        }

        // The line is centred horizontally and placed at the mask's current top edge, which
        // getBitmapCover has already updated for this frame.
        matrix.postTranslate((getWidth()-scaleVal*line.getWidth())/2, getHeight() * cover_per);
        canvas.drawBitmap(line,matrix,paint);
    }

    private int scaleVal;


    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Each call lowers cover_per by 0.04 and returns a view-sized bitmap that is black from that
     * fraction of the height down to the bottom. Once the value has gone below zero, the next call
     * resets it to 1 before stepping, giving 0.96, so the reveal starts again from the bottom.
     */
    public Bitmap getBitmapCover() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        if (this.cover_per < 0) {
            cover_per = 1.f;
        }
        cover_per -= 0.04f;
        coverRect.left = 0;
        coverRect.top = (int) (getHeight() * cover_per);
        coverRect.right = getWidth();
        coverRect.bottom = getHeight();
        canvas.drawRect(coverRect, paint);
        return bitmap;
    }
}
