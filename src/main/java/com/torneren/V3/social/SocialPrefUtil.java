/*
 * Static helpers over the social_pref SharedPreferences. They store the tag list and the share
 * title and content lists as JSON, falling back to resource arrays when nothing usable is stored.
 * They record update times for 24-hour expiry checks, keep social lists under caller-given keys,
 * and hold the network-tip flags. Every accessor calls initPrefs first, so any public method can
 * be the first call. The default arrays are read from resources once and kept in static fields.
 */
package com.torneren.V3.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.V3.R;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.social.model.SocialTag;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPrefUtil {

    private static final String PREF_NAME = "social_pref";
    private static final String TAG_KEY = "social_tag";
    private static final String TAG_UPDATE_TIME_KEY = "social_tag_update_time";
    private static final String SHARE_TEXT_KEY = "social_share_text";
    private static final String SHARE_CONTENT_KEY = "social_share_content";
    private static final String SHARE_TEXT_UPDATE_TIME_KEY = "social_share_text_update_time";
    private static final String NETWORK_TIP_KEY = "social_network_tip";
    private static final String TAG = "SocialPrefUtil";

    /**
     * Keys passed to saveSocialList and loadSocialList. clearCache empties only MINE_KEY and
     * LIKE_KEY.
     */
    public static final String MINE_KEY = "social_mine";
    public static final String LIKE_KEY = "social_like";
    public static final String HANDPICK_KEY = "social_handpick";
    public static final String NEWEST_KEY = "social_newest";

    /**
     * Opened once by initPrefs and shared by all methods.
     */
    private static SharedPreferences prefs;
    private static String[] defaultTags;
    private static String[] defaultShareTitles;
    private static String[] defaultShareContents;
    /**
     * Kept only in memory, so it resets when the process restarts, unlike the stored
     * NETWORK_TIP_KEY flag.
     */
    private static boolean tipShown;

    private static void initPrefs(Context context) {
        // The unsynchronized check skips the lock once prefs is set. The second check inside the
        // lock stops two threads from both opening it.
        if (prefs == null) {
            synchronized (SocialPrefUtil.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                }
            }
        }
    }

    private static String getString(Context context, String key) {
        initPrefs(context);
        // A missing key reads as an empty string, which callers treat as nothing stored.
        return prefs.getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        initPrefs(context);
        prefs.edit().putString(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        initPrefs(context);
        // A missing time reads as 0, so both expiry checks report expired until the first save.
        return prefs.getLong(key, 0);
    }

    private static void putLong(Context context, String key, long value) {
        initPrefs(context);
        prefs.edit().putLong(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        initPrefs(context);
        return prefs.getBoolean(key, defaultValue);
    }

    private static boolean getBooleanDefaultFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        initPrefs(context);
        // apply writes to disk asynchronously, but later reads through prefs see the new value
        // right away.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static List<String> getTags(Context context) {
        // Read from resources on the first call only.
        if (CommonUtil.isArrayEmpty(defaultTags)) {
            defaultTags = context.getResources().getStringArray(R.array.array_social_default_tag);
        }

        String tagsJson = getString(context, TAG_KEY);
        if (StringUtils.isEmpty(tagsJson)) {
            return Arrays.asList(defaultTags);
        }

        List<SocialTag> socialTags = JSON.parseArray(tagsJson, SocialTag.class);
        // A stored empty array also falls back to the defaults.
        if (socialTags.size() == 0) {
            return Arrays.asList(defaultTags);
        }

        List<String> tags = new ArrayList<>();
        for (SocialTag tag : socialTags) {
            tags.add(tag.getTag());
        }

        return tags;
    }

    /**
     * Returns null and stores nothing for an empty string or an empty array. Otherwise it stores
     * the raw JSON and the current time, and returns the tag strings. Callers must handle null.
     */
    public static List<String> saveTags(Context context, String tagsJson) {
        initPrefs(context);

        if (StringUtils.isEmpty(tagsJson)) {
            return null;
        }

        List<SocialTag> socialTags = JSON.parseArray(tagsJson, SocialTag.class);
        if (socialTags.size() == 0) {
            return null;
        }

        putString(context, TAG_KEY, tagsJson);
        putLong(context, TAG_UPDATE_TIME_KEY, System.currentTimeMillis());
        List<String> tags = new ArrayList<>();
        for (SocialTag tag : socialTags) {
            tags.add(tag.getTag());
        }
        return tags;
    }

    public static boolean isTagsExpired(Context context) {
        initPrefs(context);
        long before = getLong(context, TAG_UPDATE_TIME_KEY);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int. Example: tags saved at time t
        // count as expired from t + 86,400,000 onward.
        return (System.currentTimeMillis() - before) >= 24 * 60 * 60 * 1000;
    }

    public static void saveSocialList(Context context, List<Social> list, String key) {
        initPrefs(context);
        // An empty list is saved as an empty array, and loadSocialList reads that back as null,
        // not as an empty list.
        String json = JSONArray.toJSONString(list);
        putString(context, key, json);
    }

    public static List<Social> loadSocialList(Context context, String key) {
        initPrefs(context);
        String listJson = getString(context, key);
        if (StringUtils.isEmpty(listJson)) {
            return null;
        }

        List<Social> socialList = JSON.parseArray(listJson, Social.class);
        if (socialList.size() == 0) {
            return null;
        }

        return socialList;
    }

    public static void clearCache(Context context) {
        clearMine(context);
        clearLike(context);
    }

    public static void clearMine(Context context) {
        // An empty string is stored instead of removing the key. loadSocialList returns null for
        // it.
        putString(context, MINE_KEY, "");
    }

    public static void clearLike(Context context) {
        putString(context, LIKE_KEY, "");
    }

    public static void resetNetworkTip(Context context) {
        // Writing false makes shouldShowNetworkTip return false. Before any write, it returns
        // true.
        putBoolean(context, NETWORK_TIP_KEY, false);
    }

    public static boolean shouldShowNetworkTip(Context context) {
        return getBoolean(context, NETWORK_TIP_KEY, true);
    }

    public static boolean isTipShown() {
        return tipShown;
    }

    public static void markTipShown() {
        tipShown = true;
    }

    public static String getShareTitle(Context context) {
        if (CommonUtil.isArrayEmpty(defaultShareTitles)) {
            defaultShareTitles = context.getResources().getStringArray(R.array.array_social_default_title);
        }
        // Stored titles from saveShareConfig take precedence over the resource defaults.
        return randomPick(context, SHARE_TEXT_KEY, defaultShareTitles);
    }

    public static String getShareContent(Context context) {
        if (CommonUtil.isArrayEmpty(defaultShareContents)) {
            defaultShareContents = context.getResources().getStringArray(R.array.array_social_default_content);
        }
        return randomPick(context, SHARE_CONTENT_KEY, defaultShareContents);
    }

    /**
     * Picks uniformly at random. Example: a 3-entry list gives nextInt(3), so index 0, 1 or 2. The
     * defaults array must not be empty either, or nextInt(0) throws.
     */
    private static String randomPick(Context context, String key, String[] defaults) {
        final String listJson = getString(context, key);
        final List<String> list;
        if (StringUtils.isEmpty(listJson)) {
            list = Arrays.asList(defaults);
        } else {
            // The stored value is a JSON array of strings saved by saveShareConfig. An empty array
            // falls back to the defaults, because Random.nextInt rejects a bound of 0.
            final List<String> parsed = JSON.parseArray(listJson, String.class);
            list = parsed.isEmpty() ? Arrays.asList(defaults) : parsed;
        }

        final Random ran = new Random();
        int index = ran.nextInt(list.size());
        return list.get(index);
    }

    /**
     * Expects a JSON object with optional "titles" and "contents" entries. Each entry is stored
     * only when it is non-empty. Text that fails to parse returns before the update time is
     * written, so the config stays expired.
     */
    public static void saveShareConfig(Context context, String configJson) {
        initPrefs(context);

        if (StringUtils.isEmpty(configJson)) {
            return;
        }

        try {
            final JSONObject config = new JSONObject(configJson);
            // A missing key gives the null fallback. An array value comes back as its JSON text,
            // which randomPick later parses as a list of strings.
            final String titles = config.optString("titles", null);
            if (!StringUtils.isEmpty(titles)) {
                putString(context, SHARE_TEXT_KEY, titles);
            }

            final String contents = config.optString("contents", null);
            if (!StringUtils.isEmpty(contents)) {
                putString(context, SHARE_CONTENT_KEY, contents);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Written whenever parsing succeeds, even if neither key was present.
        putLong(context, SHARE_TEXT_UPDATE_TIME_KEY, System.currentTimeMillis());
    }

    public static boolean isShareConfigExpired(Context context) {
        initPrefs(context);
        long before = getLong(context, SHARE_TEXT_UPDATE_TIME_KEY);
        // Same 24-hour window as isTagsExpired.
        return (System.currentTimeMillis() - before) >= 24 * 60 * 60 * 1000;
    }
}
