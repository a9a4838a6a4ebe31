/*
 * Fetches a product's sizing guide and shows it in a full-screen dialog as an image plus a table
 * built in code. The product travels in the fragment arguments, and onCreateView reads it back
 * from there. onViewCreated wires the close button and calls loadData, which starts the spinner
 * and requests the guide, or hides the spinner when there is no product. The success callback
 * loads the picture with Picasso, then appends a bold header row and one row per data row to the
 * table.
 */
package com.selbedex.android.pdp;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selbedex.android.R;
import com.selbedex.android.fragment.SelbedexDialogFragment;
import com.selbedex.android.progress.ProgressLayout;

import especial.core.model.ProductList;
import especial.core.model.SizeGuide;
import especial.core.okhttp.HttpCon;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.List;

import okhttp3.Request;

@EvdezoInclude
public class EspecialSizeGuide extends SelbedexDialogFragment implements HttpCon.HttpConCallback {
    public  static final String TAG = "EspecialSizeGuide";

    ProductList.Product product;

    ProgressLayout progressLayout;

    /**
     * Static, so a single flag covers every instance. success sets it when rows are rendered, and
     * both onDismiss and onDestroy reset it to false.
     */
    private static boolean tableLoaded = false;

    public EspecialSizeGuide() {
    }

    /**
     * Keeps the product in the arguments bundle rather than a field, so it survives recreation
     * through the empty constructor. This requires ProductList.Product to be Serializable.
     */
    public EspecialSizeGuide(ProductList.Product product) {
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.size_guide, container, false);

        // Arguments are null when the empty constructor was used and none were set; product then
        // stays null, and loadData hides the spinner instead of requesting.
        if(getArguments() !=null) {
            product = (ProductList.Product) this.getArguments().getSerializable("product");
        }


        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because setStyle must run before the dialog is created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ImageView) getView().findViewById(R.id.size_guide_close)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        // Must run after the view exists, because loadData finds the spinner through getView().
        loadData();


    }



    @Override
    public void renderData(){

    }

    /**
     * This method is what assigns progressLayout, which success, error and failed all use, so it
     * has to run before any response arrives.
     */
    public void loadData(){
        if(product!=null){
            progressLayout = (ProgressLayout) getView().findViewById(R.id.progressSpinner);
            progressLayout.setColorSchemeResources(R.color.material_tab_color);
            progressLayout.setRefreshing(true);
            // Relative path built from the permalink; the response is parsed as SizeGuide and
            // reported to the callbacks below.
            String urlPath = "products/"+product.getPermalink()+"/sizing_guide.json";
            HttpCon.getInstance().get(Uri.parse(urlPath), this, SizeGuide.class);

        }else{
            progressLayout = (ProgressLayout) getView().findViewById(R.id.progressSpinner);
            progressLayout.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("TAG","onDestroy called");
        super.onDestroy();
        tableLoaded = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d("TAG","onDismiss called");
        super.onDismiss(dialog);
        tableLoaded = false;
    }

    @Override
    public void success(int code, Object data, Request request) {
        success(code, (SizeGuide) data, request);
    }

    public void success(int code, SizeGuide data, Request request) {

        View rootView = getView();
        // The spinner is stopped before the null check, so it stops even when the view has already
        // gone.
        progressLayout.setRefreshing(false);
        if(rootView!=null) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.size_guide_image);
            // Picasso fetches and decodes the picture asynchronously, then sets it on the image
            // view.
            Picasso.with(getActivity())
                    .load(data.getPicture())
                    .into(imageView);

            TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.size_guide_table);
            tableLayout.setVisibility(View.VISIBLE);
            List<List<String>> tableRows = data.getRows();
            List<String> tableHeaders = data.getHeaders();

            // The table is made visible first, but the header row is built only when at least one
            // data row exists. An empty row list leaves the table empty and tableLoaded unchanged.
            if(tableRows.size()>0){
                tableLoaded = true;

                // Cells are created with the application context rather than the activity, and
                // colour, size, gravity and background are set explicitly on each one.
                TableRow trHead = new TableRow(getActivity().getApplicationContext());

                for(int i=0;i<tableHeaders.size();i++){
                    TextView textView = new TextView(getActivity().getApplicationContext());

                    String nameStr = tableHeaders.get(i);
                    // A null header is treated as empty, which produces a cell holding only the
                    // line break.
                    nameStr =(nameStr!=null)?nameStr:"";
                    // first word on its own line, remaining words joined below it
                    String[] names = nameStr.split(" ");
                    // For example, "Chest Size In" becomes Chest<br>SizeIn, because the later
                    // words are appended without a separator.
                    String text = names[0]+"<br>";
                    if(names.length>1){
                        for(int ii=1;ii<names.length;ii++){
                            text = text + names[ii];
                        }
                    }

                    // fromHtml turns the <br> tag into a real line break inside the cell.
                    textView.setText(Html.fromHtml(text));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.table_cell);
                    trHead.addView(textView);
                }
                // Rows are appended in order, header first; nothing here clears rows added
                // earlier.
                tableLayout.addView(trHead);

                for(int i=0;i<tableRows.size();i++ ){
                    List<String> row = tableRows.get(i);
                    TableRow tr = new TableRow(getActivity().getApplicationContext());

                    // Each row's cell count follows its own list, so rows of different lengths
                    // produce a ragged table.
                    for(int j=0;j<row.size(); j++){
                        TextView textView = new TextView(getActivity().getApplicationContext());
                        textView.setText(row.get(j));
                        textView.setTextColor(Color.BLACK);
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundResource(R.drawable.table_cell);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                        tr.addView(textView);
                    }

                    tableLayout.addView(tr);
                }

            }
        }

    }

    @Override
    public void error(int code) {
        // On error or failure the spinner is stopped, and no message is shown to the user.
        progressLayout.setRefreshing(false);
    }

    @Override
    public void failed() {
        progressLayout.setRefreshing(false);
    }
}
