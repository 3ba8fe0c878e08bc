/*
 * Implemented by the host app, which gets the Font to switch to when a change-font request
 * arrives.
 */
package com.torberio.fontsdk.callback;

import com.torberio.fontsdk.bean.Font;

/**
 * 由宿主应用实现（类名写在 assets/fontsdk.config），收到外部换字体请求时调用
 */
public interface IChangeFont {
	void ChangeFont(Font font);
}
