/*
 * Screen for reporting a share: the user picks one of five reason categories from CheckItem rows,
 * and the right head button submits it with the share id from the intent. The category field is
 * also the selection state. clearCurrentCheck uses it to uncheck the previous row before the click
 * listener checks the new one. Submission runs SubmitTipOffTask in the background through
 * AsyncTaskUtils. On success, the form layout is replaced by a success layout and the right head
 * text is cleared.
 */
package com.torneren.V3.social;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.social.api.SocialApi;
import com.torneren.V3.social.widget.CheckItem;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.util.helper.MapFactory;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;

import java.util.Map;

public class SocialTipOffActivity extends TornerenBaseActivity implements View.OnClickListener {

    private static final String TAG = SocialTipOffActivity.class.getSimpleName();

    /**
     * 欺诈
     */
    public static final int CHEAT_TIP_OFF = 1;
    /**
     * 谣言
     */
    public static final int RUMOR_TIP_OFF = 2;
    /**
     * 黄色低俗
     */
    public static final int EROTICISM_TIP_OFF = 3;
    /**
     * 广告营销
     */
    public static final int MARKETING_TIP_OFF = 4;
    /**
     * 政治谣言
     */
    public static final int POLITICAL_RUMOR_TIP_OFF = 5;

    /**
     * 0 means no reason is chosen yet; otherwise it holds one of the five constants and decides
     * which row clearCurrentCheck unchecks.
     */
    private int category = 0;
    /**
     * -1 marks a missing id, and submission is refused while it stays -1.
     */
    private int tipOffId = -1;
    private TornerenHeadView headView;
    private CheckItem cheatItem;
    private CheckItem rumorItem;
    private CheckItem eroticismItem;
    private CheckItem marketingItem;
    private CheckItem politicalRumorItem;

    private SubmitTipOffTask submitTask;

    /**
     * Unchecks the previous choice first, so tapping rumor after cheat leaves only rumor checked
     * with category 2. Tapping the checked row unchecks it and checks it again, so it stays
     * selected.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearCurrentCheck();
            switch (v.getId()) {
                case R.id.ci_cheat_tipOff:
                    category = CHEAT_TIP_OFF;
                    cheatItem.setCheck(true);
                    break;
                case R.id.ci_rumor_tipOff:
                    category = RUMOR_TIP_OFF;
                    rumorItem.setCheck(true);
                    break;
                case R.id.ci_eroticism_tipOff:
                    category = EROTICISM_TIP_OFF;
                    eroticismItem.setCheck(true);
                    break;
                case R.id.ci_marketing_tipOff:
                    category = MARKETING_TIP_OFF;
                    marketingItem.setCheck(true);
                    break;
                case R.id.ci_politicalRumor_tipOff:
                    category = POLITICAL_RUMOR_TIP_OFF;
                    politicalRumorItem.setCheck(true);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_social_tip_off);
        // The intent must carry extras, and the id falls back to -1 when absent.
        tipOffId = getIntent().getExtras().getInt("id", -1);
        initCheckItems();
        initHeadView();
        bindClickListeners();
    }

    private void initCheckItems() {
        cheatItem = (CheckItem) findViewById(R.id.ci_cheat_tipOff);
        rumorItem = (CheckItem) findViewById(R.id.ci_rumor_tipOff);
        eroticismItem = (CheckItem) findViewById(R.id.ci_eroticism_tipOff);
        marketingItem = (CheckItem) findViewById(R.id.ci_marketing_tipOff);
        politicalRumorItem = (CheckItem) findViewById(R.id.ci_politicalRumor_tipOff);

    }

    private void initHeadView() {
        headView = ViewUtil.findView(this, R.id.head_view);
        // Both head buttons go to this activity's onClick, while the reason rows use
        // clickListener.
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

    }

    // 取消当前已选中的举报原因
    private void clearCurrentCheck() {
        switch (category) {
            case CHEAT_TIP_OFF:
                cheatItem.setCheck(false);
                break;
            case RUMOR_TIP_OFF:
                rumorItem.setCheck(false);
                break;
            case EROTICISM_TIP_OFF:
                eroticismItem.setCheck(false);
                break;
            case MARKETING_TIP_OFF:
                marketingItem.setCheck(false);
                break;
            case POLITICAL_RUMOR_TIP_OFF:
                politicalRumorItem.setCheck(false);
                break;
            default:
                break;
        }

    }

    private void bindClickListeners() {
        cheatItem.setOnClickListener(clickListener);
        rumorItem.setOnClickListener(clickListener);
        eroticismItem.setOnClickListener(clickListener);
        marketingItem.setOnClickListener(clickListener);
        politicalRumorItem.setOnClickListener(clickListener);
    }

    private void submit() {
        // Cancels any earlier task before starting a new one, so repeated taps leave only the
        // latest request active.
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        submitTask = new SubmitTipOffTask();
        AsyncTaskUtils.execute(submitTask);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_right_tv:
                // A missing reason is reported before a missing id, and either one stops the
                // submission.
                if (category == 0) {
                    TopToast.showMessageRes(R.string.tip_off_chooseReason, false);
                    return;
                }

                if (tipOffId == -1) {
                    TopToast.showMessageRes(R.string.social_tip_invalidSocialId, false);
                    return;
                }
                prepareSubmit();

                submit();
                break;
            default:
                break;
        }
    }

    private void prepareSubmit() {

    }

    private void onSubmitFinished() {

    }

    private class SubmitTipOffTask extends AsyncTask<Void, Void, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return requestTipOff(params);
        }

        @Override
        protected void onPostExecute(HttpResult httpResult) {
            handleResult(httpResult);
        }

        /**
         * Runs on the background thread and reads category and tipOffId as they are when it
         * executes.
         */
        protected HttpResult requestTipOff(Void[] params) {
            Map<String, String> args = MapFactory.newHashMap();
            // category is sent as its number, for example "3" for the third constant, with a fixed
            // bid of "1" and tid set to the share id.
            args.put("category", String.valueOf(category));
            args.put("bid", "1");
            args.put("tid", String.valueOf(tipOffId));
            return SocialApi.exposeShare(args);
        }

        protected void handleResult(HttpResult httpResult) {
            super.onPostExecute(httpResult);

            onSubmitFinished();
            // A null result is shown as a network disconnect toast.
            if (null == httpResult) {
                TopToast.showMessageRes(R.string.toast_net_work_disconnect, false);
                return;
            }

            if (httpResult.getCode() == 0) {
                // On code 0 the form hides, the success layout shows, and clearing the right text
                // leaves nothing to tap for another submit.
                findViewById(R.id.layout_tipOff).setVisibility(View.GONE);
                findViewById(R.id.layout_success_tipOff).setVisibility(View.VISIBLE);
                headView.setRightStr("");
            } else {
                String msg = httpResult.getMsg();
                // The server message is used, or a default when it is empty, followed by a space
                // and the code formatted into a resource string.
                msg = StringUtils.isEmpty(msg) ? getString(R.string.social_tip_requestFail) : msg;
                String format = String.format(getString(R.string.social_tip_requestFailCode), httpResult.getCode());
                String message = msg + " " + format;
                TopToast.showMessage(message, false);

            }

        }


    }
}
