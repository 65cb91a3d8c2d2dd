package com.torneren.V3.cdd;

import android.view.View;

import com.torneren.V3.R;
import com.torneren.V3.user.login.LoginFragment;
import com.torneren.V3.user.widget.LoginEditView;

/**
 * The CDD profile's login page: the common login page without the forgot-password link, as this
 * profile has no reset page.
 */
public class CddLoginFragment extends LoginFragment {

    public static CddLoginFragment newInstance() {
        return new CddLoginFragment();
    }

    @Override
    protected void setupEditView(LoginEditView loginEditView) {
        super.setupEditView(loginEditView);
        loginEditView.findViewById(R.id.edit_bottom_right).setVisibility(View.GONE);
    }
}
