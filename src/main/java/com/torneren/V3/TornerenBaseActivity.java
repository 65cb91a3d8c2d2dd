/*
 * Base for the app's activities: every screen keeps the display on, wraps its context through
 * V3ContextWrapper, reports its lifecycle to analytics and watches the home key. A home press
 * marks a reconnect as pending and sends connection state 0. The next onResume sends state 1 and
 * onPostResume clears the mark, so subclasses can still read isReconnectPending in their own
 * onResume. Device messages broadcast as ACTION_TURN_MSG reach onTurnMessage, and messages sent to
 * handler go to onHandlerMessage; subclasses override both hooks.
 */
package com.torneren.V3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.torneren.V3.webview.TornerenWebActivity;
import com.torneren.V3.widget.TopToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.domain.HomeListener;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity基础类，退回桌面、通知重连等处理类
 */
public class TornerenBaseActivity extends AppCompatActivity {

	/**
	 * Action and extra shared with AbsMainActivity.broadcastMessage; the extra holds a
	 * Serializable IOCtrlReturnMsg.
	 */
	public static final String ACTION_TURN_MSG = "V3MainActivity.action.turnmsg";
	public static final String EXTRA_IOCTRL_MSG = "V3MainActivity.IOCtrlReturnMsg";

	/**
	 * Set by a home press or by exitApp, read in onResume and cleared in onPostResume.
	 */
	private boolean reconnectPending = false;
	private HomeListener homeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindowFlags();
		// Registered here and unregistered only in onDestroy, so turn messages still arrive while
		// the activity is paused or stopped.
		registerTurnReceiver();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		V3ContextWrapper.applyLocale(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (reconnectPending) {
			CCGlobal.sendConnectState(1);
		}
		// The HomeListener is created on the first resume and only restarted on later ones;
		// onPause stops it, so a paused activity does not react.
		if (homeListener == null) {
			startHomeWatch();
		} else {
			homeListener.startWatch();
		}
	}

	/**
	 * The pending reconnect is cleared once the subclasses' onResume has run, so they can still
	 * read it there.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		reconnectPending = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (homeListener != null) {
			homeListener.stopWatch();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (turnMsgReceiver != null) {
				unregisterReceiver(turnMsgReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	protected boolean isReconnectPending() {
		return reconnectPending;
	}

	protected void setReconnectPending(boolean reconnectPending) {
		this.reconnectPending = reconnectPending;
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity's base context passes through V3ContextWrapper; onRestart reapplies the
        // locale afterwards.
        super.attachBaseContext(V3ContextWrapper.wrapContext(newBase));
    }

    private void setupWindowFlags() {
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void startHomeWatch() {
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                TopToast.dismiss();
                handleHomePressed();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeListener.startWatch();
    }

    protected void handleHomePressed(){
        // Frees the image memory cache as the app goes to the background.
        ImageLoader.getInstance().clearMemoryCache();
        reconnectPending = true;
        CCGlobal.sendConnectState(0);
    }

    protected void startActivityClearTop(Class<?> clazz) {
        Intent in = new Intent(this, clazz);
        // CLEAR_TOP reuses an instance already in the back stack and closes the activities above
        // it.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(in);
    }

    protected void startActivityForResultNoUserAction(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    protected void openWebPageByRes(int titleRes, String url) {
    	String title = getString(titleRes);
    	openWebPage(title, url);
    }
    
    protected void openWebPage(String title, String url) {
    	Intent i = new Intent(this, TornerenWebActivity.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	i.putExtra("TornerenWebActivity.web.title", title);
    	i.putExtra("TornerenWebActivity.web.url", url);
    	startActivity(i);
    }
    
    private BroadcastReceiver turnMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_TURN_MSG.equals(intent.getAction())) {
				// Relies on the extra written by broadcastMessage; a missing extra passes null to
				// onTurnMessage.
				IOCtrlReturnMsg msg = (IOCtrlReturnMsg) intent
						.getSerializableExtra(EXTRA_IOCTRL_MSG);
				onTurnMessage(msg);
			}
		}
	};
	
	private void registerTurnReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TURN_MSG);
		registerReceiver(turnMsgReceiver, filter);
	}

	protected void onTurnMessage(IOCtrlReturnMsg msg) {

	}
	
	protected void setRefreshColors(SwipeRefreshLayout refreshLayout) {
		refreshLayout.setColorSchemeResources(R.color.torneren_blue, R.color.torneren_red, R.color.torneren_green);
	}
	
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread. Each message is passed to onHandlerMessage, which does nothing
	 * unless a subclass overrides it.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandlerMessage(msg);
		}
	};
	
	protected void onHandlerMessage(Message msg) {
		
	}

}
