/*
 * Handles taps on two product buttons, where the tapped view's tag holds the product id as an
 * Integer. The add button shows a picker built from the list of all collections, which is read
 * from AppConfig at construction. Picking a collection posts a product-to-collection link; the
 * dialog's positive button instead opens a form that creates a collection and appends the server's
 * reply to that same list. The remove button first fetches the product's collections into two
 * parallel array fields, then shows a picker whose choice posts a removal. Each server reply is
 * JSON whose "status" is compared with "Success", and outcomes are shown as toasts.
 */
package com.selbedex.android.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selbedex.android.R;
import com.selbedex.android.http.HttpClientHelper;
import com.selbedex.android.util.AppConfig;
import com.selbedex.android.util.CallbackWrapperStack;
import com.selbedex.android.util.JSONUtil;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

import java.util.Map;
import java.util.ArrayList;
import java.util.Properties;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EvdezoInclude
public class CollectionListener implements View.OnClickListener {

  /**
   * Parallel to collectionIds: index i in both arrays describes the same entry from the last
   * fetch, so a tapped row index maps straight to an id. A slot whose entry fails to parse keeps
   * null.
   */
  String[] collectionNames;
  String[] collectionIds;
  LayoutInflater inflater = null;
  private JSONArray collectionData;
  /**
   * Raw list of Maps read through the keys "collection_name" and "collection_id". It is replaced
   * by setAllCollection and appended to by createCollection.
   */
  private ArrayList allCollections;

  public CollectionListener(LayoutInflater inflater) {
    this.inflater = inflater;
    // Read once here, so this list must be set before the add dialog is opened, since that dialog
    // calls size() on it.
    allCollections = (ArrayList) (AppConfig.getInstance().getObject("all_collections"));
  }

  @Override
  public void onClick(View v) {
    // Taps on views with any other id do nothing.
    switch (v.getId()) {
      case R.id.remove_collection_product:
        this.loadProductCollections(v);
        break;
      case R.id.add_collections:
        this.showAddToCollectionDialog(v);
        break;
    }
  }

