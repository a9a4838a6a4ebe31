/*
 * Sign-up form that collects a name, an email, a password and a gender choice, then passes them to
 * SessionManager.signup with itself as the callback. When the reply arrives in callback,
 * HomeActivity is started if the reply's properties mark loginSuccessful.
 */
package com.selbedex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.selbedex.android.http.SessionManager;
import com.selbedex.android.util.CallbackWrapperStack;

import java.util.Properties;

public class SignupActivity extends SelbedexActivity implements CallbackWrapperStack.CallbackWrapper{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		
		Button sign_start_but = (Button)findViewById(R.id.signupStartBut);
		sign_start_but.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.d("SignupActivity", "Forgot Button clicked.");
				EditText etName = (EditText)findViewById(R.id.signup_name);
				EditText etEmail = (EditText)findViewById(R.id.signup_email);
				EditText etPwd = (EditText)findViewById(R.id.signup_pwd);
				// Field values are sent exactly as typed, with no checks here for empty input.
				String name = etName.getText().toString();
				String email = etEmail.getText().toString();
				String pwd = etPwd.getText().toString();
				Spinner s = (Spinner)findViewById(R.id.gender_spin);
				// The text of the spinner's selected item is sent as the gender value.
				String sel = s.getSelectedItem().toString();
				
				SessionManager.getInstance().signup(name, email, pwd, sel, SignupActivity.this);
			}
		});
		
		TextView alreadyRegBut = (TextView)findViewById(R.id.already_reg_but);
		alreadyRegBut.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The already-registered link only logs its click.
				Log.d("SignupActivity", "Already registered Button clicked.");
			}
		});
	}
	
	@Override
	public void callback(String url, String jsonStr, AjaxStatus status,
			Properties properties) {		
		Log.d("SignupActivity", "cookies " + status.getCookies() + ", status " + status + 
				", url" + url + ", jsonStr " + jsonStr + ", ep " + properties);
		
		// Navigation depends only on the loginSuccessful property, and this screen is not
		// finished, so it stays beneath HomeActivity.
		if((Boolean)properties.get("loginSuccessful")){
			startActivity(new Intent(SignupActivity.this, HomeActivity.class));
		}
	}
	
	@Override
	public void onError(String url, String resp, AjaxStatus status) {
		
	}
	
}
