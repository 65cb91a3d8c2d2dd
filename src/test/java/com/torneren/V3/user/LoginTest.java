/*
 * Robolectric tests of sign-up, sign-in, sign-out and token retirement, run through the login
 * screens against StandIn, which setUp connects the app to before each test. Screens are reached
 * by clicking the views a user would click. Each next activity's intent is read from a shadow and
 * built with Robolectric. Login state is checked through UserPrefs.isLoggedIn. page finds the
 * visible fragment of a given type, since the register form is looked up in the same LoginActivity
 * after edit_bottom_left is clicked.
 */
package com.torneren.V3.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torneren.V3.R;
import com.torneren.V3.cdd.CddLoginFragment;
import com.torneren.V3.more.MoreMainFragment;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.homepage.OwnHomePageActivity;
import com.torneren.V3.user.homepage.ShareListFragment;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.user.login.RegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Connects before every test.
        StandIn.connect(app);
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Both type and visibility must match, so a hidden fragment of the right type is
            // skipped.
            if (type.isInstance(f) && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    private static void submit(View page, String account, String password) {
        ((EditText) page.findViewById(R.id.edit_account)).setText(account);
        ((EditText) page.findViewById(R.id.edit_password)).setText(password);
        page.findViewById(R.id.edit_submit_button).performClick();
    }

    @Test
    public void registerLogOutAndLogInAgain() throws Exception {
        // The account is made through the register form and reused at the end to log in with the
        // same password.
        String account = StandIn.newAccount();
        final LoginActivity register = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // edit_bottom_left on the login page opens the register form.
        page(register, CddLoginFragment.class).findViewById(R.id.edit_bottom_left).performClick();
        StandIn.await(() -> true);
        submit(page(register, RegisterFragment.class), account, "secret1");
        StandIn.await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(UserPrefs.isLoggedIn(app));
        // The first broadcast the app sent is LOGIN_ACTION.
        assertEquals(LoginActivity.LOGIN_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // More's header opens the own homepage with its shares; its edit button opens the profile.
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreMainFragment more = new MoreMainFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();
        more.setUserVisibleHint(true);
        more.getView().findViewById(R.id.click_userCenter).performClick();
        final OwnHomePageActivity home = Robolectric.buildActivity(OwnHomePageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final View shares = page(home, ShareListFragment.class);
        // A new account has no shares, so the list shows its empty text.
        StandIn.await(() -> app.getString(R.string.user_share_list_empty).contentEquals(
                ((TextView) shares.findViewById(R.id.loading_error_tips)).getText()));
        home.findViewById(R.id.head_right_tv).performClick();
        final UserActivity user = Robolectric.buildActivity(UserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen fetches the user's cars first, behind a loading dialog.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        user.findViewById(R.id.click_logout).performClick();
        // Logging out finishes the screen and clears the session right away, with no wait.
        assertTrue(user.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(app));

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(page(login, CddLoginFragment.class), account, "secret1");
        StandIn.await(login::isFinishing);
        assertTrue(UserPrefs.isLoggedIn(app));
    }

    @Test
    public void twitterAccountLogsIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page(login, CddLoginFragment.class).findViewById(R.id.login_with_twitter).performClick();
        StandIn.await(login::isFinishing);
        assertTrue(UserPrefs.isLoggedIn(app));
        // After the Twitter login a nickname has been stored.
        assertFalse(UserPrefs.getNickname(app).isEmpty());
    }

    @Test
    public void facebookSignInOpensFacebooksLoginScreen() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page(login, CddLoginFragment.class).findViewById(R.id.login_with_facebook).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Only the started activity's class is checked; no Facebook exchange takes place.
        assertEquals("com.facebook.FacebookActivity", next.getComponent().getClassName());
    }

    @Test
    public void loginFormChecksInputAndKeepsNoSessionOnFailure() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, CddLoginFragment.class);
        View button = page.findViewById(R.id.edit_submit_button);
        // This profile has no password reset: no link to it.
        assertFalse(page.findViewById(R.id.edit_bottom_right).isShown());
        submit(page, "", "secret1");
        submit(page, "nobody@example.com", "");
        // Neither reached the server: the button was never disabled for a request.
        assertTrue(button.isClickable());
        submit(page, "nobody@example.com", "wrong");
        // A server request disables the button; the wait ends once it is enabled again, and the
        // failed login leaves no session and keeps the screen open.
        assertFalse(button.isClickable());
        StandIn.await(button::isClickable);
        assertFalse(UserPrefs.isLoggedIn(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aRetiredTokenLogsOutAndOpensLogin() throws Exception {
        // The same form serves the UI registration and the direct login below.
        Map<String, String> form = new HashMap<>();
        form.put("email", StandIn.newAccount());
        form.put("passwd", "secret1");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.edit_bottom_left).performClick();
        StandIn.await(() -> true);
        submit(page(login, RegisterFragment.class), form.get("email"), form.get("passwd"));
        StandIn.await(login::isFinishing);
        // The same account signs in elsewhere, which retires this device's token.
        assertEquals(0, PassportApi.login(form).getCode());
        // Cleared so that the next check sees only what the retired token started.
        shadowOf(app).clearNextStartedActivities();

        // With the token retired, getCars returns 402, after which the session is gone and
        // LoginActivity has been started from the application.
        assertEquals(402, PassportApi.getCars().getCode());
        StandIn.await(() -> true);
        assertFalse(UserPrefs.isLoggedIn(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
