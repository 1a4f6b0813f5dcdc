/*
 * Shows a non-cancellable-by-outside-touch ProgressDialog with a stored message.
 */
package com.renronix.rufenggroup.customview;

import android.app.ProgressDialog;
import android.content.Context;

import com.renronix.rufenggroup.R;

public class CusProgressDialog {
	
	private ProgressDialog dia;
	private String title;
	private Context mContext;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CusProgressDialog(Context context,String title){
		this.mContext = context;
		this.title = title;
	}

	public void showDialog(){
		// A new dialog is built on each call, so a title changed with setTitle applies at the next
		// showDialog. dismissDialog needs a prior showDialog, since dia is null until then.
		dia = new ProgressDialog(mContext,R.style.dialog);
		dia.setMessage(title);
		dia.setCanceledOnTouchOutside(false);
		dia.show();
	}

	public void dismissDialog(){
		dia.dismiss();
	}
}
