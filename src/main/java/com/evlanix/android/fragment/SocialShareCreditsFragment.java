/*
 * Share dialog with two modes chosen by fromBlog: app referral or sharing a blog link.
 * onViewCreated sets the header text from AppConfig with string-resource fallbacks, and shows or
 * hides the referral message and contacts button by config flags. onClick builds one ACTION_SEND
 * intent whose subject and text depend on the mode, aims it at a messaging package for the share
 * buttons, and dismisses the dialog in every branch. The constructor also reads shareable_id from
 * AppConfig and registers a callback that re-reads it.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.a_2;
import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;

import java.util.Properties;

@SuppressLint("ValidFragment")
public class SocialShareCreditsFragment extends SelbedexDialogFragment implements View.OnClickListener {

	/**
	 * Used in blog mode as the fallback share text when no "blog_share_description" is configured.
	 */
	private String blogLink = null;
	private boolean fromBlog;
	
	/**
	 * Filled from AppConfig in the constructor and overwritten by that call's callback.
	 */
	public Object shareable_id;
	
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
		// Replaces the root's layout params with full width and 16dp side margins.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(DisplayUtils.dpToPixel(16, getContext()), 0, DisplayUtils.dpToPixel(16, getContext()), 0);
        rootView.setLayoutParams(param);
        a_2 aq = new a_2(getView());
        if(!fromBlog){
            (aq.b(R.id.text_social_share_coupons_message)).a((CharSequence) AppConfig.getInstance().get("social_share_coupons_message", getResources().getString(R.string.social_share_coupons_mssg)));
            (aq.b(R.id.refernEarnInst_message)).a(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));

            // The default "true" hides the contacts button when the key is absent; it shows only
            // when the config holds a value other than "true".
            if(AppConfig.getInstance().get("hide_app_invite_button", "true").equals("true")){
                aq.b(R.id.layout_gContacts_button).d();
            }
            // The default "false" keeps the referral message visible unless the config sets
            // exactly "true".
            if(AppConfig.getInstance().get("hide_referandearn_message", "false").equals("true")){
                aq.b(R.id.refernEarnInst_message).d();
            }
        }
        else{
            (aq.b(R.id.text_social_share_coupons_message)).a((CharSequence) AppConfig.getInstance().get("share_blog_header_message", getResources().getString(R.string.share_blog_header_mssg)));
            (aq.b(R.id.refernEarnInst_message)).d();
            (aq.b(R.id.layout_gContacts_button)).d();
        }
    }

    public SocialShareCreditsFragment() {
	}

    public SocialShareCreditsFragment(Activity profileFragment, boolean fromBlog, String blogLink) {
	        // Passes no details page and no click listener to the parent class, only the
	        // social_share_credits layout.
	        super((ProductDetailsFragment) null, R.layout.social_share_credits, null);
	        this.fromBlog = fromBlog;
	        this.blogLink = blogLink;
	        // getObject gives the current value now, and the callback later re-reads it through
	        // the one-argument getObject, overwriting the field.
	        this.shareable_id = AppConfig.getInstance().getObject("shareable_id",new CallbackWrapperStack.CallbackWrapper() {
	        	@Override
	        	public void callback(String url, String jsonString, c_2 status, Properties pp) {
	        		shareable_id = AppConfig.getInstance().getObject("shareable_id");
	        	}
	        	@Override
	        	public void onError(String url, String jsonString, c_2 status) {
	        		
	        	}
	        });
	}

	@Override
	public void onStart() {
		super.onStart();
		new a_2(getView());
	}

	@Override
	public void onClick(View v) {
		final String packageName = "com.facebook.orca";
		String shareUrl = AppConfig.getInstance().get("app_social_share_url", "www.shopapp.example/v/");
		String sub = "ShopApp";
        Intent shareIntent = new Intent();        
        shareIntent.setAction(Intent.ACTION_SEND);
        // Referral mode sends a fixed message; blog mode takes subject and text from config,
        // falling back to the blog link for the text.
        if(!fromBlog){
        	shareUrl = "Hi , Download ShopApp, India's fastest growing shopping app"+" \n "+  "https://play.google.com/store/apps/details?id=com.shopapp.android";
        }
        else{
            sub = AppConfig.getInstance().get("blog_share_title", "Loved reading about it.");
            shareUrl = AppConfig.getInstance().get("blog_share_description", blogLink);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // Both share buttons restrict the intent to one package and wrap it in a chooser before
        // closing the dialog; the contacts button and any other view only close it.
        switch (v.getId()) {
        case R.id.facebook_share_button:
			shareIntent.setPackage(packageName);
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, "Share via facebookMessenger:"));
			getDialog().dismiss();
			dismiss();
        	break;
		case R.id.whatsapp_share_button:
			shareIntent.setPackage("com.whatsapp");
			shareIntent.setType("text/plain");
			startActivity(Intent.createChooser(shareIntent, "Share via Whatsapp:"));
			getDialog().dismiss();
			dismiss();
			break;
		case R.id.gContacts_button:
			getDialog().dismiss();
			dismiss();
			return;
		default:
			getDialog().dismiss();
			dismiss();
		}
		
	}
}
