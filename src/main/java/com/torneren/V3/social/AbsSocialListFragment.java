/*
 * Shared base for social feed lists: it fetches a page of Social items through SocialApi, parses
 * the JSON data, and flags the list for refresh when a broadcast or an activity result arrives.
 * The receiver is registered in onActivityCreated and unregistered in onDestroy. It only sets
 * needRefresh and zeroes loadStartTime, so subclasses decide when to reload from that flag.
 * Subclasses supply the request path through loadMore and use the SocialDao created in onCreate
 * for caching.
 */
package com.torneren.V3.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torneren.V3.model.HttpResult;
import com.torneren.V3.provider.dao.SocialDao;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.model.Social;
import com.torneren.V3.util.helper.ListFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public abstract class AbsSocialListFragment extends SocialListFragment {

    public static final String REFRESH_ACTION = "AbsSocialListFragment.refresh.social.list";

    /**
     * Created in onCreate, so it is null until then; subclasses use it to load, save and clear
     * cached items.
     */
    protected SocialDao socialDao;

    /**
     * Set by the receiver or by a successful activity result, and read and cleared by subclasses
     * when the page becomes visible.
     */
    protected boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialDao = new SocialDao(getContext());
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ACTION);
        filter.addAction("action.torneren.user.login.value");
        getContext().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A failed registration is only logged, so the fragment still opens, but it gets no
        // refresh broadcasts.
        try {
            registerRefreshReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Android throws IllegalArgumentException when unregistering a receiver that was never
        // registered, which happens if registration failed above, so the call is wrapped.
        try {
            getContext().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REFRESH_ACTION.equals(action) || "action.torneren.user.login.value".equals(action)) {
                needRefresh = true;
                // loadStartTime is sent with every request, so zeroing it makes the next fetch use
                // the start value 0 instead of the last paging position.
                loadStartTime = 0;
            }
        }
    };

    @Override
    protected List<Social> fetchData(boolean showNotFresh) {
        String moreUrl = loadMore();
        HttpResult result = SocialApi.requestShareList(moreUrl, loadStartTime, showNotFresh);
        if (result != null && result.getCode() == 0) {
            String json = result.getData();
            if (!StringUtils.isEmpty(json)) {
                try {
                    return JSON.parseArray(json, Social.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return ListFactory.newArrayList();
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK marks the list for refresh; other results change
        // nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            needRefresh = true;
            loadStartTime = 0;
        }
    }

    @Override
    protected boolean isPageFull(int fetchSize) {
        // A fetch of 10 or more items counts as a full page, so 10 is full and 9 is not.
        return fetchSize >= 10;
    }

    /**
     * Subclasses return the request path passed to SocialApi.requestShareList on every fetch.
     */
    protected abstract String loadMore();


}
