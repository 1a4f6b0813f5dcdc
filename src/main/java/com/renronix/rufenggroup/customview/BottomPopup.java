/*
 * Wraps a full-screen PopupWindow that slides a caller-supplied view up from the bottom over a
 * translucent black backdrop. The popup is focusable and dismisses on outside touches. Callers
 * build it, call showPopup with any view from the target window, then call dismiss.
 */
package com.renronix.rufenggroup.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renronix.rufenggroup.R;

public class BottomPopup {
	PopupWindow popupWindow;
	
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}


	public BottomPopup(Context context,View view){
		popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// Replaces the earlier BitmapDrawable background. An alpha of 0xB0 (176 of 255) makes the
		// black backdrop about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.AnimBottomView);
		popupWindow.setContentView(view);
	}
	
	public void dismiss(){
		// The isShowing check lets dismiss be called repeatedly without effect.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	public void showPopup(View view){
		// The anchor view only supplies the window to attach to; zero offsets pin the popup to the
		// bottom edge.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	public void setOnTouchListener(View.OnTouchListener l){
		popupWindow.getContentView().setOnTouchListener(l);
	}

}
