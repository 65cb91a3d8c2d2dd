// Stand-in for MagicIndicator's IPagerIndicator (not served here): the mark under the titles; it
// gets the titles' bounds and follows the page scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<Rect> titleBounds);
}
