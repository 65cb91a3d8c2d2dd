package com.torneren.V3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.util.LogUtil;

/**
 * receive the broadcast sent by us
 */
public class TornerenBCReceiver extends BroadcastReceiver {
	
	// The application id is the package name; it is known before any context exists, as when the
	// system creates this receiver.
	public static final String loginAction = BuildConfig.APPLICATION_ID + ".login";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.error("action login : " + loginAction);
		String action = intent.getAction();
		if (loginAction.equals(action)) {
			Intent in = new Intent(context, LoginActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(in);
		}
	}
}
