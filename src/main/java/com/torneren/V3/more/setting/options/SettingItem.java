package com.torneren.V3.more.setting.options;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingItem {
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ARROW = 2;
    public static final int TYPE_ARROW_TEXT = 3;
    public static final int TYPE_TOGGLE = 4;
    private int type;
    private int group;
    private int code;
    private int valueIndex;
    private String[] items;
    private String text;
    private boolean checked;
    private boolean enabled;
    private int extra;
    private boolean hidden;


    public SettingItem(int type, int group, int code) {
        this.initIds(type, group, code);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = false;
        this.extra = 0;
    }

    public SettingItem(int type, int group, int code, int extra) {
        this.initIds(type, group, code);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = false;
        this.extra = extra;
    }

    public SettingItem(int type, int group, int code, int valueIndex, String[] items) {
        this.initIds(type, group, code);
        this.valueIndex = valueIndex;
        this.items = items;
        this.text = "";
        this.checked = false;
        this.extra = 0;
    }

    public SettingItem(int type, int group, int code, int valueIndex, String[] items, int extra) {
        this.initIds(type, group, code);
        this.valueIndex = valueIndex;
        this.items = items;
        this.text = "";
        this.checked = false;
        this.extra = extra;
    }

    public SettingItem(int type, int group, int code, String text) {
        this.initIds(type, group, code);
        this.valueIndex = 0;
        this.items = null;
        this.text = text;
        this.checked = false;
        this.extra = 0;
    }

    public SettingItem(int type, int group, int code, String text, int extra) {
        this.initIds(type, group, code);
        this.valueIndex = 0;
        this.items = null;
        this.text = text;
        this.checked = false;
        this.extra = extra;
    }

    public SettingItem(int type, int group, int code, boolean checked) {
        this.initIds(type, group, code);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = checked;
        this.extra = 0;
    }

    public SettingItem(int type, int group, int code, boolean checked, int extra) {
        this.initIds(type, group, code);
        this.valueIndex = 0;
        this.items = null;
        this.text = "";
        this.checked = checked;
        this.extra = extra;
    }

    private void initIds(int type, int group, int code) {
        this.type = type;
        this.group = group;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public String getDisplayText() {
        if (!TextUtils.isEmpty(this.text)) {
            return this.text;
        } else if (this.items != null && this.items.length > 0 && this.valueIndex >= 0 && this.valueIndex < this.items.length) {
            return this.items[this.valueIndex];
        } else {
            return "";
        }
    }

    public void toggle() {
        this.checked = !this.checked;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }
}
