/*
 * Full-screen pager over the images passed in the jazzyList extra, starting at the position extra,
 * with a cube-out transition between pages. Each page is an ImageView loaded by Glide and
 * registered with the pager under its position, so destroyItem can find and remove it.
 * Long-pressing a page downloads that page's image URL into fufeng_IMG/images on external storage
 * under a timestamped name and reports the outcome by toast.
 */
package com.renronix.rufenggroup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renronix.rufenggroup.imgviewpager.JazzyViewPager;
import com.renronix.rufenggroup.imgviewpager.JazzyViewPager.TransitionEffect;
import com.renronix.rufenggroup.imgviewpager.OutlineContainer;
import com.renronix.rufenggroup.model.JazzyCityModel;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZiLiaoJazzyViewPager extends Activity {
	private JazzyViewPager mJazzy;
	private ArrayList<JazzyCityModel> mJazzyList;
	private int imgPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jazzyviewpager_ziliao);
		initView();
	}

	private void initView() {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager_ziliao);
		// The extra is required: the log line and getCount call size on it.
		mJazzyList = (ArrayList<JazzyCityModel>) getIntent().getSerializableExtra("jazzyList");
		// Defaults to page 0 when no position is passed.
		imgPosition = getIntent().getIntExtra("position", 0);
		System.out.println(mJazzyList.size()+"==========="+mJazzyList.toString());
		
		setupJazziness(JazzyViewPager.TransitionEffect.CubeOut);
	}

	private void setupJazziness(TransitionEffect effect) {
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(new MainAdapter());
		// 30 pixels of gap between adjacent pages.
		mJazzy.setPageMargin(30);
		
		// Set after the adapter, so the pager already has pages to move to.
		mJazzy.setCurrentItem(imgPosition);
		mJazzy.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private class MainAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			System.out.println("+++++++++++"+mJazzyList.get(position)+"");
			
			ImageView imageView = new ImageView(ZiLiaoJazzyViewPager.this);
			// position is captured per page, so each long press saves that page's own URL;
			// returning false leaves the long press unconsumed.
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					saveImg(mJazzyList.get(position).getImgUrl());
					return false;
				}
			});
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(ZiLiaoJazzyViewPager.this).load(mJazzyList.get(position).getImgUrl()).centerCrop().into(imageView);
			container.addView(imageView);
			// Registers the view under its position; destroyItem looks it up again through
			// findViewFromObject.
			mJazzy.setObjectForPosition(imageView, position);

			return imageView;
		}
		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view found by position rather than the object argument.
			container.removeView(mJazzy.findViewFromObject(position));
		}
		

		@Override
		public int getCount() {
			return mJazzyList.size();
		}
		

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages may be wrapped in an OutlineContainer, in which case the ImageView returned by
			// instantiateItem is its first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}

	/**
	 * 保存图片
	 */
	private void saveImg(String string) {
		HttpUtils http = new HttpUtils();
		// The file goes to external storage under /fufeng_IMG/images/ with the name from
		// getPhotoFileName; each save makes a new HttpUtils.
		http.download(string, Environment.getExternalStorageDirectory()+"/fufeng_IMG/images/" + getPhotoFileName(),
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onLoading(long total, long current,	boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Toast.makeText(ZiLiaoJazzyViewPager.this, "保存成功", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ZiLiaoJazzyViewPager.this, "保存失败，请稍后重试！"+arg1, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * 保存文件设置文件名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted PNG is literal text, followed by date and time to the second, then .png; two
		// saves in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list received from the intent when the viewer closes.
		mJazzyList.clear();
	}

}
