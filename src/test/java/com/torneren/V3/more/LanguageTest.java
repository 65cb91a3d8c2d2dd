/*
 * Checks the language setting from end to end. A choice made in SettingLanguageActivity is stored
 * as an index in RecorderPreferences, and the screen then starts V3MainActivity and finishes.
 * V3ContextWrapper turns the stored index into the app locale, and the restarted main screen shows
 * its tab labels in that language. The second test runs with a Japanese device locale and no
 * stored choice, so the index comes from the locale.
 */
package com.torneren.V3.more;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torneren.V3.R;
import com.torneren.V3.RecorderPreferences;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.V3MainActivity;
import com.torneren.V3.more.setting.SettingLanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void languagePickedIsSavedAndApplied() {
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.language_list);
        // With nothing stored, row 0 is checked.
        assertEquals(0, list.getCheckedItemPosition());
        // Picking row 1 only marks it; tapping the header's right text commits the choice.
        list.performItemClick(null, 1, 1);
        activity.findViewById(R.id.head_right_tv).performClick();

        assertEquals(1, RecorderPreferences.getLanguageIndex(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(V3MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Context wrapped = V3ContextWrapper.wrapContext(RuntimeEnvironment.getApplication());
        // Stored index 1 resolves to simplified Chinese as the first locale of the wrapped
        // configuration.
        assertEquals(Locale.SIMPLIFIED_CHINESE, wrapped.getResources().getConfiguration().getLocales().get(0));

        // The restarted main screen shows its tabs in the chosen language.
        V3MainActivity main = Robolectric.buildActivity(V3MainActivity.class, next).setup().get();
        // The main screen is built with the intent the language screen started, as the restart
        // would deliver it.
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each label is followed by a space, so the expected text ends with one.
            texts.append(((RadioButton) tabs.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("社区 路线 记录仪 相册 更多 ", texts.toString());
    }

    /** A Japanese phone with no saved choice starts in Japanese, and the language screen says so. */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void japanesePhoneStartsInJapanese() {
        // Index 3 comes from the ja-rJP qualifier alone, and the language list checks the same
        // row.
        assertEquals(3, RecorderPreferences.getLanguageIndex(RuntimeEnvironment.getApplication()));
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        assertEquals(3, ((ListView) activity.findViewById(R.id.language_list)).getCheckedItemPosition());
    }
}
