/*
 * Performs the SDK's HTTP calls with HttpURLConnection: a GET that returns the body, a GET that
 * hands the open stream to a caller, and a text POST. All three go through open, which sets the
 * timeouts, the redirect handling, the headers and, for POST, the body. Each connection is
 * disconnected when its call returns, and an IOException from doGet and downFile comes out as an
 * HttpException.
 */
package com.torberio.fontsdk.http;

import android.content.Context;

import com.torberio.fontsdk.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.message.BasicHeader;

/**
 * SDK 的 HTTP 请求（HttpURLConnection）。错误的应答（4xx/5xx）与网络错误都作为异常抛出。
 */
public class HttpRequestService {

	/**
	 * Up to 10 seconds to connect and 30 seconds between reads before a read fails.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * The context is not kept.
	 */
	public HttpRequestService(Context ctx) {
	}

	/**
	 * 下载时把打开的输入流交给调用者
	 */
	public interface OnFileDownload {
		void sendMessage(InputStream inputStream, long contentLength, Header encoding, String url);
	}

	/**
	 * GET 请求，返回应答体
	 *
	 * @param headers 请求头，可为 null
	 */
	public byte[] doGet(String url, Map<String, String> headers) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, headers, true, null);
			// getInputStream throws for an error status, so a 4xx or 5xx answer ends up in the
			// catch below rather than being returned as a body.
			return IOUtils.readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 下载文件，应答流交给 onFileDownload 读取
	 *
	 * @param followRedirects 是否跟随重定向
	 */
	public void downFile(String url, Map<String, String> headers, OnFileDownload onFileDownload, boolean followRedirects) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, headers, followRedirects, null);
			// The header is built only when the server sent a Content-Encoding, otherwise null is
			// passed.
			String encoding = conn.getContentEncoding();
			// The stream is only usable inside sendMessage, since the connection is disconnected
			// in finally once it returns. The length is -1 when the server gave none.
			onFileDownload.sendMessage(conn.getInputStream(), conn.getContentLength(), encoding == null ? null : new BasicHeader("Content-Encoding", encoding), url);
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST 请求，返回应答体文本
	 */
	public String sendPostRequest(String url, String body, String charset) throws IOException {
		// The body is encoded with the same charset named in Content-Type, and the answer is
		// decoded with it too.
		HttpURLConnection conn = open(url, Collections.singletonMap("Content-Type", "text/plain; charset=" + charset), true, body.getBytes(charset));
		try {
			return new String(IOUtils.readAll(conn.getInputStream()), charset);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 打开连接；body 不为 null 时以 POST 发送
	 */
	private HttpURLConnection open(String url, Map<String, String> headers, boolean followRedirects, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// With false, a redirect is not followed, and its 3xx answer is what the caller reads.
		conn.setInstanceFollowRedirects(followRedirects);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// Headers must be set here, before the body is written, because they are sent once
				// output starts.
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (body != null) {
			// POST has to be chosen before getOutputStream. Writing the body sends the request, so
			// the caller then only reads the answer.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		return conn;
	}
}
