/*
 * Runs the login flow: the fragments from LoginProviders are placed in a FragmentSwitcher,
 * LoginStep steps from them switch pages or close the activity, and back first returns to the
 * login page. A successful login broadcasts LOGIN_ACTION, sets RESULT_OK and finishes, so callers
 * of startLogin get the result in onActivityResult with request code 0.
 */
package com.torneren.V3.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.BaseFragment;
import com.torneren.V3.FragmentSwitcher;
import com.torneren.V3.R;

import java.util.List;

public class LoginActivity extends TornerenBaseActivity implements LoginStep {

    public static final String LOGIN_ACTION = "action.torneren.user.login.value";

    /**
     * Index of the page shown first; it equals pageLogin.
     */
    public static final int pageDefault = 0;

    public static final int pageLogin = 0;
    public static final int pageRegister = 1;
    public static final int pageForgotPassword = 2;

    private FragmentSwitcher fragmentSwitcher;
    private LoginFragment currentLoginFragment; //receives forwarded third-party login results

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        initFragments();
    }

    private void initFragments(){
        List<BaseFragment> fragments = LoginProviders.getProviders();
        // The first provider is the login page of every product; it receives forwarded results.
        if(fragments.get(0) instanceof LoginFragment){
            currentLoginFragment = (LoginFragment) fragments.get(0);
        }
        fragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), fragments, R.id.fragments_container, pageDefault);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 140 is passed on to the login fragment; every other result ends here.
        if(requestCode == 140){
            if(currentLoginFragment != null){
                currentLoginFragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void setStep(int step) {
        // Unknown steps are ignored. pageRegisterStart equals pageRegister, so STEP_REGISTER and
        // STEP_REGISTER_START show the same page.
        switch (step){
            case STEP_LOGIN:
                showPage(pageLogin);
                break;
            case STEP_REGISTER:
                showPage(pageRegister);
                break;
            case STEP_FORGOT_PASSWORD:
                showPage(pageForgotPassword);
                break;
            case STEP_CLOSE:
                finish();
                break;
            case STEP_REGISTER_START:
                showPage(pageRegisterStart);
                break;
        }
    }

    @Override
    public void onLoginSuccess() {
        // The broadcast goes out before finish, so registered receivers hear of the login even if
        // the caller never checks the result.
        sendBroadcast(new Intent(LOGIN_ACTION));
        setResult(RESULT_OK);
        finish();
    }

    public void showPage(int index){
        if(fragmentSwitcher != null) {
            fragmentSwitcher.switchTo(index);
        }
    }

    @Override
    public void onBackPressed() {
        // From any page above index 0, e.g. forgot-password at 2, back shows the login page
        // instead of leaving.
        if(!isAtFirstPage()){
            showPage(pageLogin);
        }else{
            super.onBackPressed();
        }
    }

    private boolean isAtFirstPage(){
        // A missing switcher counts as the first page, so back then falls through to the default
        // behavior.
        return fragmentSwitcher == null || fragmentSwitcher.getCurrentIndex() <= pageLogin;
    }

    public static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activity.startActivityForResult(intent, 0);
    }

    public static void startLogin(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The fragment variant delivers the result to the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, 0);
    }
    
    public static final int pageRegisterStart = 1;
}
