/*
 * Plain data holder for one settings row, read by SettingAdapter when it binds that row. The TYPE_
 * constants choose the right-hand layout. The constructors differ only in which of valueIndex with
 * items, text, checked and extra they fill, and they reset the rest to 0, null, an empty string or
 * false. getDisplayText derives the value shown on the row from text or from the chosen entry of
 * items.
 */
package com.torneren.V3.more.setting.options;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingItem {
    /**
     * These five values are the cases SettingAdapter switches on; any other value gets no
     * right-hand layout set.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ARROW = 2;
    public static final int TYPE_ARROW_TEXT = 3;
    public static final int TYPE_TOGGLE = 4;
    private int iconResId;
    private int titleResId;
    private int type;
    private int valueIndex;
    private String[] items;
    private String text;
    private boolean checked;
    /**
     * No constructor sets enabled or hidden, so every new item starts with both false until the
     * setters are called.
     */
    private boolean enabled;
    /**
     * An opaque integer carried for callers; nothing in this class reads it.
     */
    private int extra;
    private boolean hidden;


    public SettingItem(int iconResId, int titleResId, int type) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = false;
        this.extra = 0;
    }

    public SettingItem(int iconResId, int titleResId, int type, int extra) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = false;
        this.extra = extra;
    }

    /**
     * Used for choice rows: valueIndex selects the entry of items that getDisplayText shows, and
     * the array reference is stored as given, not copied.
     */
    public SettingItem(int iconResId, int titleResId, int type, int valueIndex, String[] items) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = valueIndex;
        this.items = items;
        this.text = "";
        this.checked = false;
        this.extra = 0;
    }

    public SettingItem(int iconResId, int titleResId, int type, int valueIndex, String[] items, int extra) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = valueIndex;
        this.items = items;
        this.text = "";
        this.checked = false;
        this.extra = extra;
    }

    /**
     * A non-empty text given here takes precedence over any items later set with setItems.
     */
    public SettingItem(int iconResId, int titleResId, int type, String text) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = 0;
        this.items = null;
        this.text = text;
        this.checked = false;
        this.extra = 0;
    }

    public SettingItem(int iconResId, int titleResId, int type, String text, int extra) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = 0;
        this.items = null;
        this.text = text;
        this.checked = false;
        this.extra = extra;
    }

    public SettingItem(int iconResId, int titleResId, int type, boolean checked) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = checked;
        this.extra = 0;
    }

    public SettingItem(int iconResId, int titleResId, int type, boolean checked, int extra) {
        this.initIds(iconResId, titleResId, type);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = checked;
        this.extra = extra;
    }

    private void initIds(int iconResId, int titleResId, int type) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValueIndex() {
        return valueIndex;
    }

    public void setValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Text wins when it is non-empty; otherwise items[valueIndex] is used when the index is in
     * range; otherwise the result is an empty string. Example: text "", items {"A","B"} and
     * valueIndex 1 give "B", while valueIndex 2 gives "".
     */
    public String getDisplayText() {
        if (!TextUtils.isEmpty(this.text)) {
            return this.text;
        } else if (this.items != null && this.items.length > 0 && this.valueIndex >= 0 && this.valueIndex < this.items.length) {
            return this.items[this.valueIndex];
        } else {
            return "";
        }
    }

    /**
     * Only flips the flag; a bound toggle shows the new state once the adapter binds the row
     * again.
     */
    public void toggle() {
        this.checked = !this.checked;
    }

    /**
     * Source retention means the compiler discards the annotation, so it is never visible at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }
}
