/*
 * Base for the app's fragments that reports page start and end to the analytics agent as
 * visibility changes and keeps the latest visibility in userVisible. It also provides helpers to
 * launch activities, open the in-app web page and color refresh spinners. Subclasses supply the
 * page name and may override onIOCtrlMessage to receive device messages, which does nothing by
 * default.
 */
package com.torneren.V3;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.torneren.V3.webview.TornerenWebActivity;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected boolean userVisible = true;

    /**
     * 页面显示重写此函数
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stored before the analytics call so subclasses can check it; start and end calls pair up
        // only if getPageName returns the same name each time.
        userVisible = isVisibleToUser;
        String name = getPageName();

        if (isVisibleToUser) {
            MobclickAgent.onPageStart(name);
        } else {
            MobclickAgent.onPageEnd(name);
        }
    }

    protected abstract String getPageName();

    public void onIOCtrlMessage(IOCtrlReturnMsg msg) {

    }

    protected void startActivityWithFlags(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    /**
     * Unlike startActivityWithFlags, no FLAG_ACTIVITY_CLEAR_TOP is added; the result comes back
     * through onActivityResult with requestCode.
     */
    protected void startActivityForResultWithFlags(Class<?> cls, int requestCode) {
        Intent intent = new Intent(getContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 打开web页面
     *
     * @param nameId
     * @param url
     */
    protected void showWebPage(int nameId, String url) {
        String s = getString(nameId);
        openWebPage(s, url);
    }

    protected void openWebPage(String name, String url) {
        Intent intent = new Intent(getActivity(), TornerenWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The title and url travel under these two extra keys, which the web activity must read
        // with the same strings.
        intent.putExtra("TornerenWebActivity.web.title", name);
        intent.putExtra("TornerenWebActivity.web.url", url);
        startActivity(intent);
    }

    protected void setRefreshColors(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.torneren_blue, R.color.torneren_red, R.color.torneren_green);
    }

}
