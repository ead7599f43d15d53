/*
 * Shows the login screen and looks up a user account matching the typed login and password; on
 * success it opens MainFormsXActivity with that account's company and user ids, and cancel closes
 * the screen.
 */
package com.galleto.formsxpress.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.galleto.formsxpress.database.UserAccountManager;
import com.galleto.formsxpress.databasemodel.UserAccount;

/**
 * Activity for login
 */
public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";

    private EditText loginEditText;
    private EditText passwordEditText; 
    
    private Button cancelButton;
    private Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setupViews();
    }
    
    
    /**
     * A null result from findUserAccountByLogin means no match and shows a cancelable "Login
     * failed!" dialog; a SQLiteException is only logged, so the user sees no message in that case.
     */
    private void login() {
    	UserAccountManager userAccountManager = UserAccountManager.getInstance(this);
    	try {
    		UserAccount userdAccount = userAccountManager.findUserAccountByLogin(loginEditText.getText().toString(), 
    				                           passwordEditText.getText().toString());
    		if (userdAccount == null) {
    			AlertDialog alertDialog = new AlertDialog.Builder(this)
    			           .setMessage("Login failed!")
                           .setCancelable(true)
                           .create();
    			alertDialog.show();
    		} else {
    			// This activity is not finished after starting the main screen, so pressing back
    			// returns to the login form.
    			Intent intent = new Intent(this, MainFormsXActivity.class);
    			// The ids travel as extras under the keys companyId and userId, so the receiving
    			// activity has to read these exact keys.
    			intent.putExtra("companyId", userdAccount.getCompanyId());
    			intent.putExtra("userId", userdAccount.getUserAccountId());
    			startActivity(intent);    		    			
    		}
    	} catch (SQLiteException sex) {
    		Log.e(TAG, "can't open database", sex);
    	}
    }
    
    /**
     * Must run after setContentView, since every findViewById here looks up views in the login
     * layout.
     */
    private void setupViews() {
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });


        loginEditText = (EditText) findViewById(R.id.login_edit);
        passwordEditText = (EditText) findViewById(R.id.password_edit);


    }

}
