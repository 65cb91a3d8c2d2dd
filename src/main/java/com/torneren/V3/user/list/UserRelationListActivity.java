/*
 * Hosts one user-relation list below a head bar. The relationTypeExtra value picks the follows,
 * praise or fans fragment and its title, and the whole intent extras bundle becomes that
 * fragment's arguments, which is how userUinExtra reaches it. The head bar's left button finishes
 * the activity.
 */
package com.torneren.V3.user.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

public class UserRelationListActivity extends TornerenBaseActivity {

    public static final String userUinExtra = "UserRelationListActivity.user.uin";
    public static final String relationTypeExtra = "UserRelationListActivity.relation.type";

    /**
     * These are the accepted relationTypeExtra values; anything other than 101 or 102, including a
     * missing extra, shows the fans list.
     */
    public static final int fansRelationType = 100;
    public static final int attentionRelationType = 101;
    public static final int praiseRelationType = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_fragment);
        initHeadView();
    }

    private void initHeadView(){
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRelationListActivity.this.finish();
            }
        });
        loadFragment(headView);
    }

    private void loadFragment(TornerenHeadView headView){
        Intent intent = getIntent();
        int relationType = intent.getIntExtra(relationTypeExtra,fansRelationType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseUserListFragment fragment;
        if(relationType == attentionRelationType){
            headView.setCenterStr(R.string.user_attention_list);
            fragment = UserFollowsListFragment.newInstance(intent.getExtras());
        }else if(relationType == praiseRelationType){
            headView.setCenterStr(R.string.social_praise_list_title);
            // The praise fragment lives in another package but must extend BaseUserListFragment to
            // be assigned here.
            fragment = com.torneren.V3.social.detail.PraiseListFragment.newInstance(intent.getExtras());
        }else{
            headView.setCenterStr(R.string.user_fans_list);
            fragment = UserFansListFragment.newInstance(intent.getExtras());
        }
        // After recreation the container already holds the restored fragment, so the new one is
        // not added and two lists never stack; the title is still set from the current intent.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }
}
