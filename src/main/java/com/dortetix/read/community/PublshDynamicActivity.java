/*
 * Lets the user compose a community post from text plus photos taken with the camera or picked
 * from the album, then publishes it. Selected photos live in Bimp's static lists: paths holds
 * source files, bitmaps holds decoded previews, and loaded counts how many paths are already
 * decoded. LoadPiciureTask turns new paths into bitmaps in the background, and the grid shows
 * those bitmaps plus one trailing "add" cell. On publish, each local copy is uploaded through
 * AliyPostUtil; only after every upload reports success does postWord send the topic JSON. A
 * successful post clears all photo state and broadcasts a refresh.
 */
package com.dortetix.read.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.community.util.AlbumHelper;
import com.dortetix.read.community.util.ImageBucket;
import com.dortetix.read.interfac.RequestCallbackInterface;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortetix.read.protocol.JsonObjectPostRequest;
import com.dortetix.read.task.CallBackTask;
import com.dortetix.read.ui.usercenter.UserLoginActivity;
import com.dortetix.read.util.AliyPostUtil;
import com.dortetix.read.util.Bimp;
import com.dortetix.read.util.BitmapTool;
import com.dortetix.read.util.BroadcastReceiverAction;
import com.dortetix.read.util.DebugLog;
import com.dortetix.read.util.DisplayUtil;
import com.dortetix.read.util.FileImageUtils;
import com.dortetix.read.util.FileUtil;
import com.dortetix.read.util.UpdataNetUtil;
import com.dortetix.read.view.BaseActivity;
import com.dortetix.read.view.CustomImageView;
import com.dortetix.read.view.PopupWindows;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表动态，进入该activity后，直接可以加载相机和相册图库。
 * 
 */
@SuppressWarnings("deprecation")
public class PublshDynamicActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PopupWindows.ItemClickListener{
	private EditText 	mDynamicContent;	//发表动态的内容
	private LinearLayout addTopicBt;
	private TextView	mTitle;	
	private LinearLayout 	mCancle; //返回按钮
	private LinearLayout	add_piciure;
	private TextView	main_top_right;
	private InputMethodManager manager;
	
	//图片相关的
	private GridView 	noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Request code for the camera; onActivityResult also handles request code 1, the album picker
	 * result.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private File file;
	/**图库图片list*/
	private List<ImageBucket> contentList ;
	//相册帮助类
	AlbumHelper helper;
	public static Bitmap bimap ;
	
	private ProgressDialog  progressDialog;
	/**
	 * Set just before the camera starts, saved in onSaveInstanceState and restored in onCreate, so
	 * the camera result can still find the photo if the activity was recreated meanwhile.
	 */
	private File avatarFile;//临时图片路径
	private  String plate_id;
	private boolean sucessWord = false;//图片上传成功
	/**
	 * Counts upload success callbacks; putData resets it and compares it with list.size() to know
	 * when every image is uploaded.
	 */
	private int sucessNum = 0 ;//成功上传个数
	/**
	 * plate_type类型，1为带有图片的
	 * @0为不带图片的
	 */
	private static int PLATA_TYPE_PICTURE = 1;
	private static int PLATA_TYPE_WORD = 0;

