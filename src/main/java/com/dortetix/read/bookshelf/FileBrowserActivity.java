/*
 * Lets the user pick local book files and add them to the bookshelf through two panes. The search
 * pane is filled by a recursive scan that starts at the external storage root. The browse pane
 * lists one directory at a time, and the path shown in mPathTv acts as the current directory. Each
 * pane keeps its own item list, adapter and map of selected books keyed by file path. Adding from
 * one pane inserts that map through the data helper, marks the same paths in the other pane as on
 * the shelf, drops them from the other pane's selection, and sends a shelf-update broadcast. Both
 * scans run as AsyncTasks on a two-thread pool that onDestroy cancels and shuts down.
 */
package com.dortetix.read.bookshelf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.adapter.FileBrowserAdapter;
import com.dortetix.read.adapter.FileBrowserAdapter.Item;
import com.dortetix.read.bookshelf.util.BookItem;
import com.dortetix.read.entity.FileItem;
import com.dortetix.read.entity.FileItemFactory;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.BroswerFileFliter;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 浏览本地文件
 */
public class FileBrowserActivity extends BaseActivity {
	
	/**
	 * Tag for the debug log lines written by the two scan tasks.
	 */
	private static final String TAG = "FileBroswerActivity";
	
	/**
	 * Starts true, so onCreate shows the search pane first; the two navigation tabs flip it.
	 */
	private boolean mIsSearch = true;//切换显示搜索或浏览
	/**
	 * Read only by goBack, which sets a result code when at least one insert happened during this
	 * visit.
	 */
	private boolean mIsAddToShelf = false;//若有添加到书架操作则为true
	private LinearLayout searchNavigation1,searchNavigation2;
	private TextView search_book_navigation2_tv,search_book_navigation1_tv;
	
	//搜索界面
	private View mSearchView;
	private ListView mSearchListView;
	private View mSearchInfoView;
	private TextView mSearchPathTv;//显示正在搜索的目录
	private TextView mSearchAddShelfTv;
	/**
	 * Keyed by file path, so selecting the same path again replaces its entry instead of adding a
	 * second one; its size is the count shown on the add button.
	 */
	private HashMap<String,BookItem> mSearchAddList;
	private List<Item> mSearchList;
	private FileBrowserAdapter mSearchAdapter;
	
	//目录浏览界面
	private View mBrowserView;
	private ListView mBrowserListView;
	private TextView mPathTv;
	private TextView mPathUpTv;
	private TextView mBrowserAddShelfTv;
	/**
	 * Same role as mSearchAddList, for the directory browse pane.
	 */
	private HashMap<String,BookItem> mBrowserAddList;
	private List<Item> mBrowserList;
	private FileBrowserAdapter mBrowserAdapter;
	
	/**
	 * Kept so onDestroy can cancel the full scan.
	 */
	private AsyncScanFileTask mScanFileTask = null;
	/**
	 * Kept so a new directory listing can cancel one that is still running, and so onDestroy can
	 * cancel it.
	 */
	private AsyncScanDirectTask mScanDirectTask = null;
	
	/**
	 * Both tasks are submitted here with executeOnExecutor, so the directory listing does not
	 * queue behind the long full scan, as it would on AsyncTask's default serial executor.
	 */
	private ExecutorService mThreadPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		
		// initData must run first, because the init view methods attach the adapters it creates.
		initData();
		initView();
		initOnclick();
		
		if(mIsSearch){
			showSearchView();
		}else{
			showBrowserView();
		}
		
        // Both the browse list and the full scan start at the external storage path that
        // initBrowserView put into mPathTv, so initView must run before this, and a book found by
        // the scan has the same path as in the browse list.
        executeAsyncScanDirectTask(mPathTv.getText().toString());
        executeAsyncScanFileTask(mPathTv.getText().toString());
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		mBrowserList = new ArrayList<Item>();
		mBrowserAdapter = new FileBrowserAdapter(this, mBrowserList);
		mBrowserAddList = new HashMap<String,BookItem>();
		mSearchList = new ArrayList<Item>();
		mSearchAdapter = new FileBrowserAdapter(this, mSearchList);
		mSearchAddList = new HashMap<String,BookItem>();
		
