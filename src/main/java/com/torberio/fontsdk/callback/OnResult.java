/*
 * Callbacks for fetching a font from the font manager: the Font on success, or a message on
 * failure.
 */
package com.torberio.fontsdk.callback;

import com.torberio.fontsdk.bean.Font;

/**
 * 从字体管理器取字体的结果
 */
public interface OnResult {
	void onSuccess(Font font);

	void onFailure(String msg);
}
