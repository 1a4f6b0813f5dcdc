/*
 * Lists a course's material images in a grid and opens a swipeable full-screen viewer on tap.
 * getData posts uid, sign and the courseId extra, appends each result's blackboard_path to the
 * shared list and refreshes the adapter; because the adapter holds that same list object, the grid
 * fills when the response arrives. onPause empties the list and onRestart fetches again, so
 * returning from the viewer reloads without duplicates. Tapping a cell copies the current list
 * into JazzyCityModel objects and passes them, with the tapped position, to ZiLiaoJazzyViewPager.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renronix.rufenggroup.customview.SquareCenterImageView;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.model.JazzyCityModel;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//课程资料列表ac
public class ZiLiaoActivity extends Activity {
	/**
	 * Rebuilt by initImageLoader on each onCreate and also installed as the ImageLoader default
	 * options.
	 */
	public static DisplayImageOptions mNormalImageOptions; // 图片加载显示配置 
	public final static String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Resolved once when the class loads: the external storage root followed by fufeng_IMG/cache/,
	 * used as the ImageLoader disk cache.
	 */
	public static final String IMAGES_FOLDER = SDCARD_PATH + File.separator+ "fufeng_IMG" + File.separator + "cache" + File.separator;

	private ShareUtils share;
	private String uid, sign, courseId;
	/**
	 * Image URLs in server order; the adapter and the click handler read this same instance, which
	 * is filled asynchronously and cleared in onPause.
	 */
	private List<String> list;
	private GridView mGridView;
	private ImagesInnerGridViewAdapter adapter;
	private ImageView back;
	/**
	 * Rebuilt from list on every tap, so it is a snapshot taken at tap time.
	 */
	private ArrayList<JazzyCityModel> arrayList = new ArrayList<JazzyCityModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ziliao);
		share = new ShareUtils(this);
		uid = share.getShared("uid_rfxs", "User");
		sign = share.getShared("sign_rfxs", "User");
		courseId = getIntent().getStringExtra("courseId");
		
		// The global ImageLoader is configured before the grid is built.
		initImageLoader(this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.ziliao_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZiLiaoActivity.this.finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.ziliao_grid);
		list = new ArrayList<String>();
		// getData returns list at once, still empty; the response later fills that same list and
		// calls notifyDataSetChanged on adapter.
		adapter = new ImagesInnerGridViewAdapter(getData());
		mGridView.setAdapter(adapter);
	}

	/**
	 * 获取资料列表
	 */
	private List<String> getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("ctid", courseId);

		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, HttpModel.ZiLiao, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ZiLiaoActivity.this, arg1,
								Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							System.out.println("获取资料列表------------"+ jsonObject.toString());
							// Any status other than 1, including a missing one read as 0, shows
							// the failure toast and leaves the list unchanged.
							int status = jsonObject.optInt("status");
							if (status == 1) {
								JSONArray jsonArray = jsonObject.optJSONArray("result");
								// A missing or non-array result shows the no-content toast; an
								// empty array simply adds nothing.
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each element is cast to JSONObject; optString adds an
										// empty string when blackboard_path is absent.
										JSONObject obj = (JSONObject) jsonArray.opt(i);
										list.add(obj.optString("blackboard_path"));
									}
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(ZiLiaoActivity.this, "暂无内容",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ZiLiaoActivity.this, "获取列表失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		return list;
	}

	/**
	 * Wraps the list handed in, which is the activity's list field, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	private class ImagesInnerGridViewAdapter extends BaseAdapter {
		private List<String> datas;

		public ImagesInnerGridViewAdapter(List<String> datas) {
			super();
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		/**
		 * Returns the position, not the URL; the click handler reads URLs from list directly.
		 */
		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored: every call makes a new square view and starts a new Glide
			// load into it.
			SquareCenterImageView imageView = new SquareCenterImageView(ZiLiaoActivity.this);
			Glide.with(ZiLiaoActivity.this).load(datas.get(position))
					.centerCrop().into(imageView);
			// The toast points to the viewer's long-press save before the viewer starts.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(ZiLiaoActivity.this, "长按图片可保存至手机",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ZiLiaoActivity.this, ZiLiaoJazzyViewPager.class);
					// Ids are all "1" and names run Name0, Name1 and so on; only imgUrl is read by
					// the viewer's loading and saving code.
					arrayList = new ArrayList<JazzyCityModel>();
					for (int i = 0; i < list.size(); i++) {
						JazzyCityModel city = new JazzyCityModel();
						city.setId("1");
						city.setImgUrl(list.get(i));
						city.setName("Name" + i);
						arrayList.add(city);
					}
					intent.putExtra("jazzyList", arrayList);
					// The tapped cell index becomes the viewer's starting page.
					intent.putExtra("position", position);
					System.out.println("arrayList----------------"+ arrayList.toString());
					startActivity(intent);
				}
			});
			return imageView;
		}
	}

	private void initImageLoader(Context context) {
		// One tenth of the maximum heap: with a 64 MB limit that is 6710886 bytes.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
		MemoryCache memoryCache;
		// LruMemoryCache is used from API 9 (GINGERBREAD) up, the limited variant below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			memoryCache = new LruMemoryCache(memoryCacheSize);
		else memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
		
		// RGB_565 stores two bytes per pixel and drops alpha, half the memory of ARGB_8888.
		mNormalImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true) 	// 缓存到内存 
				.cacheOnDisc(true) 		// 缓存在存储器上
				.resetViewBeforeLoading(true).build();
		
		// LIFO serves the most recently requested images first; three worker threads run at
		// NORM_PRIORITY - 2, which is 3.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(mNormalImageOptions)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(IMAGES_FOLDER)))
				.memoryCache(memoryCache).tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3).build();
		ImageLoader.getInstance().init(configuration);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the refetch in onRestart; without it each return would append a second copy
		// of every URL. The viewer's JazzyCityModel list is a separate list built before this
		// runs, so clearing here does not empty it.
		list.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getData(); // 从图片页返回时重新获取
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("ZiLiaoActivity======onDestroy()=====");
	}

}