		// A pool with two core threads lets the listing and the full scan run at the same time.
		mThreadPool = Executors.newScheduledThreadPool(2);
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		LinearLayout ivBack  = (LinearLayout)findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.top_title_tv);
		tvTitle.setText(getResources().getString(R.string.title_browswer_book));
		
		searchNavigation1 = (LinearLayout) findViewById(R.id.file_book_navigation1);
		searchNavigation2 = (LinearLayout) findViewById(R.id.file_book_navigation2);
		search_book_navigation1_tv = (TextView) findViewById(R.id.file_book_navigation1_tv);
		search_book_navigation2_tv = (TextView) findViewById(R.id.file_book_navigation2_tv);
		mSearchView = findViewById(R.id.fb_search_layout);
		mBrowserView = findViewById(R.id.fb_browser_layout);
		
		initSearchView();
		initBrowserView();
	}
	/**
	 * 初始化步骤Onclick
	 */
	private void initOnclick(){
		searchNavigation1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the tab that is already active do nothing.
				if(!mIsSearch){
					showSearchView();
					mIsSearch = true;
				}
			}
		});
		searchNavigation2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if(mIsSearch){
						showBrowserView();
						mIsSearch = false;
					}
			}
		});
	}
	/**
	 * 初始化搜索视图
	 */
	private void initSearchView(){
		mSearchInfoView = findViewById(R.id.fb_search_info_layout);
		mSearchPathTv = (TextView)findViewById(R.id.fb_search_path_tv);
		mSearchListView = (ListView)findViewById(R.id.fb_search_listview);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only Item.ITEM entries carry a FileItem; other item types are ignored here.
				Item item = mSearchList.get(position);
				if (item.type == Item.ITEM) {
					FileItem fileItem = item.fileItem;
					switch(fileItem.type){
					case 2:// 书籍
						// bookstate: 1 未选中, 2 已选中, 0 已在书架上
						if(fileItem.bookstate == 1){
							// Selecting moves state 1 to 2, marks the row and stores a BookItem;
							// with three books selected the label reads 加入书架(3).
							fileItem.bookstate = 2;
							mSearchAdapter.selectFile(position, view, true);
							BookItem book = createBookItem(item.fileItem);
	                        mSearchAddList.put(book.path, book);
	                        mSearchAddShelfTv.setText("加入书架("+mSearchAddList.size()+")");
						}else if (fileItem.bookstate == 2) {
							// Deselecting moves state 2 back to 1 and removes the path from the
							// map, so the count drops by one.
							fileItem.bookstate = 1;
							mSearchAdapter.selectFile(position, view, false);
							// 将已添加的书籍删除
                            if (mSearchAddList.get(fileItem.path) != null) {
                            	mSearchAddList.remove(fileItem.path);
                            }
                            mSearchAddShelfTv.setText("加入书架("+mSearchAddList.size()+")");
						}else if(fileItem.bookstate == 0) {
							Toast.makeText(FileBrowserActivity.this, "已经在书架上", Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
				
			}
			
		});
		//全选
		TextView tvSelecteAll = (TextView)findViewById(R.id.fbs_select_all_tv);
		tvSelecteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only items in state 1 are added; books already on the shelf (0) are skipped, and
				// items without a FileItem are passed over by the null check.
				for (int i=0;i<mSearchList.size();i++) {
					Item item = mSearchList.get(i);
					if (item.fileItem != null && item.fileItem.bookstate == 1) {
						mSearchAdapter.selectFile(i, true);
						BookItem book = createBookItem(item.fileItem);
						mSearchAddList.put(book.path, book);
					}
				}
				// One refresh after the loop redraws every row the loop marked.
				mSearchAdapter.notifyDataSetChanged();
				mSearchAddShelfTv.setText("加入书架(" + mSearchAddList.size()
						+ ")");
				
			}
		});
		//取消全选
		TextView tvDeleteAll = (TextView)findViewById(R.id.fbs_delete_all_tv);
		tvDeleteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the map emptied, the label shows 加入书架(0).
				mSearchAddList.clear();
				mSearchAdapter.updateAfterDelete();
				mSearchAddShelfTv.setText("加入书架("+mSearchAddList.size()+")");
			}
		});
		//添加到书架
		mSearchAddShelfTv = (TextView)findViewById(R.id.fbs_add_shelf_tv);
		mSearchAddShelfTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // An empty selection does nothing: no insert, no broadcast and no toast.
				 if (mSearchAddList.size() <= 0) {
	                    return;
	             }
				 // The whole selection map is inserted in one call.
				 AppData.getDataHelper().insertBookMap(mSearchAddList);
				 // 状态记录
                mIsAddToShelf = true;
                
                //找到可能同时在浏览列表中的选中项，并更新状态
                {
                	// Browse rows whose paths were just added, other than directories (type 1),
                	// become state 0, so tapping them there shows the already-on-shelf toast.
                	int size = mBrowserList.size();
                	for(int i = 0;i<size;i++){
                		FileItem fileItem = mBrowserList.get(i).fileItem;
                		if(fileItem != null){
                			// 跳过目录
                			if (fileItem.type != 1 && mSearchAddList.get(fileItem.path) != null) {
                				fileItem.bookstate = 0;	
							}
                		}
                	}
                }
                mBrowserAdapter.notifyDataSetChanged();
                // 清除已添加到书架的列表
                {
                	// Paths just added are removed from the browse pane's selection so they are
                	// not inserted again from there; if path A was selected in both panes, the
                	// browse count falls by one.
                	Iterator<Entry<String, BookItem>> iter = mSearchAddList.entrySet().iterator();
                    while (iter.hasNext()) {
                            Entry<String, BookItem> entry = iter.next();
                            String key = entry.getKey();
                            Object obj = mBrowserAddList.get(key);
                            if (obj != null) {
                                    mBrowserAddList.remove(key);
                            }
                    }
                    mBrowserAddShelfTv.setText("加入书架("+mBrowserAddList.size()+")");

                    //清除已添加到书架的列表
                    mSearchAddList.clear();
                    // The search map is cleared only here, after both cross-pane steps above have
                    // read it; the label then drops its count.
                    mSearchAdapter.updateAfterAdd();
                    mSearchAddShelfTv.setText("加入书架");
                }
                
                DebugLog.e("发广播", "ok");
                // Tells shelf receivers that books were added.
                Intent intent = new Intent(BroadcastReceiverAction.upDataShelfAddBook);
                sendBroadcast(intent);

                showToast("加入书架成功", Toast.LENGTH_LONG);
				
			}
		});
		
	}
	/**
	 * 初始化浏览文件视图
	 */
	private void initBrowserView(){
		
		mPathTv = (TextView)findViewById(R.id.fb_path_tv);
		// The browse pane, and through onCreate the full scan, start at the external storage root.
		mPathTv.setText(Environment.getExternalStorageDirectory().getPath());
		mPathUpTv = (TextView)findViewById(R.id.fb_pathup_tv);
		mPathUpTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going up strips the last segment of the shown path, e.g.
				// "/storage/emulated/0/Books" becomes "/storage/emulated/0".
				String curPath = mPathTv.getText().toString();
				int pos = curPath.lastIndexOf("/");
				curPath = curPath.substring(0, pos);
				mPathTv.setText(curPath);
				// When the only slash left is the leading one, as in "/storage", the up control is
				// hidden so browsing stops at that top-level directory.
				if(curPath.lastIndexOf("/") == 0){
					mPathUpTv.setVisibility(View.GONE);
				}
				
				executeAsyncScanDirectTask(curPath);
			}
		});
		mBrowserListView = (ListView)findViewById(R.id.fb_browser_listview);
		mBrowserListView.setAdapter(mBrowserAdapter);
		mBrowserListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only Item.ITEM entries carry a FileItem; other item types are ignored here.
				Item item = mBrowserList.get(position);
				if(item.type == Item.ITEM){
					FileItem fileItem = item.fileItem;
					switch(fileItem.type){
					case 1:// 目录
						// Entering any directory makes going up possible again.
						if(mPathUpTv.getVisibility()!=View.VISIBLE){
							mPathUpTv.setVisibility(View.VISIBLE);
						}
						// The child path is the shown path plus "/" and the entry name, so mPathTv
						// must always hold the current directory.
						String curPath = mPathTv.getText()+"/"+fileItem.name;
						mPathTv.setText(curPath);
						executeAsyncScanDirectTask(curPath);
						break;
					case 2:// 书籍
						if(fileItem.bookstate == 1){
							fileItem.bookstate = 2;
							// 修改图标  
							mBrowserAdapter.selectFile(position, view, true);
							// 加入添加到书架列表
                            BookItem book = createBookItem(item.fileItem);
                            // 添加到添加书架列表
                            mBrowserAddList.put(book.path, book);
                            mBrowserAddShelfTv.setText("加入书架("+mBrowserAddList.size()+")");
						}else if(fileItem.bookstate == 2){
							fileItem.bookstate = 1;
                            // 修改图标 
							mBrowserAdapter.selectFile(position, view, false);
							// 将已添加的书籍删除
                            if (mBrowserAddList.get(fileItem.path) != null) {
                                    mBrowserAddList.remove(fileItem.path);
                            }
                            mBrowserAddShelfTv.setText("加入书架("+mBrowserAddList.size()+")");
                            
                            
						}else if(fileItem.bookstate == 0) {
							Toast.makeText(FileBrowserActivity.this, "已经在书架上", Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			}

		});
		//全选
		TextView tvSelectedAll = (TextView)findViewById(R.id.fbb_select_all_tv);
		tvSelectedAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i=0;i<mBrowserList.size();i++){
					Item item = mBrowserList.get(i);
                    // Only Item.ITEM entries carry a FileItem, so other types are skipped before
                    // bookstate is read.
                    if (item.type == Item.ITEM) {
                            if (item.fileItem.bookstate == 1) {
                                    mBrowserAdapter.selectFile(i, true);
                                    
                                    BookItem b = createBookItem(item.fileItem);
                                    mBrowserAddList.put(b.path, b);
                            }
                    }
            }
            // One refresh after the loop shows every row selected by it.
            mBrowserAdapter.notifyDataSetChanged();
            mBrowserAddShelfTv.setText("加入书架("+mBrowserAddList.size()+")");
			}
		});
		
		//取消全选
		TextView tvDeleteAll = (TextView)findViewById(R.id.fbb_delete_all_tv);
		tvDeleteAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the search pane's clear; the label shows 加入书架(0).
				mBrowserAddList.clear();
				mBrowserAdapter.updateAfterDelete();
				mBrowserAddShelfTv.setText("加入书架("+mBrowserAddList.size()+")");
			}
		});
		//添加到书架
		mBrowserAddShelfTv = (TextView)findViewById(R.id.fbb_add_shelf_tv);
		mBrowserAddShelfTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // An empty selection does nothing here either.
				 if (mBrowserAddList.size() <= 0) {
	                    return;
	             }
				 AppData.getDataHelper().insertBookMap(mBrowserAddList);
				 mIsAddToShelf = true;

                 // 修改已添加到书架的状态
                 {
                 // The search list holds only files, because the full scan publishes only isFile
                 // entries, so no directory check is needed before marking matches as on the
                 // shelf.
                 int size = mSearchList.size();
                 	for (int i = 0 ; i < size ; i++) {
	                    FileItem fileItem = mSearchList.get(i).fileItem;
	                    if(fileItem != null){
		                     if ( mBrowserAddList.get(fileItem.path) != null) {
		                         /**需要修改搜索列表中选中状态的状态 **/
		                        mSearchList.get(i).fileItem.bookstate = 0;
		                     }
	                    }
                 	}
                 }
                 mSearchAdapter.notifyDataSetChanged();
                 // 清除已添加到书架的列表
                {
                	// Paths just added are removed from the search pane's selection so they cannot
                	// be inserted a second time from there.
                	Iterator<Entry<String, BookItem>> iter = mBrowserAddList.entrySet().iterator();
                             while (iter.hasNext()) {
                                     Entry<String, BookItem> entry = iter.next();
                                     String key = entry.getKey();
                                     Object obj = mSearchAddList.get(key);
                                     if (obj != null) {
                                             mSearchAddList.remove(key);
                                     }
                             }
                             mSearchAddShelfTv.setText("加入书架("+mSearchAddList.size()+")");
                             mBrowserAdapter.notifyDataSetChanged();
                             //清除已添加到书架的列表
                             mBrowserAddList.clear();
                             // The browse map is cleared only after the steps above have used it;
                             // the label then drops its count.
                             mBrowserAdapter.updateAfterAdd();
                             mBrowserAddShelfTv.setText("加入书架");
                         }             

                 DebugLog.e("发广播", "ok");
                 Intent intent = new Intent(BroadcastReceiverAction.upDataShelfAddBook);
                 sendBroadcast(intent);

                 showToast("加入书架成功", Toast.LENGTH_LONG);
			}
		});
	}
	/**
	 * 显示搜索视图
	 */
	private void showSearchView(){
		// The selected tab gets the shaped background and white text; the other tab loses its
		// background and gets grey text.
		searchNavigation1.setBackgroundResource(R.drawable.xw_search_navigation1_shape);
		searchNavigation2.setBackgroundResource(0);
		search_book_navigation1_tv.setTextColor(getResources().getColor(R.color.white));
		search_book_navigation2_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
		mSearchView.setVisibility(View.VISIBLE);
		mBrowserView.setVisibility(View.GONE);
	}
	/**
	 * 显示浏览视图
	 */
	private void showBrowserView(){
		searchNavigation2.setBackgroundResource(R.drawable.xw_search_navigation2_shape);
		searchNavigation1.setBackgroundResource(0);
		search_book_navigation2_tv.setTextColor(getResources().getColor(R.color.white));
		search_book_navigation1_tv.setTextColor(getResources().getColor(R.color.xw_gary_tv));
		mSearchView.setVisibility(View.GONE);
		mBrowserView.setVisibility(View.VISIBLE);
	}
	/**
	 * Item data to bookitem data
	 */
	private BookItem createBookItem(FileItem fileItem) {
        // Builds the record passed to insertBookMap from a scanned file, with reading progress
        // starting at zero.
        BookItem book = new BookItem();  
        book.lastDate = fileItem.date;
        // This also changes the FileItem's own name, and String.replace removes every occurrence,
        // so "a.txt.txt" becomes "a".
        fileItem.name = fileItem.name.replace(".txt", "");
        book.name = fileItem.name;
        book.path = fileItem.path;
        book.onlineID = BookItem.ON_LOCAL_TXT;
        book.gid = -2;
        // The FileItem's size value is stored as chapterTotal.
        book.chapterTotal = fileItem.size;
        book.lastChapterPos = 0;
        book.lastPosition = 0;
        book.coverUrl = null;
        return book;
}
	/**
	 * 返回书架，有添加书籍时设置返回结果
	 */
	private void goBack(){
		// Without any insert during this visit, the activity finishes without setting a result
		// code.
		if(mIsAddToShelf){
			setResult(131076);
		}
		finish();
		// The slide animation is applied right after finish.
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled before the pool shuts down; shutdown accepts no new work but
		// lets running work end, and the full scan checks isCancelled at each directory.
		cancelAsyncScanDriectTask();
		cancelAsyncScanFileTask();
		mThreadPool.shutdown();
	}
	/**
	 * 执行异步任务 扫描指定目录下的所有文件
	 */
	private void executeAsyncScanFileTask(String path){
		// A new task is made on every call because an AsyncTask instance can be executed only
		// once.
		mScanFileTask = new AsyncScanFileTask();
		mScanFileTask.executeOnExecutor(mThreadPool, path);
	}
	/**
	 * 取消异步扫描指定目录下的所有文件的任务
	 */
	private void cancelAsyncScanFileTask(){
		if(mScanFileTask != null){
			mScanFileTask.cancel(true);
			mScanFileTask = null;
		}
	}
	/**
	 * 执行扫描指定目录任务
	 */
	private void executeAsyncScanDirectTask(String path){
		// A cancelled AsyncTask does not get onPostExecute, so an older listing that is still
		// running cannot overwrite the newer directory's result.
		if (mScanDirectTask != null
                && mScanDirectTask.getStatus() == AsyncTask.Status.RUNNING) {
				mScanDirectTask.cancel(true);
        }
		mScanDirectTask = new AsyncScanDirectTask();
		mScanDirectTask.executeOnExecutor(mThreadPool, path);
	}
	/**
	 * 取消扫描指定目录的任务
	 */
	private void cancelAsyncScanDriectTask(){
		if(mScanDirectTask != null){
			mScanDirectTask.cancel(true);
			mScanDirectTask = null;
		}
	}
	/**
	 * 异步扫描任务  扫描指定目录下的文件目录 
	 */
	private class AsyncScanDirectTask extends AsyncTask<String,Object,Void>{
		
		private List<Item> list;
		/**
		 * One Item.ITEM per entry accepted by the filter. A null array (unreadable path, or not a
		 * directory) gives an empty list.
		 */
		private List<Item> getFileItemList(File[] files){
			// The first loop turns each File into a FileItem; the second wraps each one in an
			// Item, keeping the order that listFiles returned.
			List<Item> list = new ArrayList<Item>();
			if(files!=null){
				List<FileItem> fileList = new ArrayList<FileItem>();
				 for (int i = 0; i < files.length; i++) {
	                    FileItem fileItem = FileItemFactory.create(files[i]);
	                    fileList.add(fileItem);
	                }
				 for(int i=0;i<fileList.size();i++){
					 FileItem fileItem = fileList.get(i);
					 Item item = new Item(Item.ITEM);
					 item.fileItem = fileItem;
					 list.add(item);
				 }
				 return list;
			}
			return list;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			DebugLog.e(TAG, "scan direct start...");
			String path = params[0];
			// The listing is built in this task's own list. mBrowserList, which the adapter
			// shows, is replaced by it on the UI thread in onPostExecute.
			File root = new File(path);
			// The filter decides which entries appear in the browse pane.
			File[] files = root.listFiles(new BroswerFileFliter());
			list = getFileItemList(files);
			DebugLog.e("mBrowserList.size==", list.size()+"");
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			DebugLog.e(TAG, "扫描目录完成");
			// Reassigning mBrowserList matters because the click handlers index mBrowserList by
			// row position and must see the list that is now shown.
			mBrowserList = list;
			mBrowserAdapter.updateFielList(mBrowserList);
		}
		
	}
	private class AsyncScanFileTask extends AsyncTask<String,Object,Void>{
		
		/**
		 * Both lists are touched only in onProgressUpdate and onPostExecute, which run on the UI
		 * thread.
		 */
		private List<FileItem> fileList = new ArrayList<FileItem>();
		private List<String> pathList = new ArrayList<String>();
		
		/**
		 * Depth-first walk that shows each directory path on screen before listing it. Directories
		 * whose listFiles returns null are skipped without recursing. A cancelled scan stops at the
		 * next directory.
		 */
		private void scanFile(String path){
			if(isCancelled()){
				return;
			}
			// Each directory path is published before it is listed, so the search info view shows
			// where the scan is.
			publishProgress(path);
			File root = new File(path);
			File[] files = root.listFiles(new BroswerFileFliter());
			if(files !=null){
				for(int i = 0;i<files.length;i++){
					if(files[i].isFile()){// 不是文件夹
						FileItem item = FileItemFactory.create(files[i]);
						publishProgress(item);
					}else{
						// Any entry that is not a file is walked into, so the recursion depth
						// follows the directory nesting.
						scanFile(files[i].getPath());
					}
				}
				return;
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			DebugLog.d(TAG, "sanFile start:"+params[0]);
			scanFile(params[0]);
			return null;
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Progress values are either a directory path (String) or a found file (FileItem).
			if (values[0] instanceof String) {
				mSearchPathTv.setText((String) values[0]);
			} else if (values[0] instanceof FileItem) {
				// Keeps only the first file seen for each path. pathList exists only to detect
				// those repeats.
				if(!pathList.contains(((FileItem)values[0]).path)){
					pathList.add(((FileItem)values[0]).path);
					fileList.add((FileItem)values[0]);
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showToast("扫描文件完成!", Toast.LENGTH_SHORT);
			// The search list is rebuilt on the UI thread, after every progress update has added
			// its file to fileList.
			mSearchList.clear();
			 // Each kept file becomes one Item.ITEM row, in the order it was found.
			 for (int i = 0; i < fileList.size(); i++) {
                 Item item = new Item(Item.ITEM);
                 item.fileItem = fileList.get(i);
                 mSearchList.add(item);
          }
			// The scanning info view is swapped for the result list once the scan is done.
			mSearchListView.setVisibility(View.VISIBLE);
			mSearchInfoView.setVisibility(View.GONE);
			mSearchAdapter.updateFielList(mSearchList);
		}

	}
	

}
