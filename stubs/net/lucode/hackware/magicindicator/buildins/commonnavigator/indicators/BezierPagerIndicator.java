// Stand-in for MagicIndicator's BezierPagerIndicator (not served here): a dot under the selected
// title that slides to the next title as the page scrolls, in the colour given for the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BezierPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> titleBounds = new ArrayList<>();
    private List<Integer> colors;
    private float yOffset;
    private float radius;
    private float circleX;

    public BezierPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        radius = UIUtil.dip2px(context, 3.5);
        yOffset = UIUtil.dip2px(context, 1.5);
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public float getCircleX() {
        return circleX;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleBounds.isEmpty()) {
            return;
        }
        Rect current = titleBounds.get(Math.min(Math.max(position, 0), titleBounds.size() - 1));
        Rect next = titleBounds.get(Math.min(Math.max(position + 1, 0), titleBounds.size() - 1));
        circleX = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * positionOffset;
        if (colors != null && !colors.isEmpty()) {
            // This stub switches to a whole colour per page and draws one fixed dot.
            // MagicIndicator's BezierPagerIndicator blends the current and next page colours by
            // positionOffset, and draws two joined circles whose sizes change.
            paint.setColor(colors.get(Math.abs(position) % colors.size()));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) {
            return;
        }
        canvas.drawCircle(circleX, getHeight() - yOffset - radius, radius, paint);
    }
}
