/*
 * Builds a multipart/form-data POST body by hand for Volley. getBodyContentType announces the
 * fixed boundary. getBody writes each text field and then each file part, each opened by that
 * boundary, and closes with the boundary followed by two dashes. Subclasses decide how the network
 * response is parsed into T, and deliverResponse hands that value to the listener given in the
 * constructor.
 */
package com.dortetix.read.protocol;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dortetix.read.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * multipart/form-data 的 POST：文本字段和文件。解析返回正文由子类实现。
 */
public abstract class FormRequest<T> extends Request<T> {

	private static final String TAG = "FormRequest";
	/**
	 * This exact string must appear both in the Content-Type header and in every delimiter line of
	 * getBody, or the receiver cannot split the parts.
	 */
	private static final String BOUNDARY = "----ReadFormBoundary7MA4YWxkTrZu0gW";

	private final Response.Listener<T> mListener;
	private final Map<String, String> mTextParams;
	private final FormFile[] mFormFiles;

	public FormRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
			Map<String, String> textparams, FormFile[] formfiles) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mTextParams = textparams;
		mFormFiles = formfiles;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * Text parts are written before file parts, and a null map or null array just skips its group;
	 * with both null the body is only the closing delimiter. An IOException is rethrown as
	 * AuthFailureError because that is the only checked exception getBody may declare.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (mTextParams != null) {
				for (Map.Entry<String, String> entry : mTextParams.entrySet()) {
					write(out, "--" + BOUNDARY + "\r\n");
					write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
					write(out, entry.getValue() + "\r\n");
				}
			}
			if (mFormFiles != null) {
				for (FormFile file : mFormFiles) {
					write(out, "--" + BOUNDARY + "\r\n");
					write(out, "Content-Disposition: form-data; name=\"" + file.getParameterName()
							+ "\"; filename=\"" + file.getFileName() + "\"\r\n");
					write(out, "Content-Type: " + file.getContentType() + "\r\n\r\n");
					out.write(file.getData());
					write(out, "\r\n");
				}
			}
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			DebugLog.e(TAG, "getBody: " + e);
			throw new AuthFailureError("表单内容读取失败", e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
