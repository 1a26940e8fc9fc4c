/*
 * The launcher checks for a stored user in onCreate and, when one exists, never inflates its
 * layout. Otherwise PowerInflater builds the form, and the @PIMethod handlers act on the bound
 * fields. Login and register share the same checks, the same credentials map and submit(), which
 * opens MainActivity on success. Recovery needs only the e-mail address. Failures from all three
 * paths are shown in the message view by the one mShowFailure callback.
 */
package com.jallafen.android.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.User;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: goes on to MainActivity with a stored user, otherwise asks to log in, sign up or
 * reset the password.
 */
public class SplashActivity extends Activity
{
	@PIView private EditText email;
	@PIView private EditText password;
	@PIView private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With a stored user the return skips setContentView, so on that path the form is never
		// shown and the activity finishes at once.
		if (User.currentUser() != null)
		{
			startMain();
			return;
		}
		setContentView(PowerInflater.inflate(this, this, R.layout.activity_splash));
	}

	@PIMethod
	private void onClickLogin()
	{
		if (hasFields(true))
			submit(User.login(credentials()));
	}

	@PIMethod
	private void onClickRegister()
	{
		if (hasFields(true))
			submit(User.register(credentials()));
	}

	@PIMethod
	private void onClickRecover()
	{
		// Recovery needs only the e-mail, so hasFields(false) skips the password check.
		if (!hasFields(false))
			return;
		User.recover(email.getText().toString().trim()).done(new DoneCallback()
		{
			@Override
			public void onDone(Object result)
			{
				message.setText(R.string.alert_password_reset_sent);
			}
		}).fail(mShowFailure);
	}

	private boolean hasFields(boolean withPassword)
	{
		// The e-mail is trimmed before the check but the password is not: an e-mail of "  " fails,
		// while a password of "  " passes.
		if (StringUtils.stringNullOrEmpty(email.getText().toString().trim()) || (withPassword && StringUtils.stringNullOrEmpty(password.getText().toString())))
		{
			message.setText(R.string.alert_empty_field);
			return false;
		}
		return true;
	}

	private Map<String, Object> credentials()
	{
		Map<String, Object> params = new HashMap<>();
		// The e-mail is trimmed the same way as in hasFields; the password is sent exactly as
		// typed.
		params.put("email", email.getText().toString().trim());
		params.put("password", password.getText().toString());
		return params;
	}

	private void submit(Promise promise)
	{
		// The signing-in text stays until success leaves the screen or mShowFailure replaces it.
		message.setText(R.string.alert_signing_in);
		promise.done(new DoneCallback()
		{
			@Override
			public void onDone(Object result)
			{
				startMain();
			}
		}).fail(mShowFailure);
	}

	/**
	 * A Throwable shows its message, and any other failure shows String.valueOf, so a null failure
	 * reads "null".
	 */
	private final FailCallback mShowFailure = new FailCallback()
	{
		@Override
		public void onFail(Object failure)
		{
			// Api puts the server's message (UserResponseHelper) in the failure
			message.setText(failure instanceof Throwable ? ((Throwable) failure).getMessage() : String.valueOf(failure));
		}
	};

	private void startMain()
	{
		startActivity(MainActivity.putDrawerExtras(new Intent(this, MainActivity.class)));
		// Finishing removes the splash, so pressing back in MainActivity does not come back to the
		// form.
		finish();
	}
}