	/**
	 * Rebuilt on each publish tap with the local cached JPEG paths; the upload callbacks and
	 * postWord read its size, so it must not change during an upload.
	 */
	private ArrayList<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dynamic);		
		if (savedInstanceState != null) {//拍照时界面被重建，取回照片路径
			avatarFile = (File) savedInstanceState.getSerializable("avatarFile");
		}
		
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The album buckets are loaded once here and handed to ImageGridActivity whenever the
		// photo option is chosen.
		contentList = helper.getImagesBucketList(true);
		plate_id = getIntent().getStringExtra("plate_id");
		initView();
		initEvent();
	}
	private void initView() {
		manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mCancle	= (LinearLayout) findViewById(R.id.boe_back_bt);
		mTitle = (TextView) findViewById(R.id.top_title_tv);
		add_piciure = (LinearLayout) findViewById(R.id.add_piciure);
		add_piciure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindows popupWindows = new PopupWindows(PublshDynamicActivity.this, noScrollgridview);
				popupWindows.setOnItemClickListener(PublshDynamicActivity.this);
			}
		});
		main_top_right = (TextView) findViewById(R.id.main_top_right);
		addTopicBt = (LinearLayout) findViewById(R.id.title_right_tv);
		addTopicBt.setVisibility(View.VISIBLE);
		main_top_right.setText("发表");
		mTitle.setText("我要发帖");
		mDynamicContent = (EditText) findViewById(R.id.dynamic_content);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts LoadPiciureTask, which decodes any pending paths and refreshes the grid when
		// done.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The index equal to the bitmap count is the trailing add cell, so it opens the
				// camera/album chooser; any other index opens the preview pager at that image via
				// the "ID" extra.
				if(position ==Bimp.bitmaps.size()){
					PopupWindows popupWindows = new PopupWindows(PublshDynamicActivity.this, noScrollgridview);
					popupWindows.setOnItemClickListener(PublshDynamicActivity.this);
					
				}else {
					Intent intent = new Intent(PublshDynamicActivity.this,ViewPagerActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		
	}
	

	

	private void initEvent() {
		mCancle.setOnClickListener(this);
		main_top_right.setOnClickListener(this);
		// Both touch listeners hide the soft keyboard when the user presses the photo area.
		noScrollgridview.setOnTouchListener(this);
		add_piciure.setOnTouchListener(this);
	}
	@Override
	public void onPhotoClick() {
		Intent intent = new Intent(PublshDynamicActivity.this,ImageGridActivity.class);
		// The cast means the list held by the helper must be serializable at runtime, or starting
		// the picker fails.
		intent.putExtra("imagelistall", (Serializable)contentList);
		startActivity(intent);
	}



	@Override
	public void onCameraClick() {
		Intent openCameraIntent = new Intent(); 
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //根据文件地址创建文件
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureFilePath());
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	/**获取拍照存储的路径和联网上传文件名*/
    private Uri getCaptureFilePath() {
    	Uri uriFile = null;
        if (FileUtil.isSdcardAvailable()) {// 判读sd卡是否有效
            String imageDir = AppData.getConfig().getCameraPath();
            FileUtil.createSaveDir(imageDir);
            String imageName = "avatar_" + System.currentTimeMillis() + ".JPEG";
            avatarFile = new File(imageDir,imageName);
            uriFile = Uri.fromFile(avatarFile);
        } else {
        	Toast.makeText(this, "请查看sd卡是否存在", Toast.LENGTH_SHORT).show();
		}
        return uriFile;
    }
    
	/**
	 * Removes one photo from both Bimp lists and decrements loaded, so that loaded == paths.size()
	 * still holds and the loader does not re-decode or skip a path. The cached copy is found by
	 * base name: for /DCIM/img_12.jpg the name is img_12, so img_12.JPEG is deleted. With only one
	 * photo left, everything is reset and the whole cache directory is deleted instead.
	 */
	private void deleteOk(int position) {
		if(Bimp.bitmaps.size() == 1){
			Bimp.bitmaps.clear();
			Bimp.paths.clear();
			Bimp.loaded = 0;
			FileImageUtils.deleteDir();
		}else{
			String name = Bimp.paths.get(position).substring(Bimp.paths.get(position).lastIndexOf("/")+1,Bimp.paths.get(position).lastIndexOf("."));
			Bimp.bitmaps.remove(position);
			Bimp.paths.remove(position);
			Bimp.loaded-=1;
			FileImageUtils.delFile(name +".JPEG");
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("avatarFile", avatarFile);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		helper.clearHelper();
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			/**照相*/
			if (Bimp.paths.size() < 9 && resultCode == RESULT_OK && avatarFile != null) {
				Bimp.paths.add(avatarFile.getPath());
			}
			break;	
		case 1:
			/**选照片或取消按钮*/
			contentList.clear();
			// Replaces the bucket list with the one the picker returns, so selections made there
			// carry over to the next time it opens.
			contentList.addAll( (List<ImageBucket>) data.getSerializableExtra("imagelistall"));
			break;	
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boe_back_bt:		//点击返回按钮
			deletePhotos();
			finish();
			break;
			
		case R.id.main_top_right:			//点击发表按钮
			String	str = mDynamicContent.getText().toString();
			list = new ArrayList<String>();
			// Maps each source path to its cached copy in FileImageUtils.SDPATH, using the same
			// base name LoadPiciureTask passes to saveBitmap, plus ".JPEG"; for example,
			// /DCIM/a.jpg becomes SDPATH + "a.JPEG".
			for(int i = 0; i < Bimp.paths.size();i++){
				String name = Bimp.paths.get(i).substring(Bimp.paths.get(i).lastIndexOf("/")+1,Bimp.paths.get(i).lastIndexOf("."));
				list.add(FileImageUtils.SDPATH + name + ".JPEG");
			}
			// Publishing is refused only when the text is empty and no image was chosen.
			if((str == null || str.length() == 0) && (file == null || file.length() == 0) && list.size() == 0){
				Toast.makeText(getApplicationContext(), "没有发布内容", Toast.LENGTH_SHORT).show();
			}else{
				putData(str);
			}
			break;
			
		default:
			break;
		}
	}
	/**删除所有的图片*/
	private void deletePhotos() {
		if (Bimp.paths != null) {
			Bimp.paths.clear();
		}
		
		if (Bimp.bitmaps != null) {
			Bimp.bitmaps.clear();
		}
		
		if (list != null) {
			list.clear();
		}
		
		Bimp.loaded = 0;
		FileImageUtils.deleteDir();
	}
	/**
	 * 向服务器发送请求，发文本和图片
	 */
	private void putData(final String str) {
		// Reset on every attempt, so a failed earlier attempt cannot count toward this one.
		sucessWord = false ;
		sucessNum = 0;
		// When logged out, this only opens the login screen; the user has to tap publish again
		// afterwards.
		if(!AppData.getClientUser().isLogin()){
			Intent intent = new Intent(this,UserLoginActivity.class);
			startActivity(intent);
		}else{
			showProgress("", "正在上传...");
			AliyPostUtil aliyPostUtil = AliyPostUtil.getInstance(this);
			// Holds the remote file names in the same order as list; postWord sends them as the
			// "files" array.
			final Object[] paths = new String[list.size()];
			DebugLog.e("文件长度——", list.size()+"");
			if(list.size() == 0){
				postWord(str, paths);
			}else{
				for(int i = 0;i<list.size();i++){
					String filePath = list.get(i);
					String onlineFileName =  aliyPostUtil.getAliyPicName(false, i);//获取上传图片名称
					paths[i] = onlineFileName;
					
					aliyPostUtil.postFileonAliy(filePath, onlineFileName, new RequestCallbackInterface() {
						
						@Override
						public void requestCode(int code) {
							switch (code) {
							// postWord runs only when the count reaches the image total; with
							// three images, that happens on the third success callback. After a
							// failure the count can never reach the total, so nothing is posted
							// even if the other uploads succeed.
							case 393217:	//图片上传成功
								sucessNum++;
								DebugLog.e("上传图片数—", sucessNum + ",,list.size___" + list.size());
								if(sucessNum == list.size()){
									postWord(str, paths);
								}
								break;
							case 393218:	//图片上传失败
								hideProgress();
								showToast("发表失败", Toast.LENGTH_LONG);
								break;

							default:
								break;
							}
							
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * 推送最新话题信息
	 */
	private void postWord(final String str, final Object[] paths) {
		String index_url = AppData.getConfig().getUrl("apiindex");
		String url_add_topic = AppData.getConfig().getUrl("urladdtopic");
		// The posted "type" is always 1, while plate_type depends only on whether any images were
		// selected.
		final int  type = PLATA_TYPE_PICTURE;
		int plate_type = PLATA_TYPE_WORD;
		if(list.size() > 0){
			plate_type = PLATA_TYPE_PICTURE;
		}
		final JSONObject jsonobject = new JSONObject();
		try {
			
			jsonobject.put("content", str);
			if(plate_type == PLATA_TYPE_PICTURE){
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<paths.length;i++){
					jsonArray.put(i,paths[i]);
				}
				DebugLog.e("发表文字", "带有图片"+jsonArray.toString());
				jsonobject.put("files",jsonArray);
			}
			DebugLog.e("", "话题属于板块—"+plate_id);
			jsonobject.put("plate_id", plate_id);
			jsonobject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DebugLog.e("参数——", jsonobject.toString());
		// Builds the request parameters from the endpoint name and the JSON body string; the
		// request is sent to the index URL joined with that endpoint.
		Map<String, String> map = UpdataNetUtil.getParamMap(url_add_topic,jsonobject.toString(), true);
		JsonObjectPostRequest joRequest = new JsonObjectPostRequest(
				index_url + url_add_topic, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								DebugLog.e("URL_ADD_TOPIC", response.toString());
								String serverNo;
								try {
									serverNo = response.getString("ServerNo");
									// Success requires ServerNo "SN000" and a non-empty
									// ResultData. The activity then clears the photos, finishes,
									// and broadcasts refreshWebView so that listening screens
									// reload.
									if ("SN000".equals(serverNo)
											&& !TextUtils.isEmpty(response.getString("ResultData"))) {
										hideProgress();
										showToast("发表成功", Toast.LENGTH_LONG);
										deletePhotos();
										finish();
										Intent intent = new Intent(BroadcastReceiverAction.refreshWebView);
										sendBroadcast(intent);
									} else {
										hideProgress();
										showToast("发表失败", Toast.LENGTH_LONG);	
										// Any other server code is passed to getErrorMassage,
										// which reports the specific error.
										UpdataNetUtil.getErrorMassage(PublshDynamicActivity.this, serverNo);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									hideProgress();
									showToast("发表失败", Toast.LENGTH_LONG);
								}
							}
						}, 
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DebugLog.e("putData","传文字失败");
								hideProgress();
								showToast("发表失败", Toast.LENGTH_LONG);
							}
						}, 
						map);
				AppData.getRequestQueue().add(joRequest);
	}
	/**
	 * 图片gade的适配器
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One extra cell for the add button after the images.
			return (Bimp.bitmaps.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
					parent, false);
				holder = new ViewHolder();
				holder.image = (CustomImageView) convertView.findViewById(R.id.item_grida_image);
				// The cell side length is the screen width minus two 21dp margins, divided by
				// three; if dip2px(21) returns 63 on a 1080-px screen, that gives (1080 - 126) / 3
				// = 318 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.itemWrite,holder.itemWrite);
				holder.image.setLayoutParams(params);
				holder.image_delete_bt = (ImageButton)convertView.findViewById(R.id.image_delete_bt);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (position == Bimp.bitmaps.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.dynamic_publish_addphoto_nomol));
				holder.image_delete_bt.setVisibility(View.GONE);
				// With six images shown, the add cell is hidden.
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// A recycled view may be a hidden add cell, so visibility must be restored here.
				holder.image.setVisibility(View.VISIBLE);
				holder.image_delete_bt.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(Bimp.bitmaps.get(position));
				holder.image_delete_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {									
						DebugLog.e("", "你点击了删除,删除第"+position);
						// After deleting, update() restarts the loader; its final message
						// refreshes the grid with the shorter list.
						deleteOk(position);
						update();
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public CustomImageView image;
			public ImageButton image_delete_bt;
			private int width = getWindowManager().getDefaultDisplay().getWidth();
			private  int itemWrite = (width-DisplayUtil.dip2px(21)*2)/3;
			
		}
		/**
		 * Deletes any task registered under the loader's name before adding a new one, so repeated
		 * updates queue a single loader.
		 */
		public void loading() {
			AppData.getClient().getTaskManager().delTask(LoadPiciureTask.class .getSimpleName());
			LoadPiciureTask loadPiciureTask = new LoadPiciureTask(LoadPiciureTask.class .getSimpleName());
			AppData.getClient().getTaskManager().addTask(loadPiciureTask);
		}
		/**
		 * Built while the adapter is created in initView on the main thread, so
		 * notifyDataSetChanged runs there even when the loader posts from its worker.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
		public class LoadPiciureTask extends CallBackTask{
			public LoadPiciureTask(String strTaskName) {
				super(strTaskName);
			}
			@Override
			protected void doTask() {
				// Decodes from index loaded until it catches up with paths.size(). Each image is
				// scaled down through getSmallBitmap(720, 1080, 600), rotated by the angle
				// readPictureDegree reports, appended to bitmaps, saved under its base name, and
				// announced to the grid. If decoding throws, the failing path is removed, so the
				// list shrinks and the loop can still end.
				while(Bimp.loaded != Bimp.paths.size()){  
					try{
						if (Bimp.paths.size()!= 0) {
							String path = Bimp.paths.get(Bimp.loaded);  	
							int pic_angle =  Bimp.readPictureDegree(path);
							Bitmap bm = BitmapTool.getSmallBitmap(path,720,1080,600);
							bm=Bimp.rotaingImageView(pic_angle, bm);
							Bimp.bitmaps.add(bm);
							String newStr = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
							FileImageUtils.saveBitmap(bm,""+newStr);  
							Bimp.loaded += 1;  
				         	Message message = new Message();  
				         	message.what = 1;  
				      		handler.sendMessage(message); 
				    	}
		    	   }catch(Exception e){
					   e.printStackTrace(); 
					   Bimp.paths.remove(Bimp.loaded);
		          }
						
		     	}
				// Sent even when nothing was decoded, so deletions made before update() still
				// refresh the grid.
				Message message = new Message();  
	         	message.what = 1;  
	      		handler.sendMessage(message);
			}
		}
	}



	/**
	 * 按下时隐藏软键盘
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// The method returns false, so the grid and the add button still receive the touch after
		// the keyboard is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (PublshDynamicActivity.this.getCurrentFocus() != null && PublshDynamicActivity.this.getCurrentFocus().getWindowToken() != null) {        	
				manager.hideSoftInputFromWindow(PublshDynamicActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			        
			}
		}
		return false;
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the selected photos and their cache after the normal back handling finishes the
		// activity.
		deletePhotos();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to this screen, so photos added by the camera or the album picker
		// are decoded and shown.
		adapter.update();
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
}
