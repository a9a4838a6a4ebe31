package com.selbedex.android.pdp;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.progress.ProgressLayout;
import com.selbedex.android.util.DisplayUtils;
import com.selbedex.android.util.ImageUtil;

import especial.core.model.DeliveryStatus;
import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;

import okhttp3.Request;

/**
 * Product page of the new feed: image, price and title of a product (given, or loaded from the
 * server by its slug), with like, buy (size sheet, then cart), delivery check and size guide.
 */
public class EspecialPDPFragment extends SelbedexFragment implements View.OnClickListener, HttpCon.HttpConCallback {

    private static final String PRODUCT = "com.selbedex.android.pdp.PRODUCT";
    private static final String SLUG = "com.selbedex.android.pdp.SLUG";

    private ProductList.Product product;
    private String slugOrId;
    private boolean permalink;
    private DeliveryStatus deliveryStatus;

    public EspecialPDPFragment() {
    }

    @SuppressLint("ValidFragment")
    public EspecialPDPFragment(String slugOrId) {
        Bundle args = new Bundle();
        args.putString(SLUG, slugOrId);
        setArguments(args);
    }

    @SuppressLint("ValidFragment")
    public EspecialPDPFragment(ProductList.Product product) {
        Bundle args = new Bundle();
        args.putSerializable(PRODUCT, product);
        args.putString(SLUG, product.getSlug());
        setArguments(args);
    }

    public ProductList.Product getProduct() {
        return product;
    }

    public void setPermalink(boolean permalink) {
        this.permalink = permalink;
    }

    /**
     * Two lines for a delivery check result: when (or whether) the product reaches the pincode, and
     * whether cash on delivery is offered there.
     */
    public static String[] getDeliveryInfo(DeliveryStatus deliveryStatus) {
        DeliveryStatus.DeliveryStatusData data = deliveryStatus.getDelivery_status_data();
        if (data == null) {
            return new String[]{"Delivery information is not available", ""};
        }
        String delivery = data.isDelivery()
                ? "Delivered in " + data.getMin_delivery_time() + "-" + data.getMax_delivery_time() + " days"
                : "Not deliverable to " + data.getZipcode();
        String cod = data.isCod() ? "Cash on delivery available" : "Cash on delivery not available";
        return new String[]{delivery, cod};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = (ProductList.Product) getArguments().getSerializable(PRODUCT);
            slugOrId = getArguments().getString(SLUG);
        }
        if (savedInstanceState != null) {
            permalink = savedInstanceState.getBoolean("permalink", permalink);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("permalink", permalink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_especial_pdp, container, false);
        view.findViewById(R.id.pdp_buy).setOnClickListener(this);
        view.findViewById(R.id.pdp_check_delivery).setOnClickListener(this);
        view.findViewById(R.id.pdp_size_guide).setOnClickListener(this);
        view.findViewById(R.id.like_image_icon).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (product != null) {
            render(view);
        } else {
            ((ProgressLayout) view.findViewById(R.id.progressSpinner)).setRefreshing(true);
            String url = "recommendations/" + slugOrId + ".json" + (permalink ? "?is_permalink=true" : "");
            HttpCon.getInstance().get(Uri.parse(url), this, ProductList.Product.class);
        }
    }

    private void render(View view) {
        ((ProgressLayout) view.findViewById(R.id.progressSpinner)).setRefreshing(false);
        ImageUtil.displayProductImage((ImageView) view.findViewById(R.id.pdp_image), product, 0);
        DisplayUtils.renderNewEspecialProductForTinder(view, product, LayoutInflater.from(getActivity()), "pdp", true, "false");
        ((ImageView) view.findViewById(R.id.like_image_icon)).setImageResource(product.isLiked()
                ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp);
        onDataLoaded();
    }

    @Override
    public void success(int code, Object data, Request request) {
        product = (ProductList.Product) data;
        if (getView() != null && product != null) {
            render(getView());
        }
    }

    @Override
    public void error(int code) {
        showLoadError();
    }

    @Override
    public void failed() {
        showLoadError();
    }

    private void showLoadError() {
        if (getView() != null) {
            ((ProgressLayout) getView().findViewById(R.id.progressSpinner)).setRefreshing(false);
            DisplayUtils.showAlertDialog("Looks like something went wrong", getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        if (product == null) {
            return;
        }
        if (v.getId() == R.id.pdp_buy) {
            new EspecialSizeSelection(product).show(getChildFragmentManager(), EspecialSizeSelection.TAG);
        } else if (v.getId() == R.id.pdp_check_delivery) {
            EspecialCheckDeliveryFragment checkDelivery = new EspecialCheckDeliveryFragment(deliveryStatus, product.getPermalink());
            checkDelivery.setCallback(new EspecialCheckDeliveryFragment.DeliveryMsgCallback() {
                @Override
                public void updateMessage(DeliveryStatus status) {
                    deliveryStatus = status;
                    if (getView() != null) {
                        String[] info = getDeliveryInfo(status);
                        ((TextView) getView().findViewById(R.id.pdp_delivery_message)).setText(info[0] + " . " + info[1]);
                    }
                }
            });
            DisplayUtils.showDialogFragment(checkDelivery, getActivity(), "check_delivery");
        } else if (v.getId() == R.id.pdp_size_guide) {
            DisplayUtils.showDialogFragment(new EspecialSizeGuide(product), getActivity(), "size_guide");
        } else if (v.getId() == R.id.like_image_icon) {
            DisplayUtils.argoToggleLike(getActivity(), product, v, (TextView) getView().findViewById(R.id.like_count_text));
        }
    }

    /**
     * Closes the size sheet if it is open. Returns whether it was, so that Back closes only the
     * sheet.
     */
    public boolean hideBottomSheet() {
        Fragment sheet = getChildFragmentManager().findFragmentByTag(EspecialSizeSelection.TAG);
        if (sheet instanceof EspecialSizeSelection && sheet.isAdded()) {
            ((EspecialSizeSelection) sheet).dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected String getSeoTitle() {
        return product == null ? "" : product.getTitle();
    }

    @Override
    protected String getRelativeUrl() {
        return slugOrId == null ? "" : slugOrId;
    }
}
