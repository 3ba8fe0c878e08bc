/*
 * Opens OnlineReadingActivity through open(), which puts the book in the "BookItem" extra and runs
 * the whole setup lifecycle. It covers three cases: a local GBK text file, an online book with
 * free and paid chapters, and an empty file used only to reach the font list. Results are read
 * from the text view, the shelf database, cached chapter files, broadcasts and the read config.
 */
package com.dortetix.read.reading;

import static com.dortetix.read.JobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.bean.FontStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineReadingActivityTest {

	@Rule
	public final StandIns stub = new StandIns();

	private static ActivityController<OnlineReadingActivity> open(BookItem book) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineReadingActivity.class);
		intent.putExtra("BookItem", book);
		// Returning the controller rather than the activity lets a test drive later lifecycle
		// steps such as pause.
		return Robolectric.buildActivity(OnlineReadingActivity.class, intent).setup();
	}

	/** 本地 GBK 的 txt 显示出来；离开时位置存进书架库，并广播让书架把书移到最前 */
	@Test
	public void localTxtShowsAndLeavingSavesTheBook() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File txt = new File(app.getFilesDir(), "山居.txt");
		FileOutputStream out = new FileOutputStream(txt);
		// The content is encoded as GBK, not UTF-8, so the assertion below checks that the reader
		// decodes that charset.
		out.write("第一章\n\u3000\u3000山中无甲子，寒尽不知年。".getBytes("GBK"));
		out.close();
		BookItem book = new BookItem();
		book.name = "山居";
		book.path = txt.getPath();
		book.onlineID = -2;
		AppData.getDataHelper().insertBook(book);
		// Reading the book back from the shelf gives it the database id that the broadcast is
		// compared against.
		book = AppData.getDataHelper().getBookShelfList().get(0);

		ActivityController<OnlineReadingActivity> reader = open(book);
		TextView text = (TextView) reader.get().findViewById(R.id.reading_text_tv);
		assertTrue(text.getText().toString().contains("山中无甲子"));

		// Pausing must save the position, which sets timeStamp, and the last broadcast must be
		// updataShelf carrying this book's id.
		reader.pause();
		assertTrue(AppData.getDataHelper().getBookShelfList().get(0).timeStamp > 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(BroadcastReceiverAction.updataShelf, last.getAction());
		assertEquals(book.id, ((BookItem) last.getParcelableExtra("BookItem")).id);
	}

	/** 网络书：取目录和当前章节并缓存；未购买的收费章节被服务器拒绝；翻回来读缓存 */
	@Test
	public void onlineBookReadsChaptersAndTheServerRefusesAnUnboughtOne() throws Exception {
		BookItem book = new BookItem();
		book.name = "山海行记";
		book.onlineID = 1001;
		book.chapterTotal = 12;
		book.lastChapterPos = 4;// 第5章免费，第6章起收费
		OnlineReadingActivity reader = open(book).get();
		TextView text = (TextView) reader.findViewById(R.id.reading_text_tv);
		await(text, "第5章");
		assertEquals(12, AppData.getContentHelper(1001).getChapterList().size());
		// Index 4 is chapter 5, and reading it writes its file under the config's chapter path.
		assertTrue(new File(AppData.getConfig().getOnlineChapterFilePath(1001, 4)).exists());

		reader.findViewById(R.id.reading_next_tv).performClick();
		await(text, "收费章节");
		// The refused paid chapter leaves no file for index 5.
		assertFalse(new File(AppData.getConfig().getOnlineChapterFilePath(1001, 5)).exists());

		reader.findViewById(R.id.reading_prev_tv).performClick();
		// There is no await here: going back must show chapter 5 at once, from the cached file.
		assertTrue(text.getText().toString().startsWith("第5章"));
	}

	/** 阅读字体：字体列表取自字体 SDK，下载一款后选中，它成为正文字体并标"使用中" */
	@Test
	public void aDownloadedFontChosenBecomesTheTextTypeface() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File txt = new File(app.getFilesDir(), "a.txt");
		new FileOutputStream(txt).close();
		BookItem book = new BookItem();
		book.name = "a";
		book.path = txt.getPath();
		book.onlineID = -2;
		OnlineReadingActivity reader = open(book).get();
		TextView text = (TextView) reader.findViewById(R.id.reading_text_tv);
		reader.findViewById(R.id.reading_font_tv).performClick();
		final ListView fonts = (ListView) reader.findViewById(R.id.reading_font_list_lv);
		// The list fills asynchronously from the font SDK.
		await(() -> fonts.getAdapter().getCount() > 0);
		final Font font = (Font) fonts.getAdapter().getItem(0);
		assertEquals("清风宋", font.getFontName());
		// getView with a null convertView builds a fresh row; its button2 starts the download, and
		// the test waits for the font's state to become SUCCESS.
		View row = fonts.getAdapter().getView(0, null, fonts);
		row.findViewById(R.id.button2).performClick();
		await(() -> font.getFontState() == FontStatus.SUCCESS);

		fonts.performItemClick(row, 0, 0);
		assertTrue(AppData.getConfig().getReadConfig().getTextTypeface().endsWith("清风宋-zh.ttf"));
		assertNotSame(Typeface.DEFAULT, text.getTypeface());
		// Passing the old row as convertView rebinds it, so its label shows the state after the
		// font is selected.
		row = fonts.getAdapter().getView(0, row, fonts);
		assertEquals("使用中", ((TextView) row.findViewById(R.id.pro)).getText().toString());
	}
}
