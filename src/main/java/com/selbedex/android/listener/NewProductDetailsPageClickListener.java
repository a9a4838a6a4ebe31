/*
 * Routes taps on the product details page and its size, delivery, size guide and look dialogs to
 * one handler keyed by view id, acting on the product held by the host NewProductDetailsFragment.
 * Add-to-bag and buy-now taps use the button's tag and the fragment's isSizeSelected flag to
 * choose between three actions: opening size selection, posting the chosen size to the cart
 * endpoint, or opening the cart. addToCart switches the button to its added state before the
 * request and restores it if the request fails. It also records posted sizes in addedVariants, so
 * a repeated add only refetches the cart and refreshes the count. Dialogs are added as fragments
 * on the back stack, so closing them goes through onBackPressed, and most branches also send
 * analytics events.
 */
package com.selbedex.android.listener;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.selbedex.android.HomeActivity;
import com.selbedex.android.R;
import com.selbedex.android.fragment.CheckDeliveryFragment;
import com.selbedex.android.fragment.CompleteTheLookFragment;
import com.selbedex.android.fragment.NewProductDetailsFragment;
import com.selbedex.android.fragment.SizeGuideFragment;
import com.selbedex.android.fragment.SizeSelectionFragment;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.model.Product;
import com.selbedex.android.model.SizeOption;
import com.selbedex.android.monit.GoogleAPIUtil;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.CommonAnalyticsUtil;
import com.selbedex.android.util.DeviceInfoUtil;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.FacebookEvents;
import com.selbedex.android.util.SharedPref;
import com.selbedex.android.util.SocialShareUtil;
import com.selbedex.android.util.VtapUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance keeps its own addedVariants set, so the guard against posting a size twice lasts
 * only as long as this listener object.
 */
public class NewProductDetailsPageClickListener implements View.OnClickListener {
	/**
	 * Set only by the two-argument constructor; while it is null, taps on size_each_element do
	 * nothing.
	 */
	SizeSelectionFragment sizeSelectionFragment;
	/**
	 * Host page fragment; most methods read its product, view, activity and isSizeSelected flag,
	 * so it must still be attached when a tap arrives.
	 */
	NewProductDetailsFragment productDetails;
	CompleteTheLookFragment completeTheLookFragment;
	private boolean variantArray;
	/**
	 * Size ids already posted to add_to_cart.json by this listener; onError removes an id again
	 * when its post fails.
	 */
	private Set<String> addedVariants = new HashSet<String>();
	/**
	 * Recomputed on each buyButtonClicked call: it starts true and turns false when the first
	 * size's name contains one of the configured free-size strings.
	 */
	public boolean showSingleSize = true;



	/**
	 * Page-level listener with no size dialog attached.
	 */
	public NewProductDetailsPageClickListener(NewProductDetailsFragment productDetails) {
		this.productDetails = productDetails;
	}
	/**
	 * Listener for the size selection dialog, so size taps can reach sizeSelected with the
	 * dialog's current choice.
	 */
	public NewProductDetailsPageClickListener(NewProductDetailsFragment productDetails,
											  SizeSelectionFragment sizeSelectionFragment) {
		this.productDetails = productDetails;
		this.sizeSelectionFragment = sizeSelectionFragment;
	}

