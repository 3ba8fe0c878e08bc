package com.torberio.fontsdk.util;

import java.io.Closeable;

public class IOUtils {
	/**
	 * 关闭流，null 与关闭时的异常都忽略
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}
}
