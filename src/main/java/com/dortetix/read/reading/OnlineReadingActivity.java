/*
 * Reading screen for one BookItem passed in the intent. A local txt is read whole and shown with
 * the chapter bar hidden. For an online book the chapter list comes from the content helper and is
 * fetched again through post("contents") when it is short. showChapter then prefers a saved
 * chapter file, and otherwise posts for the chapter and saves the reply. mBookItem.lastChapterPos
 * and mRestorePosition are the shared state: a chapter change resets the scroll to restore, and
 * showText uses it up once. A font panel fills its lists from the font SDK, and onPause writes the
 * position back and broadcasts the book.
 */
package com.dortetix.read.reading;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.entity.OnlineChapterInfo;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;
import com.torberio.fontsdk.FontCenter;
import com.torberio.fontsdk.FontHelper;
import com.torberio.fontsdk.bean.Category;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.bean.FontStatus;
import com.torberio.fontsdk.callback.IHttpCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阅读页：本地txt直接显示；网络书先取目录（存入章节数据库），再取当前章节（存为章节文件），
 * 可上一章/下一章；退出时保存阅读位置并通知书架把书移到最前。
 */
public class OnlineReadingActivity extends BaseActivity {
	private static final String TAG = "OnlineReadingActivity";
	/** 服务器对未购买的收费章节的回答 */
	private static final String UNPAID = "SN025";

