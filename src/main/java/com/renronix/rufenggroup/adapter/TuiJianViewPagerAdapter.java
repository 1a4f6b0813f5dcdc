/*
 * Shows a list of banner views as an endless ViewPager carousel. Every adapter position is folded
 * onto the view list by modulo, so the same few views are reused across pages. A tap on a page
 * reads the BannerImgModel at the same folded index. If its link is non-empty, the tap opens
 * either CourseActivity or YouZanWebActivity, passing the link and ids as Intent extras.
 */
package com.renronix.rufenggroup.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renronix.rufenggroup.CourseActivity;
import com.renronix.rufenggroup.YouZanWebActivity;
import com.renronix.rufenggroup.model.BannerImgModel;

import java.util.List;

public class TuiJianViewPagerAdapter extends PagerAdapter {
	
	private List<View> viewlist;
	private Context context;
	private List<BannerImgModel> bList;

	public TuiJianViewPagerAdapter(List<View> viewlist, Context context,List<BannerImgModel> bList) {
		this.viewlist = viewlist;
		this.context = context;
		this.bList = bList;
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE makes the pager scroll as if it never ends; real pages come
		// from position % viewlist.size().
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity match works because instantiateItem returns the page view itself as the key
		// object.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		try{
		// With 3 views, position 7 maps to 7 % 3 = 1, so the second view is shown.
		View view = viewlist.get(position % viewlist.size());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bList is indexed by the view count's modulo, so entry i of bList must describe
				// view i.
				String url = bList.get(position % viewlist.size()).getLinkurl();
				// An empty link makes the tap do nothing.
				if(!"".equals(url)){
					String newCid = bList.get(position % viewlist.size()).getBimg_newcid();
					// A newcid above 1 opens the course screen and passes it as both cid and
					// newcid. Any other value opens the web screen with fixed id and cid "1" and
					// from "banner".
					if(Integer.parseInt(newCid)>1){
						context.startActivity(new Intent(context,CourseActivity.class).putExtra("id", bList.get(position % viewlist.size()).getBimg_id())
								.putExtra("cid", newCid).putExtra("newcid", newCid).putExtra("url", url));
					}else{
						context.startActivity(new Intent(context,YouZanWebActivity.class).putExtra("id", "1")
								.putExtra("cid", "1").putExtra("from", "banner").putExtra("url", bList.get(position % viewlist.size()).getLinkurl()));
					}
				}
			}
		});
		((ViewPager) container).addView(view,0);
		}catch(Exception e){
			
		}
		// Returns the same folded view that was added, as the key for isViewFromObject.
		return viewlist.get(position % viewlist.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public void finishUpdate(View arg0) {

	}
}
