/*
 * Builds a screen with a MagicIndicator above a ViewPager of three blank pages. It checks that
 * selecting the last page colours that title and moves the Bezier indicator under it. The
 * navigator's adapter creates the titles and the indicator and keeps them in arrays the test reads
 * back. The pager listener forwards each page event to the MagicIndicator, which is the only tie
 * between the two views here. The main looper is idled after setContentView and again after the
 * page change, so layout and posted work finish before the assertions.
 */
package net.lucode.hackware.magicindicator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicIndicatorTest {

    @Test
    public void titlesAndIndicatorFollowThePager() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"Video", "Photo", "Burst"};
        // The anonymous adapter fills these arrays when the navigator asks for views, so they must
        // be final. A one-slot array holds the single indicator the same way.
        final TextView[] titleViews = new TextView[titles.length];
        final BezierPagerIndicator[] indicator = new BezierPagerIndicator[1];
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            public int getCount() {
                return titles.length;
            }

            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setNormalColor(Color.WHITE);
                titleView.setSelectedColor(Color.BLUE);
                titleViews[index] = titleView;
                return titleView;
            }

            public IPagerIndicator getIndicator(Context context) {
                indicator[0] = new BezierPagerIndicator(context);
                indicator[0].setColors(Color.BLUE);
                return indicator[0];
            }
        });
        final MagicIndicator magicIndicator = new MagicIndicator(context);
        magicIndicator.setNavigator(navigator);

        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return titles.length;
            }

            // Each page is its own key, so instantiateItem returns the view and the match is by
            // identity.
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Every pager callback is passed straight on to the MagicIndicator; nothing else links the
        // pager to the indicator in this test.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        LinearLayout screen = new LinearLayout(context);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Fixed sizes give the titles a real layout pass, so the left and right edges read in the
        // last assertion are actual positions.
        screen.addView(magicIndicator, new LinearLayout.LayoutParams(1000, 100));
        screen.addView(pager, new LinearLayout.LayoutParams(1000, 500));
        context.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // false skips the scroll animation; the pager still reports position 2 as selected through
        // the listener above.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        TextView selected = titleViews[2];
        assertEquals(Color.BLUE, selected.getCurrentTextColor());
        assertEquals(Color.WHITE, titleViews[0].getCurrentTextColor());
        // The circle should sit at the selected title's centre. For a title laid out from 600 to
        // 900 that is 750, and 0.51 pixels of tolerance covers rounding.
        assertEquals((selected.getLeft() + selected.getRight()) / 2f, indicator[0].getCircleX(), 0.51f);
    }
}