	@Override
	public void onClick(View v) {

   		// A fresh map for each tap; only the add-to-bag, buy-now and confirm branches fill it and
   		// send it.
   		Map<String, String> valueMap = new HashMap<String, String>();

		switch (v.getId()) {

			// Both close buttons show the click indication, then leave through closeProductInfo's
			// back press.
			case R.id.product_info_close:
			case R.id.size_guide_close:
				((HomeActivity)productDetails.getActivity()).showClickIndication(v);
				closeProductInfo(v);
				break;
			case R.id.size_each_element :
				if (sizeSelectionFragment != null) {
					sizeSelected(v, sizeSelectionFragment.selectedSize, sizeSelectionFragment.getView(), productDetails.getProduct());
				}
				break;
			case R.id.blurb_text_view_more:
				((HomeActivity)productDetails.getActivity()).showClickIndication(v);
				viewMoreBlurb(v);
				break;
			case R.id.look_item1:
			case R.id.look_item2:
			case R.id.look_item3:
			case R.id.look_item4:
			case R.id.look_item5:
				// The nested conditional maps the five look item views to positions 1 to 5 for the
				// event label.
				GoogleAPIUtil.getInstance().trackEvent("Details Page", "Look Item " + (v.getId() == R.id.look_item1 ? 1 : v.getId() == R.id.look_item2 ? 2 : v.getId() == R.id.look_item3 ? 3 : v.getId() == R.id.look_item4 ? 4 : 5), "");
				// The back press first leaves the current details page, then productDetailsClicked
				// opens the tapped item; both steps are skipped when the fragment is detached.
				if (productDetails.getActivity() != null) {
					productDetails.getActivity().onBackPressed();
					((HomeActivity)productDetails.getActivity()).productDetailsClicked(v);
				}

				break;
			case R.id.look1:
			case R.id.look2:
			case R.id.look3:
				// The look view's tag carries its index as text, which is parsed to an int for
				// displayLook; a non-numeric tag would throw NumberFormatException.
				String index = v.getTag().toString();
				completeTheLookFragment.displayLook(Integer.parseInt(index));
				completeTheLookFragment.setFullWidth(true);
				break;
			case R.id.like_details_container:
				// AQuery wraps the tapped container, so like_count_text is looked up inside it.
				AQuery q = new AQuery(v);
				likeButtonClicked(v);
				String count = null;
				// The count is read after likeButtonClicked has run and is formatted by
				// DisplayUtils; with no product or no count, the label text is set to null.
				if (productDetails.getProduct() != null && productDetails.getProduct().getLikeCount() != null) {
					count = DisplayUtils.getFormattedCount(Integer.parseInt(productDetails.getProduct().getLikeCount()));
				}
				q.id(R.id.like_count_text).text(count);
				// The label is chosen from isLiked after the like call, so it describes the new
				// state.
				String vtapLabel = productDetails.getProduct().isLiked() ? "LikeImageClick" : "DislikeImageClick";
				VtapUtil.pdpEvent(productDetails.getProduct(), vtapLabel, productDetails.getProduct().getLikeCount());
				break;
			case R.id.btnOKTutorial:

				if(productDetails!=null && productDetails.getView()!=null) {
					// Fades the tutorial overlay from opaque to transparent over 500 ms at a
					// constant speed.
					ObjectAnimator animatorFade = ObjectAnimator.ofFloat(productDetails.getView().findViewById(R.id.RLPDPTutorial), View.ALPHA, 1, 0);

					animatorFade.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The overlay is set to GONE only when the fade ends, so it stays
							// visible during the animation and afterwards takes no space or
							// touches.
							productDetails.getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
					animatorFade.setInterpolator(new LinearInterpolator());
					animatorFade.setDuration(500);
					animatorFade.start();
					VtapUtil.pdpEvent(productDetails.getProduct(),"OkButtonClickedForTutorial");

				}
				break;

			// No break here: after its own event, ButtonInfo runs the same delivery check flow as
			// the two delivery buttons.
			case R.id.ButtonInfo :
				VtapUtil.pdpEvent(productDetails.getProduct(), "InfoIconClick");
			case R.id.check_delivery_container:
			// clickRect flashes a highlight on the tapped view before each of these dialogs or
			// actions runs.
			case R.id.ButtonCheckDelivery:		clickRect(v);
				checkDeliveryClicked(v);break;
			case R.id.size_guide_label:
			case R.id.size_selection_guide_text: clickRect(v);
				openSizeGuide(v);VtapUtil.pdpEvent(productDetails.getProduct(), "SizeGuideClick");break;
			case R.id.whatsapp_share_button_new:
			case R.id.ButtonShare:clickRect(v);
				shareButtonClicked(v);VtapUtil.pdpEvent(productDetails.getProduct(), "WhatsappShareButtonClick");break;
			case R.id.ButtonAsk:
				askButtonClicked(v);VtapUtil.pdpEvent(productDetails.getProduct(), "CustomServiceCall");break;
			case R.id.ButtonAddToCart:
				buyButtonClicked(false, v);VtapUtil.pdpEvent(productDetails.getProduct(), "AddToCartButtonClicked");break;
			case R.id.add_to_cart_new:
				// tag "2" means the item is already in the bag
				final String tag = String.valueOf(v.getTag());
				VtapUtil.pdpEvent(productDetails.getProduct(), "AddToCartButtonClicked");
				// A selected size is always required; beyond that, an item already in the bag (tag
				// "2") skips the fresh-selection check. Otherwise the size flow opens and the
				// button returns to "ADD TO BAG" with tag "0".
				if ((productDetails != null) && (productDetails.getProduct() != null)
						&& (productDetails.getProduct().getSelectedSize() != null)
						&& (productDetails.isSizeSelected || tag.equals("2")
						)) {
					// Example: with tag "2", addToCart(false, false, "2") gets an empty size and a
					// forced buy-now, so it opens the cart instead of posting.
					addToCart(false, false, tag);

				} else {

					buyButtonClicked(false, v);
					((TextView) productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("ADD TO BAG");
					productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("0");
				}

				if (productDetails.getProduct() != null) {
					valueMap.put("product", "" + productDetails.getProduct().getProductId());
			        valueMap.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
			        valueMap.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
					CommonAnalyticsUtil.getInstance().trackEvent("ADD TO CART - NEW PDP", valueMap);
				}

				break;
			case R.id.buy_new:
				// Buy now posts only after a fresh size selection; unlike add-to-bag, a tag of "2"
				// gives no shortcut here.
				if ((productDetails != null) && (productDetails.getProduct() != null)
						&& (productDetails.getProduct().getSelectedSize() != null) && productDetails.isSizeSelected) {
					addToCart(true, false, String.valueOf(v.getTag()));
					VtapUtil.pdpEvent(productDetails.getProduct(), "BuyNowButtonClicked");
				} else {
					buyButtonClicked(true, v);
				}
			        
				if (productDetails.getProduct() != null) {
					valueMap.put("product", "" + productDetails.getProduct().getProductId());
					valueMap.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
					valueMap.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
					CommonAnalyticsUtil.getInstance().trackEvent("BUY NOW - NEW PDP", valueMap);
				}
			        
				break;
			case R.id.confirm_buy:
				// The confirm button's tag holds a Boolean buy-now flag. Its string form is "true"
				// or "false", never "2", so the selected size is used, and hideSizeDialog true
				// pops the size dialog first.
				addToCart((Boolean) v.getTag(), true, String.valueOf(v.getTag()));
				valueMap.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
				valueMap.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
				CommonAnalyticsUtil.getInstance().trackEvent("BUY After Size Select", valueMap);
				VtapUtil.pdpEvent(productDetails.getProduct(), "BuyNowButtonClicked");
				break;
			default:
				break;

		}

	}

	/**
	 * The full HTML blurb is stored as the tag of blurb_text. Looking it up from the root view
	 * finds it anywhere in the window; it is rendered in place of the short text, and the
	 * view-more control is hidden.
	 */
	public void viewMoreBlurb(View view) {
		AQuery q = new AQuery(view.getRootView());
		q.id(R.id.blurb_text).text(Html.fromHtml(q.id(R.id.blurb_text).getTag().toString()));
		view.setVisibility(View.GONE);
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb View More", "");

	}

	public void askButtonClicked(View view) {

        if(productDetails!=null&&productDetails.getProduct()!=null){
        }


		((HomeActivity) productDetails.getActivity()).launchCustomerSupport(true);
	}

	public void shareButtonClicked(View view) {
		// The share text is the product link built from its slug, a newline, then the configurable
		// share message, or a built-in fallback when the config has none.
		final String extraMessage = "http://www.shop.example/recommendations/" + productDetails.getProduct().getSlug()+"\n" + AppConfig.getInstance().get("whataspp_share_messege", "Download ShopApp , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.example.shopapp&hl=en ");
		final Map<String, String> valueMap = new HashMap<String, String>();
		// The share runs 300 ms later on this thread's looper and reads productDetails again at
		// that point. The event at the end of the method fires at once; the two inside fire only
		// when the runnable runs.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// With an SD card present, the product image is shared along with the text;
				// otherwise only the text is shared.
				if (DeviceInfoUtil.isSDCardAvailable()) {
					SocialShareUtil.shareImageAndText(null,extraMessage,productDetails.getProduct().getImage(),productDetails.getActivity());
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
				} else {
					SocialShareUtil.shareTextOnly(extraMessage, productDetails.getActivity());
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
				}
				valueMap.put("Whatsapp Product Share" ,productDetails.getProduct().getSlug());
				CommonAnalyticsUtil.getInstance().trackEvent("Product Share", valueMap);
			}
		}, 300);

		GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share", productDetails.getSlugOrId());
	}

	/**
	 * Uses selectedOption when it is given; otherwise resolves the size from the tapped view's
	 * tag. It then has the fragment redraw the size, highlights the tapped view, and records the
	 * tag through selectSize.
	 */
	public void sizeSelected(View view, final SizeOption selectedOption, final View rootView, final Product product) {
		SizeOption size = selectedOption;
		// The lookup compares the view tag with each size id as strings and keeps the last match;
		// for example, tag "7" with size ids 5 and 7 picks the second size.
		if(size==null && productDetails.getProduct().getSizes()!=null){
			int i=0;
			// The loop keeps its own index i alongside the for-each, so eachSize and getSizes()[i]
			// are the same element.
			for(SizeOption eachSize  : productDetails.getProduct().getSizes()){
				if(String.valueOf(view.getTag()).equals(String.valueOf(productDetails.getProduct().getSizes()[i].getId()))){
					size = productDetails.getProduct().getSizes()[i];

				}
				i++;
			}
		}

       
		// With no match, reDrawSize is skipped, but the highlight and selectSize below still run.
		if(size!=null){
			productDetails.reDrawSize(size, view, rootView,product);
		}

		// A bare TextView is highlighted itself; for a container, its size_value child gets the
		// highlight and white text.
		if (view instanceof TextView) {
			TextView tv = (TextView)view;
			tv.setBackgroundResource(R.drawable.size_pdp_background_selected);
		} else {
			if (view.findViewById(R.id.size_value) != null) {
				view.findViewById(R.id.size_value).setBackgroundResource(R.drawable.size_pdp_background_selected);
			}

			TextView tv = (TextView)view.findViewById(R.id.size_value);
			tv.setTextColor(Color.WHITE);
		}



		// The tag is passed as text, so the tapped view must carry a non-null tag.
		productDetails.selectSize(view.getTag().toString());
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put("Product_slug", productDetails.getProduct().getSlug());
		CommonAnalyticsUtil.getInstance().trackEvent("Size selection", valueMap);

	}

	/**
	 * Three outcomes follow. Buy-now or tag "2" opens the cart, a plain add posts the size or
	 * refetches the cart, and a null selected size shows a toast. The tag argument is the caller's
	 * copy of the button tag, read before the button is changed below.
	 */
	public void addToCart(boolean isBuyNow, boolean hideSizeDialog, String tag) {

		if(productDetails.getProduct() != null) {

			// Before any request, a first add after a fresh selection flips the button to "GO TO
			// BAG" with tag "2" and clears isSizeSelected, so the next tap opens the bag; onError
			// reverts this.
			if (productDetails.getView().findViewById(R.id.add_to_cart_new) != null && !tag.equals("2")  && productDetails.isSizeSelected) {
				((TextView) productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("GO TO BAG");
				productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("2");
				productDetails.isSizeSelected=false;
				Toast.makeText(productDetails.getActivity().getApplicationContext(), "Successfully Added to BAG", Toast.LENGTH_LONG).show();

			}

			String url;
			String sizeValue;
			// For tag "2", sizeValue is empty and isBuyNow is forced true, so an item already in
			// the bag always leads to showCart rather than a post.
			if (!tag.equals("2")) {
				sizeValue = productDetails.getProduct().getSelectedSize();
				VtapUtil.pdpEvent(productDetails.getProduct(), "SizeSelect");

				CommonAnalyticsUtil.getInstance().initiateCheckout(Integer.toString(productDetails.getProduct().getProductId()));
				CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(), sizeValue, "" + productDetails.getProduct().getPrice(), "" + productDetails.getProduct().getFacebookProductId(), "" + productDetails.getProduct().getOriginalPrice());

			} else {
				sizeValue = "";
				isBuyNow = true;
			}

			// sizeValue is null only when the product has no selected size on the non-"2" path.
			if (sizeValue != null) {

				// The size dialog is popped before navigating on.
				if (hideSizeDialog) {
					productDetails.getActivity().onBackPressed();
				}

				// showCart receives the size and a callback. The callback asks delivery_status for
				// the entered pincode and hands the reply to the fragment's deliveryMsgCallback.
				if (isBuyNow) {
					((HomeActivity) productDetails.getContext()).showCart(sizeValue, new CheckDeliveryFragment.DeliveryCallback() {
						@Override
						public void updateDelivery(String Message, String pincode) {
							// Example: product 42 and pincode "12345" give
							// "products/42/delivery_status.json?zipcode=12345".
							String url = "products/"+productDetails.getProduct().getProductId()+"/delivery_status.json";
							url = url + "?zipcode=" + pincode;
							Properties headers = new Properties();
							headers.setProperty("Content-Type", "application/json");
							HttpClientHelper.getInstance().request(0,
									url,
									headers, null,
									productDetails.deliveryMsgCallback);

						}
					});
					// isSizeSelected is cleared so a later buy needs a new selection.
					productDetails.isSizeSelected=false;
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
					Map<String, String> valueMap = new HashMap<String, String>();
					valueMap.put("Product_slug", productDetails.getProduct().getSlug());
					CommonAnalyticsUtil.getInstance().trackEvent("Size selection", valueMap);
				} else if (!variantArray) {

					// Only the first add of each non-empty size on this listener calls add_to_cart.
					// Later calls for the same size just fetch shopping_cart.json, so the same
					// variant is not posted twice.
					if (sizeValue.length() > 0 && !addedVariants.contains(sizeValue)) {
						url = "shopping_cart/" + sizeValue + "/add_to_cart.json";
						addedVariants.add(sizeValue);
					} else {
						url = "shopping_cart.json";
					}

					// A stored pincode, if present, is added as the zip parameter.
					Object ob = SharedPref.getInstance().getPref("pincode");
					if (ob != null) {
						url = url + "?zip=" + ob.toString();
					}

					// The payment method defaults to "cod" and that default is saved, so later
					// calls read it back.
					String paymentMethod = SharedPref.getInstance().getPrefString("p_m");
					if (paymentMethod == null) {
						paymentMethod = "cod";
						SharedPref.getInstance().setPref("p_m", paymentMethod);
					}
					// The separator is "&" when a query already exists. Example: size "42" and zip
					// "12345" give
					// "shopping_cart/42/add_to_cart.json?zip=12345&payment_method=cod"; a second
					// add of "42" with no zip gives "shopping_cart.json?payment_method=cod".
					url = url + (url.contains("?") ? "&" : "?") + "payment_method=" + paymentMethod.toString();

					HttpClientHelper.getInstance().request(0, url, null, null, new CallbackWrapperStack.CallbackWrapper() {
						@Override
						public void callback(String url, String data, AjaxStatus status, Properties headers) {
							// The reply is used only while the fragment has a view and the
							// activity is not finishing, so a response that arrives after leaving
							// the page is dropped.
							if (productDetails.getView() != null && !productDetails.getActivity().isFinishing()) {
								JSONArray cart_items;
								try {
									// The cart badge is set to the number of entries in
									// cart_items; a JSONException is only logged, leaving the
									// badge as it was.
									cart_items = JSONObjectInstrumentation.init(data).optJSONArray(
											"cart_items");
									int cartSize = cart_items.length();
									((HomeActivity) productDetails.getActivity())
											.updateCartItemCountIndicator(cartSize);
								} catch (JSONException e) {
									Log.e("JSONException", "" + e);
									e.printStackTrace();

								}
							}
						}

						@Override
						public void onError(String url, String data, AjaxStatus status) {
							// A failed request undoes the optimistic "GO TO BAG" state from above:
							// the text goes back to "ADD TO BAG" and the tag to "0". A failed add
							// forgets its size, so trying again posts it again.
							if (url.contains("/add_to_cart.json")) {
								addedVariants.remove(sizeValue);
							}
							// Same guard as in callback, since the revert and the toast both need
							// the view and the activity.
							if (productDetails.getView() != null && !productDetails.getActivity().isFinishing()) {
								if (productDetails.getView().findViewById(R.id.add_to_cart_new) != null) {
									((TextView) productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("ADD TO BAG");
									productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("0");
								}
								Toast.makeText(productDetails.getActivity().getApplicationContext(), "Failed to Add to BAG.Please try again", Toast.LENGTH_LONG).show();

							}

						}


					});
				}
			} else {
				// Reached when the product has no selected size on the non-"2" path.
				Toast.makeText(productDetails.getActivity(), "Please select a Size", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Chooses between adding a lone free size directly, opening the size dialog, or reporting sold
	 * out. Any exception is printed and swallowed, leaving the page as it was.
	 */
	public void buyButtonClicked(boolean isBuyNow,
			View view) {
		Map<String, String> valueMap = new HashMap<String, String>();

		try {

			if (productDetails != null && productDetails.getProduct() != null && view != null) {
				List<String> free_size_list = null;

				if (productDetails.getProduct().getSizes() != null
						&& productDetails.getProduct().getSizes().length > 0) {

					// Free-size markers come from config as a comma-separated list, "FS,free,Free"
					// by default; the check is a case-sensitive substring match on the first
					// size's name only.
					free_size_list = Arrays.asList((AppConfig.getInstance().get("app_free_size_strings", "FS,free,Free").split(",")));

					String sizeName = productDetails.getProduct().getSizes()[0].getName();
					showSingleSize = true;
					for (String freeSizeString : free_size_list) {
						if (sizeName.contains(freeSizeString)) {
							showSingleSize = false;
						}
					}
					if(view!=null) {
						FacebookEvents.addFBAddtoCartEvent(view, productDetails.getProduct());
					}

					// Example: a single size named "Free Size" contains "Free", so showSingleSize
					// is false. With the config flag at its default "true", that size's id becomes
					// the selected size and addToCart runs without the dialog. A lone size "M"
					// matches nothing and opens the dialog.
					if (productDetails.getProduct().getSizes().length == 1 && !showSingleSize && AppConfig.getInstance().get("ugly_fix_single_size", "true").equals("true")) {
						productDetails.getProduct().setSelectedSize(productDetails.getProduct().getSizes()[0].getId() + "");
						addToCart(isBuyNow, false, view.getTag() + "");
					} else {

						sizeButtonClicked(view);
						GoogleAPIUtil.getInstance().trackEvent("Details Page", "Buy Button", productDetails.getSlugOrId());
						valueMap.put("Buy Success Product_slug", productDetails.getSlugOrId());
						valueMap.put("Buy Success Product Quality Rating", productDetails.getProduct().getQualityRating() + "");

					}


				} else {
					// A null or empty size array counts as sold out.
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "Sold Out Clicked", productDetails.getSlugOrId());
					Toast.makeText(productDetails.getActivity().getApplicationContext(), "Sold Out", Toast.LENGTH_SHORT).show();
					valueMap.put("Buy Fail Product_slug", productDetails.getProduct().getSlug());
					valueMap.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
					valueMap.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
					valueMap.put("Buy Fail Product Quality Rating", productDetails.getProduct().getQualityRating() + "");
					
					CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", valueMap);
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buy-now is read from a view tag of "1", so the view must carry a non-null tag. The dialog is
	 * registered on productDetails and added to the back stack, so a back press or the confirm
	 * button can close it.
	 */
	public void sizeButtonClicked(View view) {

		boolean isBuyNow = view.getTag().equals("1");

		SizeSelectionFragment sizeSelectionFragment = new SizeSelectionFragment(productDetails,isBuyNow);
		productDetails.setSizeSelectionFragment(sizeSelectionFragment);
		sizeSelectionFragment.setFullWidth(true);
		int[] location = new int[2];
		sizeSelectionFragment.setLocation(location);
		FragmentTransaction transaction = productDetails.getActivity().getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack((String) null);
		transaction.add(sizeSelectionFragment,"product_info_dialog");
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state, at the cost that the transaction can be lost on restore.
		transaction.commitAllowingStateLoss();

	}

	/**
	 * Opens the delivery check dialog; its callback passes the result message and second field to
	 * the page and to a pincode check event.
	 */
	public void checkDeliveryClicked(View view) {

		CheckDeliveryFragment checkDeliveryFragment = new CheckDeliveryFragment(productDetails);
		checkDeliveryFragment.setFullWidth(true);
		checkDeliveryFragment.setCallback(new CheckDeliveryFragment.DeliveryCallback() {
			@Override
			public void updateDelivery(String Message, String Field1) {

				if (productDetails != null) {
					productDetails.updateDeliveryMessage(Message, Field1);
                    VtapUtil.pdpEvent(productDetails.getProduct(), "PincodeCheck", Message, Field1);
				}

			}
		});
		int[] location = new int[2];
		view.getLocationInWindow(location);
		location[0] = 0;
		location[1] = 0;
		checkDeliveryFragment.setLocation(location);

		FragmentTransaction transaction = productDetails.getActivity().getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		transaction.addToBackStack((String) null);
		transaction.add(checkDeliveryFragment, "check_delivery_dialog");
		transaction.commitAllowingStateLoss();

		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Check Delivery", productDetails.getSlugOrId());
		CommonAnalyticsUtil.getInstance().trackEvent("Check Delivery - PDP");

	}

	public void likeButtonClicked(View view) {
		productDetails.likeDislike();
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");
	}

	/**
	 * Opens the size guide, sliding in from the right, under the tag "size_guide" on the back
	 * stack.
	 */
	public void openSizeGuide(View view) {

		SizeGuideFragment checkDeliveryFragment = new SizeGuideFragment(productDetails);

		FragmentTransaction transaction = productDetails.getActivity().getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
		transaction.addToBackStack((String) null);
		transaction.add(checkDeliveryFragment, "size_guide");
		transaction.commitAllowingStateLoss();
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
		CommonAnalyticsUtil.getInstance().trackEvent("Size Guide Clicked");
	}

	/**
	 * Closes the dialog on top by sending a back press through the activity.
	 */
	public void closeProductInfo(View view) {

		productDetails.getActivity().onBackPressed();
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Info Close Button", "");
	}

	/**
	 * On API 21 and above, swaps in click_rect and restores the saved background 500 ms later on
	 * the calling thread's looper; older versions get no highlight.
	 */
	public void clickRect(final View view) {
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){

			final Drawable oldBackground = view.getBackground();
			view.setBackgroundResource(R.drawable.click_rect);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					view.setBackground(oldBackground);
				}
			}, 500);


		}
	}


}
