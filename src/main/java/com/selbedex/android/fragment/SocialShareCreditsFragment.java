/*
 * Offers a dialog for sharing either a referral invitation or a blog post through messaging apps.
 * The constructor fixes the mode and asks AppConfig for shareable_id, which it refreshes when the
 * asynchronous response arrives. onViewCreated fills in and hides the message views using
 * AppConfig values, with string resources as fallbacks, and onStart slides the dialog in from the
 * bottom. onClick builds a text ACTION_SEND intent whose content depends on the mode, aims it at
 * the app of the tapped button, and closes the dialog on every path.
 */
package com.selbedex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.androidquery.AQuery;
import com.selbedex.android.R;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Properties;

import okhttp3.Request;

@EvdezoInclude
public class SocialShareCreditsFragment extends SelbedexDialogFragment implements View.OnClickListener {

    private String blogDescription = null;
    private boolean isBlog;

    public SocialShareCreditsFragment() {
    }

    public SocialShareCreditsFragment(Activity activity, boolean isBlog, String blogDescription) {
        // No parent fragment or click listener is passed to the superclass; the mode and the blog
        // text arrive only through these arguments.
        super(null, R.layout.social_share_credits, null);
        this.isBlog = isBlog;
        this.blogDescription = blogDescription;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Takes whatever value AppConfig returns right away; the callback replaces it once the
        // fetch succeeds, so a share tapped before then uses the first value.
        shareable_id = AppConfig.getInstance().getObject("shareable_id", new CallbackWrapperStack.CallbackWrapper(){
            @Override
            public void onSucess(Request request, String response, int statusCode, Properties headers) {
                // Once the activity is finishing, the late response is ignored.
                if(getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                // Reads the key again, this time without a callback, now that the response has
                // arrived.
                shareable_id = AppConfig.getInstance().getObject("shareable_id");
            }

            // A failure or an error leaves shareable_id at the value it was first given.
            @Override
            public void onFailed(Request request, int statusCode) {
            }

            @Override
            public void onError(Request request, String response_failurecode, String errorTitle, int eeventCode) {
            }
        });
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AQuery view2 = new AQuery(getView());

        if (!isBlog) {

            // In referral mode the header and the instruction text come from AppConfig, with
            // string resources as fallbacks, and the instruction is parsed as HTML.
            view2.id(R.id.text_social_share_coupons_message).text(AppConfig.getInstance().get("social_share_coupons_message", getResources().getString(R.string.social_share_coupons_mssg)));
            view2.id(R.id.refernEarnInst_message).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));

            // The invite button is hidden whenever the value is "true", and since that is also the
            // default, it stays hidden when the key is absent.
            if (AppConfig.getInstance().get("hide_app_invite_button", "true").equals("true")) {
                view2.id(R.id.layout_gContacts_button).gone();
            }

            // The default here is the opposite: the referral instruction stays visible unless the
            // config sets the key to "true".
            if (AppConfig.getInstance().get("hide_referandearn_message", "false").equals("true")) {
                view2.id(R.id.refernEarnInst_message).gone();
            }
        } else {
            // Blog mode shows only the header, taken from its own config key, and hides both
            // referral views.
            view2.id(R.id.text_social_share_coupons_message).text(AppConfig.getInstance().get("share_blog_header_message", getResources().getString(R.string.share_blog_header_mssg)));
            view2.id(R.id.refernEarnInst_message).gone();
            view2.id(R.id.layout_gContacts_button).gone();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the slide-in replays each time the dialog becomes visible again.
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom));

        final AQuery view2 = new AQuery(getView());
    }

    @Override
    public void onClick(View view) {
        // The share link is this base URL with shareable_id appended, so an id of 42 produces the
        // base URL followed by 42.
        String shareUrl = AppConfig.getInstance().get("app_social_share_url", "www.shopzen.example/v/");
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);



        // The subject and text are built before the clicked view is checked, so every tap builds
        // them, even a tap that only closes the dialog.
        if (!isBlog) {
            i.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("social_share_title", "Shopzen.example is awesome"));
            i.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("social_share_description", "I had an awesome experience with Shopzen mobile app. I also recommend you to download the app from below link and get Rs.100 instant Shopzen Credits.") + "\n" + shareUrl + shareable_id);
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("blog_share_title", "Loved reading about it."));
            // When the config lacks the key, the blog text falls back to the description given at
            // construction.
            i.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("blog_share_description", blogDescription));
        }

        switch (view.getId()) {
            case R.id.whatsapp_share_button:
                // Setting the package limits the chooser to that one app; the MIME type is set
                // only in these two branches.
                i.setPackage("com.whatsapp");
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Share via Whatsapp:"));
                // After the chooser is launched, both the underlying dialog and the fragment are
                // dismissed.
                getDialog().dismiss();
                dismiss();
                break;

            case R.id.facebook_share_button:
                i.setPackage("com.facebook.orca");
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Share via facebookMessenger:"));
                getDialog().dismiss();
                dismiss();
                break;

            // Any other clicked view simply closes the dialog.
            default:
                getDialog().dismiss();
                dismiss();
                break;
        }
    }

    /**
     * Holds whatever AppConfig returns for the key; the referral text appends it as a string.
     */
    public Object shareable_id;
}
