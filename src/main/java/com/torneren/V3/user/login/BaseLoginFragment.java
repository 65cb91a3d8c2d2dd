/*
 * Provides the common skeleton of the login screens. It inflates the shared layout and platform
 * stub, routes the edit view's and head bar's clicks to onClick, and turns a submit into
 * validation followed by the subclass's doLogin. The host activity must implement LoginStep; step
 * changes and login success are passed to it, and are silently dropped once the fragment is
 * detached. A single non-cancelable progress dialog is created on first use and reused.
 */
package com.torneren.V3.user.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.torneren.V3.BaseFragment;
import com.torneren.V3.R;
import com.torneren.V3.user.widget.LoginEditView;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;

public abstract class BaseLoginFragment extends BaseFragment implements View.OnClickListener {

    protected LoginStep listener;
    protected LoginEditView loginEditView;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_main,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stub is inflated first, so a subclass override that calls super before looking up
        // views finds the inflated platform layout.
        setupPlatformLayout(view);
        loginEditView = ViewUtil.findView(view, R.id.login_edit_view);
        setupEditView(loginEditView);
        TornerenHeadView headView = ViewUtil.findView(view,R.id.head_view);
        setupHeadView(headView);
    }

    protected void setupPlatformLayout(View contentView){
        ViewStub stub = ViewUtil.findView(contentView,R.id.login_platform_layout);
        stub.inflate();
    }

    protected void setupEditView(LoginEditView loginEditView){
        loginEditView.setViewsOnClickListener(this);
    }

    protected void setupHeadView(TornerenHeadView headView){
        headView.setLeftClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof LoginStep) {
            listener = (LoginStep) context;
        } else{
            // Attaching to a host without LoginStep fails at once with a RuntimeException rather
            // than later at a step change.
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a page clears what was typed, so switching back to it starts empty.
        if(hidden && loginEditView != null){
            loginEditView.resetInputs();
        }
    }

    protected void notifyLoginEvent(int step){
        if(listener != null) {
            listener.setStep(step);
        }
    }

    protected void notifyLoginSuccess(){
        if(listener != null){
            listener.onLoginSuccess();
        }
    }

    @Override
    public void onClick(View view) {
        // Only submit and the head bar's left button are handled here; any other id falls through
        // for subclasses.
        switch (view.getId()){
            case R.id.edit_submit_button:
                submitLogin();
                break;
            case R.id.head_left_button:
                onBackRequested();
                break;
        }
    }

    protected boolean validateAccount(){
        if(TextUtils.isEmpty(loginEditView.getAccountText())) {
            TopToast.showMessageRes(R.string.user_hint_inputPhoneNumber,false);
            return false;
        }
        return true;
    }

    protected boolean validatePassword(){
        if(TextUtils.isEmpty(loginEditView.getPasswordText())) {
            TopToast.showMessageRes(R.string.user_hint_inputPassword,false);
            return false;
        }
        return true;
    }

    protected void setSubmitEnabled(boolean enable){
        if(loginEditView != null){
            loginEditView.setSubmitClickable(enable);
        }
    }

    protected void showProgress(){
        // No dialog is shown when the activity is missing or finishing, and a second call while
        // the dialog is showing does nothing.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        if(progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading));
        }
        progressDialog.show();
    }

    protected void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void submitLogin(){
        // The account is checked first, so with both fields empty only the account toast appears.
        // Submit stays disabled after doLogin, and the subclass must re-enable it on failure, as
        // LoginFragment does in handleLoginResult.
        if(validateAccount() && validatePassword()) {
            setSubmitEnabled(false);
            doLogin(loginEditView.getAccountText(),loginEditView.getPasswordText());
        }
    }

    /**
     * These are the subclass hooks: the back action from the head bar, and the actual login with
     * inputs that are already validated and non-empty.
     */
    protected abstract void onBackRequested();
    protected abstract void doLogin(String account, String password);

    @Override
    protected String getPageName() {
        return null;
    }
}
