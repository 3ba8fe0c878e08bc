/*
 * Round-trips three chapters through a per-book chapter database and checks that names, order,
 * status and type come back, then that a status update and a VIP-type update each change only
 * their target row.
 */
package com.dortetix.read.datebase;

import static org.junit.Assert.assertEquals;

import com.dortetix.read.entity.OnlineChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBContentHelperTest {

	@Test
	public void chapterListKeepsStatusAndBoughtType() {
		DBContentHelper helper = new DBContentHelper(RuntimeEnvironment.getApplication(), "contents_7.db");
		List<OnlineChapterInfo> list = new ArrayList<OnlineChapterInfo>();
		for (int i = 0; i < 3; i++) {
			OnlineChapterInfo info = new OnlineChapterInfo();
			info.name = "第" + i + "章";
			info.chapterid = "c" + i;
			info.type = 1;
			info.nid = 7;
			// Only the middle chapter starts downloaded, so a status mix-up between rows would
			// show.
			info.status = i == 1 ? OnlineChapterInfo.Status.DOWNLOADED : OnlineChapterInfo.Status.NONE;
			list.add(info);
		}
		helper.insertChapterList(list);

		List<OnlineChapterInfo> back = helper.getChapterList();
		assertEquals(3, back.size());
		assertEquals("第1章", back.get(1).name);
		assertEquals(OnlineChapterInfo.Status.DOWNLOADED, back.get(1).status);
		assertEquals(OnlineChapterInfo.Status.NONE, back.get(2).status);

		// Status is addressed by position (2 is the third chapter, c2) and the type by chapter id,
		// so only chapter 0 becomes type 2 while chapter 1 keeps 1.
		helper.updateStatus(2, OnlineChapterInfo.Status.DOWNLOADED);
		helper.updateIsVip("c0", 2);
		back = helper.getChapterList();
		assertEquals(OnlineChapterInfo.Status.DOWNLOADED, back.get(2).status);
		assertEquals(2, back.get(0).type);
		assertEquals(1, back.get(1).type);
		// The updates add no rows.
		assertEquals(3, helper.fetchPlacesCount());
	}
}
