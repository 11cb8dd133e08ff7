/*
 * Sends the trimmed username and the password to AuthManager and waits for the result on the
 * default EventBus. onCreate skips the form when Prefs already holds an identity. Otherwise login
 * disables the button and shows a progress message. The LoginSucceededEvent handler then moves on
 * to HomeActivity, and the LoginFailedEvent handler re-enables the button and gives a reason. The
 * activity stays subscribed from onResume until onDestroy, so a result posted while it is only
 * paused is still delivered.
 */
package com.tordevio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The login screen: sends the username and password through AuthManager and opens the home
 * screen when the login succeeds. A stored identity goes straight on to home. An ARG_MESSAGE
 * extra (for example why the user was logged out) is shown above the form.
 */
public class LoginActivity extends InjectingActionBarActivity {
    public static final String ARG_MESSAGE = "ARG_MESSAGE";

    @Inject protected AuthManager mAuth;

    protected EditText mUsernameView;
    protected EditText mPasswordView;
    protected Button mLoginButton;
    protected TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so on this path none of the view fields are set; gotoHome
        // also finishes the activity.
        if (Prefs.hasIdentity(this)) {
            gotoHome();
            return;
        }

        setContentView(R.layout.activity_login);
        mUsernameView = (EditText) findViewById(R.id.login_username);
        mPasswordView = (EditText) findViewById(R.id.login_password);
        mMessageView = (TextView) findViewById(R.id.login_message);
        mLoginButton = (Button) findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        showMessage(getIntent().getStringExtra(ARG_MESSAGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered after the SessionEventListener, so the session is set before onEvent runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void login() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the username is trimmed; the password is sent exactly as typed.
        params.put("username", mUsernameView.getText().toString().trim());
        params.put("password", mPasswordView.getText().toString());

        // Stays disabled until a result event arrives, so a second login can't start while the
        // first is pending.
        mLoginButton.setEnabled(false);
        showMessage(getString(R.string.login_progress));
        mAuth.login(params);
    }

    public void onEvent(LoginSucceededEvent e) {
        gotoHome();
    }

    public void onEvent(LoginFailedEvent e) {
        mLoginButton.setEnabled(true);
        // isBadLogin chooses between the rejected-credentials message and the network message.
        showMessage(getString(e.isBadLogin() ? R.string.login_failed_bad_login : R.string.login_failed_network));
    }

    protected void showMessage(String message) {
        mMessageView.setText(message);
        // A null message hides the view, so an intent without ARG_MESSAGE shows no blank banner.
        mMessageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    protected void gotoHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
