package com.torberio.fontsdk.http;

import android.content.Context;

import com.torberio.fontsdk.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.message.BasicHeader;

/**
 * SDK 的 HTTP 请求（HttpURLConnection）。非 2xx 的应答与网络错误都作为 HttpException 抛出。
 */
public class HttpRequestService {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private Context ctx;

	public HttpRequestService(Context ctx) {
		this.ctx = ctx;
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
		InputStream in = null;
		try {
			conn = open(url, "GET", headers, true);
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			IOUtils.closeStream(in);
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
		InputStream in = null;
		try {
			conn = open(url, "GET", headers, followRedirects);
			in = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			onFileDownload.sendMessage(in, conn.getContentLength(), encoding == null ? null : new BasicHeader("Content-Encoding", encoding), url);
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			IOUtils.closeStream(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST 请求，返回应答体文本
	 */
	public String sendPostRequest(String url, String body, String charset) throws IOException, HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(charset));
			out.close();
			check(conn);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), charset);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url, String method, Map<String, String> headers, boolean followRedirects) throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod(method);
		conn.setInstanceFollowRedirects(followRedirects);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		check(conn);
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new HttpException("HTTP " + code);
		}
	}
}
