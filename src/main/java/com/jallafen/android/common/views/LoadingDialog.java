package com.jallafen.android.common.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Progress dialog for a long request. dismiss shows the final message, if one was set, as a toast;
 * dismissSuper closes without it. A time-out closes the dialog on its own.
 */
public class LoadingDialog extends ProgressDialog
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String mFinalMessage;
	private long mTimeOut;

	public LoadingDialog(Context context)
	{
		super(context);
		// Back cannot close it; only dismiss, dismissSuper or the time-out do.
		setCancelable(false);
	}

	public LoadingDialog setMessage(String message)
	{
		super.setMessage(message);
		return this;
	}

	public LoadingDialog setFinalMessage(String finalMessage)
	{
		mFinalMessage = finalMessage;
		return this;
	}

	public LoadingDialog setTimeOut(long timeOut)
	{
		mTimeOut = timeOut;
		return this;
	}

	@Override
	public void show()
	{
		super.show();
		// Zero or below means no time-out.
		if (mTimeOut > 0)
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// A time-out closes without the final message.
					dismissSuper();
				}
			}, mTimeOut);
		}
	}

	@Override
	public void dismiss()
	{
		if (mFinalMessage != null && isShowing())
		{
			Toast.makeText(getContext(), mFinalMessage, Toast.LENGTH_LONG).show();
		}
		dismissSuper();
	}

	public void dismissSuper()
	{
		// Drops a pending time-out so it cannot close a later showing.
		handler.removeCallbacksAndMessages(null);
		if (isShowing())
		{
			super.dismiss();
		}
	}
}
