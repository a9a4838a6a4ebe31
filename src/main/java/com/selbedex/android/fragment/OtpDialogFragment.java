/*
 * Dialog that collects a six-digit one-time code sent to an email address or phone number and
 * hands it to a Callback. setType has to be called before the view is created, since onViewCreated
 * runs init and allClicks, which read type; setCallback and setLogin must happen before a button
 * is tapped. For phone codes, init binds an SMS listener that copies the first six-digit run of a
 * message into the input. A TextWatcher enables PROCEED and hides the resend link only while the
 * text is exactly six digits.
 */
package com.selbedex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.loginV2.SmsListener;
import com.selbedex.android.loginV2.SmsReceiver;
import com.selbedex.android.orders.FragmentProgress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpDialogFragment extends SelbedexDialogFragment{
	/**
	 * Dereferenced by the proceed and resend clicks, so it must be set before either is tapped.
	 */
	private Callback callback=null;
	private String type=null;
	private String OTP_REGEX = "^\\d{6}$";
	/**
	 * Anchored, so the whole text must be six digits: "123456" passes; "12345", "1234567" and "
	 * 123456" fail.
	 */
	private String REGEX = "^\\d{6}$";
	private String login=null;
	
	public void setLogin(String login){
		this.login=login;
	}
	
	public void setType(String type){
		this.type=type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.otp_dialog_fragment, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.init();
		this.allClicks();
	}
	
	/**
	 * Labels change only for "email" or "phone"; any other type keeps the layout's text.
	 */
	public void init(){
		if(getView()!=null){
			if("email".equals(type)){
				((TextView)getView().findViewById(R.id.text_change_mobile)).setText("Edit email address");
				((TextView)getView().findViewById(R.id.account_text)).setText("We have sent an otp to your Email Address. Kindly enter the otp to proceed");
			}
			else if("phone".equals(type)){
				((TextView)getView().findViewById(R.id.text_change_mobile)).setText("edit mobile number");
				((TextView)getView().findViewById(R.id.account_text)).setText("We have sent an otp to your Mobile Number. Kindly enter the otp to proceed");
			}
		}
		
		if("phone".equals(type)){
			SmsReceiver.bindListener(new SmsListener() {
	              @Override
	              public void messageReceived(String messageText) {
	            	// Messages arriving after the activity is finishing are ignored.
	            	if(getActivity()!=null && !getActivity().isFinishing()){  
		            	// Unanchored, so the first six digits anywhere match: "Code 482913
		            	// expires" gives "482913", and a longer run such as "12345678" gives
		            	// "123456". Setting the text fires the TextWatcher below.
		            	Pattern pattern = Pattern.compile("\\d{6}");
		                String otp = null;
		                Matcher matcher=null;
		            	if(pattern !=null){
		            		matcher = pattern.matcher(messageText);
		            		if(matcher.find()){
		            			otp = matcher.group(0);
		            			if(getView()!=null){
		            				((EditText)getView().findViewById(R.id.et_otp)).setText(otp);
		            			}
		            		}
		            	}   
	            	}
	              }
	            });
		}
		
		((EditText)getView().findViewById(R.id.et_otp)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(editable.toString().matches(REGEX)){
					getView().findViewById(R.id.text_resend_otp).setVisibility(View.INVISIBLE);
					submitButtonToggle(true, "PROCEED");
				}
				else{
					getView().findViewById(R.id.text_resend_otp).setVisibility(View.VISIBLE);
					submitButtonToggle(false, "PROCEED");
				}
			}
		});
	}
	
	/**
	 * With no view or a null type no listeners are set, so all three controls do nothing.
	 */
	public void allClicks(){
		if(getView()!=null && type!=null){
			getView().findViewById(R.id.text_button_proceed).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String otp=((EditText) getView().findViewById(R.id.et_otp)).getText().toString();
					com.selbedex.android.orders.FragmentProgress.initiate().dismiss();
					if(otp.matches(REGEX)){
						// login may still be null if setLogin was never called.
						callback.submitOtp(login,type, otp);
					}else{
						Toast.makeText(getActivity(), "Please enter a valid otp.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			getView().findViewById(R.id.text_resend_otp).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					callback.resendOtp(login,type);
				}
			});
			
			
			getView().findViewById(R.id.text_change_mobile).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only closes the dialog; changing the address or number is up to the caller.
					dismiss();
				}
			});
		}
	}
	
	
	/**
	 * Keeps enabled state and background drawable in step.
	 */
	private void submitButtonToggle(boolean flag,String buttonTitle){
		if(getView()!=null){
			getView().findViewById(R.id.text_button_proceed).setEnabled(flag);
			((TextView) getView().findViewById(R.id.text_button_proceed)).setText(buttonTitle);
			if(flag){getView().findViewById(R.id.text_button_proceed).setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.enabled_button_for_login));}
			else{getView().findViewById(R.id.text_button_proceed).setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.grey_button_for_login));}
		}
    }
	
	
    /**
     * Implemented by the host to verify or resend a code; type is "email" or "phone" as set on the
     * dialog.
     */
    public static interface Callback{
    	public void submitOtp(String login,String type,String otp);
    	
    	public void resendOtp(String login,String type);
    }
    
    public void setCallback(Callback callback){
    	this.callback=callback;
    }

}
