/*
 * Inflates the share layout into a full-width bottom popup with a translucent backdrop and a slide
 * animation, and shows it at once. Taps on its two share rows are passed to the registered
 * listener by view id. A touch released above the share panel closes the popup. initPopWindow
 * builds a fresh PopupWindow on every call. setItemClickListener should run before a row can be
 * tapped, because the row handlers call the listener without a null check.
 */
package com.renronix.rufenggroup.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renronix.rufenggroup.R;

public class ShareBottomPopWindow {

	private PopupWindow mPopupWindow;
	private Context mContext;
	private onPopupWindowItemClickListener _onPopupWindowItemClickListener;

	public ShareBottomPopWindow(Context context) {
		mContext = context;
	}

	public void setItemClickListener(onPopupWindowItemClickListener itemClickListener) {
		_onPopupWindowItemClickListener = itemClickListener;
	}

	public void initPopWindow() {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.mybottom_popwindow_anim_style);
		// Replaces the earlier BitmapDrawable. An alpha of 0x50 (80 of 255) gives a black backdrop
		// about 31% opaque.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(view);
		// The popup is shown before the row and touch listeners are attached; they take effect
		// while it is on screen.
		showPopWindow(view);
		RelativeLayout dialog_share_rl1 = (RelativeLayout) view.findViewById(R.id.dialog_share_rl1);
		RelativeLayout dialog_share_rl2 = (RelativeLayout) view.findViewById(R.id.dialog_share_rl2);
		dialog_share_rl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both rows share this handler shape and pass their own id, so the listener tells
				// them apart by R.id.dialog_share_rl1 or rl2.
				_onPopupWindowItemClickListener.onItemClick(v.getId());
			}
		});

		dialog_share_rl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_onPopupWindowItemClickListener.onItemClick(v.getId());
			}
		});
		// A touch released above the share panel closes the popup
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top and the event's y are both measured in the content view's
				// coordinates. So with the panel top at 800, a release at y=500 dismisses and one
				// at 900 does not.
				int height = view.findViewById(R.id.dialog_share_ll).getTop();

				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < height) {

						mPopupWindow.dismiss();

					}

				}

				// Every touch reaching the content view is consumed, whether or not it dismissed
				// the popup.
				return true;

			}

		});
	}

	public void showPopWindow(View view) {
		// The guard makes repeated calls harmless and does nothing before initPopWindow has
		// created the popup.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	public void dissPopWindow() {
		// Safe to call when the popup was never built or is already closed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public interface onPopupWindowItemClickListener {
		public void onItemClick(int itemId);
	}
}
