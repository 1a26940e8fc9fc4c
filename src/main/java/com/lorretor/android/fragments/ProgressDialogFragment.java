/*
 * Shows an indeterminate progress dialog. Its title, message and cancelable flag travel in the
 * fragment's argument bundle: newInstance writes them and onCreateDialog reads them back.
 */
package com.lorretor.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment 
{
	/**
	 * Kept public and empty because the framework re-creates fragments through this constructor;
	 * use newInstance so the arguments are set.
	 */
	public ProgressDialogFragment () {
		// DO NOTHING!
	}
	
	public static ProgressDialogFragment newInstance (String title, String message, boolean cancelable) {
		ProgressDialogFragment dialog = new ProgressDialogFragment();
		
		// Supply the input as an argument.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putBoolean("cancelable", cancelable);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) 
	{
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		boolean cancelable = getArguments().getBoolean("cancelable");
		
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(title);
		// Set on the fragment rather than the dialog, so the fragment applies it to the dialog it
		// hosts.
		setCancelable(cancelable);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}
}
