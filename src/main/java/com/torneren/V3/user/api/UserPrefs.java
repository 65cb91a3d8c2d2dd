/*
 * Keeps the signed-in session, profile fields and saved car list in one private SharedPreferences
 * file, with a static in-memory map in front of it. Every read goes through readValue and every
 * write through writeValue, so the map and the file agree for all keys this class writes. Saving
 * the token or clearing the session also calls HttpRequest.refreshToken. The car list is stored as
 * one JSON array string under carListKey: it is parsed with fastjson on each read, and the add and
 * update paths rewrite the whole array. The checkLogin methods read the token and, when it is
 * missing, show a toast and open LoginActivity.
 */
package com.torneren.V3.user.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.torneren.V3.R;
import com.torneren.V3.http.HttpRequest;
import com.torneren.V3.social.model.SocialUserData;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.user.model.Car;
import com.torneren.V3.user.model.UserInfo;
import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TopToast;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {
    private static final String prefsName = "torneren_user";
    private static final String tokenKey = "token";
    private static final String uinKey = "user_uin";
    private static final String headPhotoKey = "user_head_photo";
    public static final String nicknameKey = "user_nickname";
    private static final String carListKey = "user_car_list";

    /**
     * Created once, from the first Context passed in, and reused after that.
     */
    private static SharedPreferences prefs;
    /**
     * A per-key cache of values that have been read or written, including "" for keys absent from
     * the file. A value put into the file by other means is not seen until clearSession empties
     * this map.
     */
    private static Map<String, String> valueCache;

    public static void saveSession(Context context, String token, String uin) {
        // The token is written first, so saveToken's refreshToken call runs before the uin is
        // stored.
        saveToken(context, token);
        saveUin(context, uin);
    }

    public static void saveProfileJson(Context context, String profile) {
        if (StringUtils.isEmpty(profile)) {
            return;
        }
        JSONObject object = null;
        // new JSONObject throws before either save runs, so bad JSON changes nothing. optString
        // returns "" for a missing field, which overwrites the stored value with "".
        try {
            object = new JSONObject(profile);
            saveNickname(context, object.optString("nick"));
            saveHeadPhoto(context, object.optString("head_photo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearSession(Context context) {
        // The cache is emptied before the file so that no stale value outlives the clear. Both
        // commit synchronously, and the car list is removed too.
        if (valueCache != null) {
            valueCache.clear();
        }
        if (prefs == null) {
            prefs = getPrefs(context);
        }
        prefs.edit().clear().commit();
        // Runs after the clear, so HttpRequest is refreshed only once the stored token is gone.
        HttpRequest.refreshToken(context);

    }

    public static boolean isLoggedIn(Context context) {
        String token = getToken(context);
        // Logged-in status depends only on a non-empty token; the uin is not checked.
        return !StringUtils.isEmpty(token);
    }

    /**
     * 检测是否已经登录
     */
    public static boolean checkLogin(Activity activity) {
        // Returns false after opening login, so callers can stop the action they guarded.
        boolean bool = isLoggedIn(activity.getApplicationContext());
        if (!bool) {
            TopToast.showMessageRes(R.string.accelerate_unlogin, false);
            LoginActivity.startLogin(activity);
        }
        return bool;
    }

    /**
     * 检测是否已经登录
     */
    public static boolean checkLogin(Fragment fragment) {
        boolean bool = isLoggedIn(fragment.getContext());
        if (!bool) {
            TopToast.showMessageRes(R.string.accelerate_unlogin, false);
            LoginActivity.startLogin(fragment);
        }
        return bool;
    }

    public static boolean isCurrentUser(Context context, String uin) {
        String currentUin = getUin(context);
        // An empty uin never matches, even when the stored uin is also empty.
        return !StringUtils.isEmpty(uin) && !StringUtils.isEmpty(currentUin) && currentUin.equals(uin);
    }


    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * On a cache miss the file is read with "" as the default, and the result is cached. Since
     * writeValue also stores "" for null, this method never returns null.
     */
    private static String readValue(Context context, String key) {
        if (valueCache == null) {
            valueCache = new HashMap<>();
        }
        if (valueCache.containsKey(key)) {
            return valueCache.get(key);
        }
        String value = getPrefs(context).getString(key, "");
        valueCache.put(key, value);
        return value;
    }

    public static void writeValue(Context context, String key, String value) {
        // Turning null into "" keeps every cached and stored value non-null.
        if (value == null) {
            value = "";
        }
        if (valueCache == null) {
            valueCache = new HashMap<>();
        }
        valueCache.put(key, value);
        // commit writes synchronously on the calling thread.
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * 获取token
     */
    public static String getToken(Context context) {
        return readValue(context, tokenKey);
    }

    public static String getUin(Context context) {
        return readValue(context, uinKey);
    }

    public static String getHeadPhoto(Context context) {
        return readValue(context, headPhotoKey);
    }

    public static String getNickname(Context context) {
        return readValue(context, nicknameKey);
    }

    public static SocialUserData getSocialUserData(Context context) {
        String token = getToken(context);
        // Returns null when there is no token; otherwise the fields come from the cache and may be
        // "".
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        SocialUserData userData = new SocialUserData();
        userData.setUin(getUin(context));
        userData.setNick(getNickname(context));
        userData.setHead_photo(getHeadPhoto(context));
        return userData;
    }

    public static void saveUserInfo(Context context, UserInfo info) {
        // Only the profile fields change; the token is left as it is, and a null info writes
        // nothing.
        if (info != null) {
            saveUin(context, info.getUin());
            saveNickname(context, info.getNick());
            saveHeadPhoto(context, info.getHead_photo());
        }
    }

    /**
     * Returns a new mutable list on each call. An empty stored value, or one not wrapped in "["
     * and "]", gives an empty list. Exceptions from JSON.parseArray are not caught here.
     */
    private static List<Car> getCarList(Context context) {
        String json = readValue(context, carListKey);
        List<Car> list = ListFactory.newArrayList();
        if (StringUtils.isEmpty(json)) {
            return list;
        }
        if (json.startsWith("[") && json.endsWith("]")) {
            List<Car> tempList = JSON.parseArray(json, Car.class);
            if (tempList != null && tempList.size() > 0) {
                list.addAll(tempList);
            }
        }
        return list;
    }

    /**
     * 保存token
     */
    public static void saveToken(Context context, String token) {
        writeValue(context, tokenKey, token);
        // Called after the write, so the new token is already in the cache and the file.
        HttpRequest.refreshToken(context);
    }

    /**
     * 保存uin
     */
    public static void saveUin(Context context, String uin) {
        writeValue(context, uinKey, uin);
    }

    /**
     * 保存用户图像
     */
    public static void saveHeadPhoto(Context context, String photo) {
        writeValue(context, headPhotoKey, photo);
    }

    /**
     * 保存用户昵称
     */
    public static void saveNickname(Context context, String nickname) {
        writeValue(context, nicknameKey, nickname);
    }

    /**
     * Only a non-empty parsed array is stored; anything else clears the key and returns false. For
     * example, "[]" parses to an empty list, so "" is written and false is returned.
     */
    public static boolean saveCarJson(Context context, String carJson) {
        if (!StringUtils.isEmpty(carJson) && carJson.startsWith("[") && carJson.endsWith("]")) {
            List<Car> list = JSON.parseArray(carJson, Car.class);
            if (list != null && list.size() > 0) {
                writeValue(context, carListKey, carJson);
                return true;
            }
        }
        writeValue(context, carListKey, "");
        return false;
    }

    /**
     * Returns null when there are no cars.
     */
    public static Car getFirstCar(Context context) {
        List<Car> list = getCarList(context);
        if (!CommonUtil.isListEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Writes through writeValue directly, so the saveCarJson check that clears empty arrays is not
     * applied here.
     */
    private static void addCarToList(Context context, Car car) {
        List<Car> list = getCarList(context);
        list.add(car);
        writeValue(context, carListKey, JSON.toJSONString(list));
    }

    public static void addCarFromJson(Context context, String carJson) {
        Car car = JSON.parseObject(carJson, Car.class);
        addCarToList(context, car);
    }

    public static void updateCarId(Context context, String carJson, String carId) {
        Car car = JSON.parseObject(carJson, Car.class);
        // An existing car_id in the JSON is kept; carId only fills an empty one.
        if (car != null && StringUtils.isEmpty(car.getCar_id())) {
            car.setCar_id(carId);
        }
        if (car != null) {
            updateCar(context, car);
        }
    }

    /**
     * Matching uses Car.equals, so the fields that identify a car are set there. Only the first
     * match is replaced, and if nothing matches the car is not added and nothing is saved.
     */
    public static void updateCar(Context context, Car car) {
        List<Car> list = getCarList(context);
        for (int i = 0; i < list.size(); i++) {
            Car itemCar = list.get(i);
            if (itemCar != null && itemCar.equals(car)) {
                list.remove(i);
                list.add(i, car);
                saveCars(context, list);
                break;
            }
        }
    }

    /**
     * An empty list serialises to "[]", which saveCarJson turns into clearing the stored list.
     */
    public static void saveCars(Context context, List<Car> list) {
        saveCarJson(context, JSON.toJSONString(list));
    }
}
