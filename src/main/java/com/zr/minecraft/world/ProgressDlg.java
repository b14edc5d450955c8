/*
 * Non-cancelable dialog fragment with a progress bar, shown while a world is generated. Callers
 * create it with newInstance and then report values through setProgress.
 */
package com.zr.minecraft.world;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressDlg extends DialogFragment {
	private ProgressBar progressBar;
	private Context context;
	
	public ProgressDlg() { }
	
	public static ProgressDlg newInstance(Context context) {
		ProgressDlg dlg = new ProgressDlg();
		dlg.context = context;
		dlg.setCancelable(false);
		return dlg;
	}
	
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment the system re-creates uses the empty constructor, so the context falls back
		// to the hosting activity.
		if (context == null)
			context = activity;
	}
	
	public void setProgress(int progress) {
		// Calls made before onCreateDialog has inflated the bar are ignored.
		if (progressBar != null)
			progressBar.setProgress(progress);
	}
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater	inflater;
        View 			view;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.progress_dlg, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        builder.setView(view).setTitle(getString(R.string.generating_world));
        return builder.create();
	}
}
