/*
 * Builds and immediately shows a Holo light two-button AlertDialog with a given title and message.
 * The confirm button forwards to the listener stored by setItemClickListener, then cancels the
 * dialog. The cancel button only cancels. setItemClickListener must be called before the confirm
 * button is pressed. setMessage works only after initView has created the dialog.
 */
package com.renronix.rufenggroup.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

public class CustomAlertDialog {

	private AlertDialog alterDialog;
	private Context mContext;
	private String mTitle;
	private String mMessage;
	private DialogInterface.OnClickListener _onClickListener;

	public CustomAlertDialog(Context context, String title, String message) {
		mContext = context;
		mTitle = title;
		mMessage = message;
	}

	public void initView() {
		Context ctw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		alterDialog = new AlertDialog.Builder(ctw).setTitle(mTitle).setMessage(mMessage)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener always receives the dialog with which set to 0, not the
						// button's own constant.
						_onClickListener.onClick(alterDialog, 0);
						alterDialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alterDialog.cancel();
					}
				}).show();
	}

	public void setMessage(String message) {
		// Changes the text of the dialog already on screen; alterDialog is null before initView.
		alterDialog.setMessage(message);
	}

	public void setItemClickListener(DialogInterface.OnClickListener onClickListener) {
		_onClickListener = onClickListener;
	}
	
	public interface OnClickListener {
		public void onItemClick(int itemId);
	}
}
