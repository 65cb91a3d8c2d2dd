/*
 * Holds a share platform's type code with its icon and name resources, all fixed at construction;
 * the type codes are what ShareResultHandler.share switches on.
 */
package com.torneren.V3.share.platform;

/**
 * One platform tile of the share grid.
 */
public class ShareItem {
    /**
     * The system share sheet.
     */
    public static final int PLATFORM_SYSTEM = 0;
    /**
     * Codes 1 to 5 each have their own handler; 0 and any unknown code fall through to the
     * intent-based share.
     */
    public static final int PLATFORM_WECHAT = 1;
    public static final int PLATFORM_WECHAT_MOMENTS = 2;
    public static final int PLATFORM_QQ = 3;
    public static final int PLATFORM_QZONE = 4;
    public static final int PLATFORM_FACEBOOK = 5;

    private final int type;
    private final int iconRes;
    private final int nameRes;

    public ShareItem(int type, int iconRes, int nameRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
