/*
 * Shows an AlertDialog whose window content is replaced by the out_dialog layout. It then exposes
 * that layout's title, content, cancel and confirm TextViews, so callers can set texts and click
 * handlers after show(). The setters only replace the references held here and do not change the
 * displayed layout.
 */
package com.renronix.rufenggroup.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.renronix.rufenggroup.R;

public class CustomDialog {

	private AlertDialog dia;

	private TextView Title;
	private TextView content;
	private TextView cancel;
	private TextView queding;
	private Context ctx;

	public TextView getTitle() {
		return Title;
	}

	public void setTitle(TextView title) {
		Title = title;
	}

	public TextView getContent() {
		return content;
	}

	public void setContent(TextView content) {
		this.content = content;
	}

	public TextView getCancel() {
		return cancel;
	}

	public void setCancel(TextView cancel) {
		this.cancel = cancel;
	}

	public TextView getQueding() {
		return queding;
	}

	public void setQueding(TextView queding) {
		this.queding = queding;
	}

	public CustomDialog(Context ctx) {
		this.ctx = ctx;
	}

	public void show() {
		dia = new AlertDialog.Builder(ctx).create();
		dia.setCanceledOnTouchOutside(false);
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown and would otherwise overwrite it.
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.out_dialog);
		// These TextViews stay null until show() has run, so getters return null before that.
		Title = (TextView) win.findViewById(R.id.dialog_out_title);
		content = (TextView) win.findViewById(R.id.dialog_out_content);
		cancel = (TextView) win.findViewById(R.id.dialog_out_quxiao);
		queding = (TextView) win.findViewById(R.id.dialog_out_queding);
	}

	public void dismiss() {
		// Needs a prior show(), since dia is created there.
		dia.dismiss();
	}
}
