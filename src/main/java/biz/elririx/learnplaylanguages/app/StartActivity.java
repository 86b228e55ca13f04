/*
 * Welcome screen: a list to pick the language to learn, and three buttons for logging in, signing
 * up or going on without an account. Log-in and sign-up first check the typed fields with
 * getCredentials, then call Parse in the background, and only a callback without an exception goes
 * on. Every way out goes through leave, which sets both Settings flags and returns to
 * MainActivity.
 */
package biz.elririx.learnplaylanguages.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import biz.elririx.learnplaylanguages.R;
import biz.elririx.learnplaylanguages.singleton.Settings;
import biz.elririx.learnplaylanguages.ui.LanguageAdapter;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * The welcome screen: choose the language to learn, then sign in, sign up or go on without an
 * account. Leaving it marks the start as done and returns to MainActivity.
 */
public class StartActivity extends BaseActivity {

    /**
     * Set once in onCreate and read later by the click listeners.
     */
    private ListView languageList;
    private EditText emailText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setLocalizedTitle("LaunchScreen_Welcome");

        ((TextView) findViewById(R.id.text)).setText(getLocalizedString("LaunchScreen_Message"));
        emailText = (EditText) findViewById(R.id.edit_email);
        emailText.setHint(getLocalizedString("Login_Email"));
        passwordText = (EditText) findViewById(R.id.edit_password);
        passwordText.setHint(getLocalizedString("Password"));

        languageList = (ListView) findViewById(R.id.list);
        languageList.setAdapter(LanguageAdapter.create(this));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the list header.
                if (position > 0) {
                    // After setForeignLang has stored the pick, a new adapter is built from the
                    // current state, so the list is drawn again.
                    App.get().setForeignLang(((LanguageAdapter) parent.getAdapter()).getItem(position));
                    languageList.setAdapter(LanguageAdapter.create(StartActivity.this));
                }
            }
        });

        setUpButton(R.id.button_login, "Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        setUpButton(R.id.button_signup, "Login_Signup", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        setUpButton(R.id.button_skip, "Login_Try", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
    }

    /**
     * Works for any view that extends TextView, Button included; key is a localized string key,
     * not the text itself.
     */
    private void setUpButton(int id, String key, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(getLocalizedString(key));
        button.setOnClickListener(listener);
    }

    /**
     * The e-mail and password as typed, or null after telling the user what is missing.
     */
    private String[] getCredentials() {
        // Only the e-mail is trimmed; the password is used exactly as typed, spaces included.
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // Checks run in order and only the first failure is shown: with both fields empty, only
        // Login_Enter_Email appears.
        if (email.isEmpty()) {
            showMessage("Login_Enter_Email");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage("Login_Enter_Correct_Email");
        } else if (password.isEmpty()) {
            showMessage("Login_Enter_Password");
        } else {
            // Index 0 is the e-mail and index 1 the password; logIn and signUp both rely on this
            // order.
            return new String[]{email, password};
        }
        return null;
    }

    private void logIn() {
        String[] credentials = getCredentials();
        if (credentials != null) {
            ParseUser.logInInBackground(credentials[0], credentials[1], new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        leave();
                    } else {
                        // OBJECT_NOT_FOUND gets its own localized message; any other error passes
                        // the server's message to showMessage, where an unknown key comes back
                        // unchanged and so is shown as it is.
                        showMessage(e.getCode() == ParseException.OBJECT_NOT_FOUND ? "Login_No_User" : e.getMessage());
                    }
                }
            });
        }
    }

    private void signUp() {
        String[] credentials = getCredentials();
        if (credentials != null) {
            ParseUser user = new ParseUser();
            // The e-mail serves as both username and e-mail, which is why logIn can pass the
            // e-mail as the username.
            user.setUsername(credentials[0]);
            user.setEmail(credentials[0]);
            user.setPassword(credentials[1]);
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        leave();
                    } else {
                        // Since username and e-mail hold the same value, either conflict means the
                        // same thing to the user and gets one message.
                        showMessage(e.getCode() == ParseException.USERNAME_TAKEN || e.getCode() == ParseException.EMAIL_TAKEN
                                ? "Login_Email_Taken" : e.getMessage());
                    }
                }
            });
        }
    }

    private void leave() {
        // Both flags are set on every path, skipping included, so "login" being true does not mean
        // an account exists.
        Settings.getInstance().setBool("start", true);
        Settings.getInstance().setBool("login", true);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // activities above it; finish then closes this screen in any case.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /**
     * key is looked up in the UI language before it is shown.
     */
    private void showMessage(String key) {
        Toast.makeText(this, getLocalizedString(key), Toast.LENGTH_LONG).show();
    }
}
