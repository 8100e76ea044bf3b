package core;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The class to show a progress dialog.<br/>
 * The states of the dialog can be changed using the methods
 */
public class LoadingDialog  {
	
	private Context context;
	private ProgressDialog dialog;
	
	public LoadingDialog(Context context) {
		this.context=context;
	}
	
	
	/**
	 * This reflects only whether a dialog was created and not yet dismissed. It does not query the
	 * dialog itself.
	 */
	public boolean isShowing() {
		return (dialog!=null);
	}
	
	public void show() {
		try {
			// Each call dismisses the dialog still shown, then builds a new one and stores it. On
			// failure the reference is reset, so isShowing() reports false.
			dismiss();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Please wait...");
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} catch (Exception ex) {
			ex.printStackTrace();
			dialog = null;
		}
	}

	public void dismiss() {
		if (isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