	/**
	 * The book being read. Chapter navigation changes its lastChapterPos in place, and onPause
	 * saves that value together with lastPosition.
	 */
	private BookItem mBookItem;
	/**
	 * Starts empty, so for a local book the next-chapter check compares against size() - 1 = -1
	 * and refuses. For online books it is replaced by the helper's list.
	 */
	private ArrayList<OnlineChapterInfo> mChapterList = new ArrayList<OnlineChapterInfo>();
	private TextView mTitleTv, mTextTv, mChapterTv;
	private ScrollView mScrollView;
	private View mFontPanel;
	private FontSortAdapter mSortAdapter;
	private FontListAdapter mFontAdapter;
	/** 打开时要恢复的滚动位置，只用一次 */
	private int mRestorePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_main);
		mBookItem = getIntent().getParcelableExtra("BookItem");
		// buynum is read only for the log line below.
		int buynum = getIntent().getIntExtra("buynum", 0);
		DebugLog.d(TAG, "open " + mBookItem.name + " chapter " + mBookItem.lastChapterPos + " buynum " + buynum);

		mTitleTv = (TextView) findViewById(R.id.reading_title_tv);
		mTextTv = (TextView) findViewById(R.id.reading_text_tv);
		mChapterTv = (TextView) findViewById(R.id.reading_chapter_tv);
		mScrollView = (ScrollView) findViewById(R.id.reading_scroll);
		mFontPanel = findViewById(R.id.reading_font_panel);
		mTitleTv.setText(mBookItem.name);
		applyTypeface();

		findViewById(R.id.reading_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.reading_font_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: the panel opens when it is not currently visible and closes
				// otherwise.
				showFontPanel(mFontPanel.getVisibility() != View.VISIBLE);
			}
		});
		findViewById(R.id.reading_prev_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBookItem.lastChapterPos > 0) {
					showChapter(mBookItem.lastChapterPos - 1);
				} else {
					showToast("已经是第一章", Toast.LENGTH_SHORT);
				}
			}
		});
		findViewById(R.id.reading_next_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 10 chapters the last index is 9, so at lastChapterPos 9 a toast is shown
				// instead of moving on.
				if (mBookItem.lastChapterPos < mChapterList.size() - 1) {
					showChapter(mBookItem.lastChapterPos + 1);
				} else {
					showToast("已经是最后一章", Toast.LENGTH_SHORT);
				}
			}
		});
		initFontPanel();

		// Copied before any text is shown, because showText reads this value and then clears it.
		mRestorePosition = mBookItem.lastPosition;
		if (mBookItem.onlineID == BookItem.ON_LOCAL_TXT) {
			// 本地txt：整本显示，没有章节
			findViewById(R.id.reading_bottom_ll).setVisibility(View.GONE);
			try {
				// If the file cannot be read, the path is shown in the text view instead of
				// leaving the screen.
				showText(readText(new File(mBookItem.path)));
			} catch (IOException e) {
				DebugLog.e(TAG, "read " + mBookItem.path + " " + e);
				mTextTv.setText("无法打开文件：" + mBookItem.path);
			}
		} else {
			// The helper is chosen by the book's onlineID, so each online book keeps its own
			// chapter store.
			mChapterList = AppData.getContentHelper(mBookItem.onlineID).getChapterList();
			// 目录为空或比书的总章数少时重新获取
			if (mChapterList.isEmpty() || mChapterList.size() < mBookItem.chapterTotal) {
				requestContents();
			} else {
				showChapter(mBookItem.lastChapterPos);
			}
		}
	}

	/** 取目录，存入章节数据库后打开当前章节 */
	private void requestContents() {
		// Only a ServerNo of SN000 counts as success. Any other code shows the server's message
		// and puts a failure note in the text view.
		post("contents", null, "正在获取目录...", "网络错误，目录获取失败", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				DebugLog.d(TAG, "contents " + response);
				try {
					String serverNo = response.getString("ServerNo");
					if (!"SN000".equals(serverNo)) {
						UpdataNetUtil.getErrorMassage(OnlineReadingActivity.this, serverNo);
						mTextTv.setText("目录获取失败");
						return;
					}
					JSONArray array = response.getJSONObject("ResultData").getJSONArray("chapters");
					ArrayList<OnlineChapterInfo> list = new ArrayList<OnlineChapterInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						OnlineChapterInfo info = new OnlineChapterInfo();
						// id is the position in this reply, and showChapter uses it to build the
						// chapter file path and to update the chapter status. displayorder
						// defaults to the same index when it is missing.
						info.id = i;
						info.chapterid = item.getString("chapterid");
						info.name = item.getString("name");
						info.type = item.optInt("type");
						info.nid = item.optInt("displayorder", i);
						list.add(info);
					}
					AppData.getContentHelper(mBookItem.onlineID).insertChapterList(list);
					// The list is reloaded from the helper after the insert, so what is shown is
					// whatever the store now holds.
					mChapterList = AppData.getContentHelper(mBookItem.onlineID).getChapterList();
					if (mChapterList.isEmpty()) {
						mTextTv.setText("本书还没有章节");
					} else {
						// Clamped because the saved chapter may lie beyond a shorter list. With
						// lastChapterPos 12 and 10 chapters, index 9 opens, and showChapter then
						// sets lastChapterPos to 9 and drops the saved scroll.
						showChapter(Math.min(mBookItem.lastChapterPos, mChapterList.size() - 1));
					}
				} catch (JSONException e) {
					DebugLog.e(TAG, "contents " + e);
					mTextTv.setText("目录获取失败");
				}
			}
		});
	}

	/** 显示第pos章：有章节文件就读文件，否则向服务器取 */
	private void showChapter(final int pos) {
		// Only a real chapter change resets the saved scroll. Opening the current chapter again
		// keeps mRestorePosition, so the stored offset is still applied.
		if (pos != mBookItem.lastChapterPos) {
			mBookItem.lastChapterPos = pos;
			mRestorePosition = 0;
		}
		final OnlineChapterInfo info = mChapterList.get(pos);
		// The label is 1-based: index 0 of 25 chapters shows "1/25" followed by the chapter name.
		mChapterTv.setText((pos + 1) + "/" + mChapterList.size() + " " + info.name);
		final File file = new File(AppData.getConfig().getOnlineChapterFilePath(mBookItem.onlineID, info.id));
		// If the saved file fails to read, the code falls through to the network request instead
		// of showing an error.
		if (file.exists()) {
			try {
				showText(readText(file));
				return;
			} catch (IOException e) {
				DebugLog.e(TAG, "read " + file + " " + e);
			}
		}
		post("chapter", info.chapterid, "正在获取章节...", "网络错误，章节获取失败", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A reply can arrive after the reader has moved to another chapter. Any reply for
				// a chapter other than the current lastChapterPos is dropped so it cannot replace
				// the page.
				if (pos != mBookItem.lastChapterPos) {
					return;// 已经翻到别的章节
				}
				try {
					String serverNo = response.getString("ServerNo");
					if (!"SN000".equals(serverNo)) {
						// 服务器拒绝：未购买的收费章节，或其他错误
						UpdataNetUtil.getErrorMassage(OnlineReadingActivity.this, serverNo);
						if (UNPAID.equals(serverNo)) {
							mTextTv.setText("本章为收费章节，购买后才能阅读");
						} else {
							mTextTv.setText("本章暂时不能阅读（" + serverNo + "）");
						}
						// Scrolled to the top so the notice is visible instead of sitting at the
						// old offset.
						mScrollView.scrollTo(0, 0);
						return;
					}
					String content = response.getJSONObject("ResultData").getString("content");
					// The content is saved as UTF-8, which readText tries first, so the next visit
					// to this chapter reads the file without a request.
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(content.getBytes("UTF-8"));
					} finally {
						out.close();
					}
					// The chapter is marked downloaded only after the file has been written and
					// closed.
					AppData.getContentHelper(mBookItem.onlineID).updateStatus(info.id,
							OnlineChapterInfo.Status.DOWNLOADED);
					showText(content);
				} catch (JSONException e) {
					DebugLog.e(TAG, "chapter " + e);
					mTextTv.setText("章节获取失败");
				} catch (IOException e) {
					DebugLog.e(TAG, "save " + file + " " + e);
				}
			}
		});
	}

	/**
	 * 向 apiindex + 地址 key 发这本书的请求（取章节时带 chapterid）：等待时显示 progress，网络错误时正文显示 failText
	 */
	private void post(String key, String chapterid, String progress, final String failText,
			final Response.Listener<JSONObject> listener) {
		// putOpt skips a null value, so the contents request carries only articleid.
		JSONObject json = new JSONObject();
		try {
			json.put("articleid", mBookItem.onlineID).putOpt("chapterid", chapterid);
		} catch (JSONException e) {
			DebugLog.e(TAG, key + " " + e);
		}
		// The address for key is passed to getParamMap together with the JSON and the login state,
		// and is also appended to the apiindex base to form the request address.
		String path = AppData.getConfig().getUrl(key);
		Map<String, String> map = UpdataNetUtil.getParamMap(path, json.toString(),
				AppData.getClientUser().isLogin());
		// Each request shows progress, and both the success path and the error path hide it before
		// doing anything else.
		showProgress("", progress);
		AppData.getRequestQueue().add(new JsonObjectPostRequest(
				AppData.getConfig().getUrl("apiindex") + path, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						listener.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress();
						DebugLog.e(TAG, "网络错误" + error);
						// On a network failure the page shows failText, and the caller's listener
						// is not called.
						mTextTv.setText(failText);
					}
				}, map));
	}

	private void showText(String text) {
		mTextTv.setText(text);
		// The offset is read and cleared together, so only the first text shown after opening goes
		// back to the saved position; later texts start at the top.
		final int y = mRestorePosition;
		mRestorePosition = 0;
		// The scroll is posted so it runs after the view has laid out the new text, and the offset
		// then applies to the new content height.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, y);
			}
		});
	}

	/** 读文本文件：先按UTF-8，不是UTF-8时按GBK */
	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			// The loop ends when read returns -1 at end of file.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] bytes = out.toByteArray();
		try {
			// A decoder from newDecoder reports malformed bytes as CharacterCodingException, where
			// new String would substitute characters. That exception is the signal to decode the
			// same bytes as GBK instead.
			return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, "GBK");
		}
	}

	/** 阅读字体：ReadConfig里的字体文件存在时用它 */
	private void applyTypeface() {
		String path = AppData.getConfig().getReadConfig().getTextTypeface();
		// An empty setting and a font file that no longer exists both fall back to the default
		// typeface.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			mTextTv.setTypeface(Typeface.createFromFile(path));
		} else {
			mTextTv.setTypeface(Typeface.DEFAULT);
		}
	}

	private void initFontPanel() {
		ListView sortList = (ListView) findViewById(R.id.reading_font_sort_lv);
		ListView fontList = (ListView) findViewById(R.id.reading_font_list_lv);
		mSortAdapter = new FontSortAdapter(this);
		mFontAdapter = new FontListAdapter(this);
		sortList.setAdapter(mSortAdapter);
		fontList.setAdapter(mFontAdapter);
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a category replaces the font list with the fonts of that category.
				loadFonts(mSortAdapter.list.get(position).getCategoryId());
			}
		});
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Font font = (Font) mFontAdapter.getItem(position);
				// Only fonts whose state is LOCAL or SUCCESS can be applied; any other state
				// prompts a download first.
				if (font.getFontState() != FontStatus.LOCAL && font.getFontState() != FontStatus.SUCCESS) {
					showToast("请先下载字体", Toast.LENGTH_SHORT);
					return;
				}
				// The zh file is used when it exists, and the en path otherwise. The chosen path
				// is stored in ReadConfig, which applyTypeface reads back.
				String path = new File(font.getZhLocalPath()).exists() ? font.getZhLocalPath() : font.getEnLocalPath();
				AppData.getConfig().getReadConfig().setTextTypeface(path);
				applyTypeface();
				mFontAdapter.notifyDataSetChanged();
				showToast("已使用" + font.getFontName(), Toast.LENGTH_SHORT);
			}
		});
	}

	private void showFontPanel(boolean show) {
		mFontPanel.setVisibility(show ? View.VISIBLE : View.GONE);
		// Categories are loaded only while the sort adapter is empty, so the first opening loads
		// them and later openings retry only if nothing arrived.
		if (show && mSortAdapter.getCount() == 0) {
			loadCategories();
		}
	}

	/** 字体分类，取到后显示第一类的字体 */
	private void loadCategories() {
		// Categories are requested with "cn". On success the fonts of the first category load at
		// once, so the font list is filled without a tap.
		new FontHelper(FontCenter.getInstance()).getCateListFromServer(new IHttpCallBack() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object obj) {
				List<Category> list = (List<Category>) obj;
				mSortAdapter.setList(list);
				mSortAdapter.notifyDataSetChanged();
				if (!list.isEmpty()) {
					loadFonts(list.get(0).getCategoryId());
				}
			}

			@Override
			public void onErr(String msg) {
				showToast("字体列表获取失败", Toast.LENGTH_SHORT);
			}
		}, "cn");
	}

	private void loadFonts(String cateId) {
		new FontHelper(FontCenter.getInstance()).getCateFontListFromServer(new IHttpCallBack() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object obj) {
				mFontAdapter.setFont((List<Font>) obj);
				mFontAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErr(String msg) {
				showToast("字体列表获取失败", Toast.LENGTH_SHORT);
			}
		}, cateId);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open font panel and leaves the screen only when the panel is
		// hidden.
		if (mFontPanel.getVisibility() == View.VISIBLE) {
			showFontPanel(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 保存阅读位置，并让书架把这本书移到最前
		mBookItem.lastPosition = mScrollView.getScrollY();
		// Stored in seconds since the epoch: the millisecond clock divided by 1000.
		mBookItem.timeStamp = System.currentTimeMillis() / 1000;
		AppData.getDataHelper().updateReadPosition(mBookItem.id, mBookItem.lastChapterPos,
				mBookItem.lastPosition, mBookItem.timeStamp);
		Intent intent = new Intent(BroadcastReceiverAction.updataShelf);
		intent.putExtra("BookItem", mBookItem);
		sendBroadcast(intent);
	}
}
