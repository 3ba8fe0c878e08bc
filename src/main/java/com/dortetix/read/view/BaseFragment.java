/*
 * Base fragment with an empty handleMessage hook that subclasses override to react to forwarded
 * messages.
 */
package com.dortetix.read.view;

import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * 主界面分页的基类，MainActivity 把客户端消息转给每一页
 */
public class BaseFragment extends Fragment {

	public void handleMessage(Message msg) {
	}
}
