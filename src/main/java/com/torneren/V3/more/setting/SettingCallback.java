/*
 * Callbacks for a chosen option index with its message id, or a renamed key.
 */
package com.torneren.V3.more.setting;

public interface SettingCallback {
	/**设置回调*/
    public void onOptionSelected(int index, int messageId);
    
    public void onNameChanged(String key, String value);
}