  private void loadProductCollections(final View view) {
    // The tag must be an Integer: any other type throws ClassCastException, and a null tag throws
    // NullPointerException when unboxed.
    final int productId = (Integer) view.getTag();
    Properties headers = new Properties();
    headers.setProperty("Content-Type", "application/json");
    // The remove dialog opens only from this success callback, so when the request fails or
    // errors, nothing is shown.
    HttpClientHelper.getInstance().request(0, "products_display_collections.json?product_id=" + productId, headers, null, new CallbackWrapperStack.CallbackWrapper() {
      @Override
      public void onSucess(Request request, String responseBody, int responseCode, Properties headers) {
        if (view != null) {
          try {
            JSONObject response = new JSONObject(responseBody);
            // Only a Success status fills collectionNames and collectionIds. Any other status
            // clears both fields, so the dialog below shows the toast instead of earlier values.
            if (response.getString("status").equals("Success")) {
              // Any status other than "Success" leaves both arrays null, and
              // showRemoveFromCollectionDialog then shows the "not added" toast.
              collectionData = response.getJSONArray("collection_data");
              collectionNames = new String[collectionData.length()];
              collectionIds = new String[collectionData.length()];
              for (int i = 0; i < collectionData.length(); i++) {
                try {
                  collectionNames[i] = collectionData.getJSONObject(i).getJSONObject("products_display_collection").optString("collection_name");
                  collectionIds[i] = collectionData.getJSONObject(i).getJSONObject("products_display_collection").optString("collection_id");
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            } else {
              collectionNames = null;
              collectionIds = null;
            }
            // Runs for both status branches. A missing "status" or "collection_data" key throws
            // before this call and leads to the network-error toast instead.
            showRemoveFromCollectionDialog(view,productId);
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
          }
        }
      }

      @Override
      public void onFailed(Request request, int responseCode) {
      }

      @Override
      public void onError(Request request, String exceptionClassName, String errorDetails,
          int responseCode) {
      }
    });
  }

  private void showAddToCollectionDialog(final View view) {
    final int productId = (Integer) view.getTag();
    AlertDialog.Builder builderSingle = new AlertDialog.Builder(view.getContext());
    builderSingle.setTitle("Choose Collection");
    // Both arrays are sized to the whole list, but i advances only when an entry reads without
    // throwing. For example, with three entries where the middle one is not a Map, slot 0 gets the
    // last entry, slot 1 gets the first, and slot 2 stays null.
    String[] collectionNames = new String[allCollections.size()];
    final String[] collectionIds = new String[allCollections.size()];
    Log.d("All Collections data", "" + allCollections);
    // newest collections first
    int i =0;
    for(int j=allCollections.size()-1 ; j >= 0; j--){
      try{
        // String concatenation turns a missing key into the text "null" rather than throwing.
        collectionNames[i] = ""+((Map)allCollections.get(j)).get("collection_name");
        collectionIds[i] = ""+((Map)allCollections.get(j)).get("collection_id");
        i++;
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    builderSingle.setItems(collectionNames, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The id was stored as text, so it is parsed back here. Text that is not an integer, such
        // as "null", throws NumberFormatException inside the click handler.
        int collectionId = Integer.parseInt(collectionIds[which]);
        addProductToCollection(collectionId, productId, view);
      }
    });
    builderSingle.setPositiveButton("Add New Collection", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
        // Uses the inflater passed to the constructor. The form's EditText is looked up in this
        // inflated view when Add is pressed.
        final View addCollectionView = inflater.inflate(R.layout.add_new_collection, null);

        alertDialogBuilder.setView(addCollectionView).setTitle("Add Your New Collection ").setCancelable(false).setPositiveButton("Add",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    String collectionName = ((EditText)addCollectionView.findViewById(R.id.new_collection_name)).getText().toString().trim();
                    // After trim, a name made only of spaces counts as empty and gets the reminder
                    // toast instead of a request.
                    if(collectionName != null && !collectionName.isEmpty()) {
                      createCollection(collectionName, view);
                    }else {
                      Toast.makeText(view.getContext(), "Please enter the collection name", Toast.LENGTH_LONG).show();
                    }
                  }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });

          alertDialogBuilder.create();
          alertDialogBuilder.show();
      }
    });
    builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    // Only the picker is created here; requests are made later from the item, form and button
    // handlers.
    builderSingle.create().show();


  }

  private void showRemoveFromCollectionDialog(final View view, final int productId) {
    // A null array means the last fetch had a non-success status; a zero-length array means it
    // succeeded but listed no collections.
    if (collectionNames == null || collectionNames.length == 0) {
      Toast.makeText(view.getContext(), "Not Added to any collection.", Toast.LENGTH_LONG).show();
    } else {
      AlertDialog.Builder builderSingle = new AlertDialog.Builder(view.getContext());
      builderSingle.setTitle("Remove product from collection");
      builderSingle.setItems(collectionNames, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // Reads the collectionIds field at tap time, so the index matches the collectionNames
          // array that was passed to setItems.
          int collectionId = Integer.parseInt(collectionIds[which]);
          removeProductFromCollection(collectionId, productId, view);
        }
      });

      builderSingle.create().show();
    }
  }

  /**
   * Replaces the list used by the next add dialog and by later createCollection appends. The
   * dialog already open keeps the arrays it built.
   */
  public void setAllCollection(ArrayList allCollection) {
    this.allCollections = allCollection;
  }

  public ArrayList getAllCollection() {
    return this.allCollections;
  }

  /**
   * Builds a body such as {"collection_id":7,"product_id":42}. A JSONException while building it
   * is only printed, and no request is sent.
   */
  private void addProductToCollection(int collectionId, int productId ,final View view) {

    JSONObject body = new JSONObject();
    try {
      body.put("collection_id", collectionId);
      body.put("product_id", productId);
      Properties headers = new Properties();
      headers.setProperty("Content-Type", "application/json");

      HttpClientHelper.getInstance().request(1, "products_display_collections.json", headers, body.toString(), new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void onSucess(Request arg0, String responseBody, int arg2, Properties arg3) {
            if (view != null) {
              try {
                JSONObject response = new JSONObject(responseBody);

                // Any status other than "Success" is reported as the product already being in the
                // collection.
                if (response.getString("status").equals("Success")) {
                  Toast.makeText(view.getContext(), "Product Successfully Added", Toast.LENGTH_LONG).show();
                } else {
                  Toast.makeText(view.getContext(), "Product Already Added", Toast.LENGTH_LONG).show();
                }
              } catch (Exception e) {
                // A reply that is not JSON or has no "status" key is reported as a network error.
                Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
              }
            }
        }

        @Override
        public void onFailed(Request arg0, int arg1) {
        }

        @Override
        public void onError(Request arg0, String arg1, String arg2, int arg3) {
        }
      });


    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void createCollection(String collectionName, final View view) {
    JSONObject body = new JSONObject();
    try {
      body.put("collection_name", collectionName);
      Properties headers = new Properties();
      headers.setProperty("Content-Type", "application/json");

      // The request carries only the trimmed name, for example {"collection_name":"Summer"}.
      HttpClientHelper.getInstance().request(1, "display_collections.json", headers, body.toString(), new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void onSucess(Request arg0, String responseBody, int arg2, Properties arg3) {
          if (view != null) {
            try {
              JSONObject response = new JSONObject(responseBody);

              if (response.getString("status").equals("Success")) {
                // The server's "new_collection" object is converted to a Map and appended to the
                // end of allCollections. Because the add picker lists the newest entries first,
                // the new collection appears at the top the next time the picker opens.
                Map newCollArray = (Map)JSONUtil.fromJson(response.getJSONObject("new_collection"));
                allCollections.add(newCollArray);
                Toast.makeText(view.getContext(), "Collection Successfully Added", Toast.LENGTH_LONG).show();
              } else {
                // Any status other than "Success" is shown as a duplicate name.
                Toast.makeText(view.getContext(), "Collection Already Added", Toast.LENGTH_LONG).show();
              }
            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
          }
        }

        @Override
        public void onFailed(Request arg0, int arg1) {
        }

        @Override
        public void onError(Request arg0, String arg1, String arg2, int arg3) {
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The key here is "display_collection_id", but its value is the "collection_id" text from the
   * fetched entry, parsed to an int by the remove dialog.
   */
  private void removeProductFromCollection(int displayCollectionId, int productId, final View view) {
    JSONObject body = new JSONObject();
    try {
      body.put("display_collection_id", displayCollectionId);
      body.put("product_id", productId);
      Properties headers = new Properties();
      headers.setProperty("Content-Type", "application/json");

      HttpClientHelper.getInstance().request(1, "products_display_collections/remove_collection_product.json", headers, body.toString(), new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void onSucess(Request arg0, String responseBody, int arg2, Properties arg3) {
          if (view != null) {
            try {
              JSONObject response = new JSONObject(responseBody);

              // Any status other than "Success" is reported as the product having already been
              // removed.
              if (response.getString("status").equals("Success")) {
                Toast.makeText(view.getContext(), "Product Successfully Removed", Toast.LENGTH_LONG).show();
              } else {
                Toast.makeText(view.getContext(), "Product Already Removed", Toast.LENGTH_LONG).show();
              }
            } catch (Exception e) {
              // This catch also covers a reply with no "status" key, which is reported as a
              // network error.
              Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
          }
        }

        @Override
        public void onFailed(Request arg0, int arg1) {
        }

        @Override
        public void onError(Request arg0, String arg1, String arg2, int arg3) {
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
