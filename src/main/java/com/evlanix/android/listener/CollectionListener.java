/*
 * Lets the user take a product out of a collection or put it into one, using the Integer product
 * id stored as the tag of the tapped view. The remove view first asks the server which collections
 * hold the product and builds a picker from the reply. The add view builds a picker from
 * allCollection at once and also offers a form to create a new collection. Each server call goes
 * through HttpClientHelper, and its callback treats only a "status" of "Success" as done and shows
 * a toast for either outcome. A successful create appends to allCollection, so later add pickers
 * list it.
 */
package com.evlanix.android.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.b.c_2;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.JSONUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListener implements View.OnClickListener {

    /**
     * Used only to inflate the new-collection form, so it must be non-null before "Add New
     * Collection" is pressed.
     */
    LayoutInflater inflater = null;
    /**
     * Holds the last collection_data array from the remove fetch. Only that fetch's callback reads
     * it, to fill the two arrays below.
     */
    private JSONArray productCollection;
    /**
     * These two are parallel arrays filled by the remove fetch: index i of each comes from element
     * i of collection_data, so the row picked in the removal dialog maps straight to the id to
     * send. Both are set to null when the status is not "Success".
     */
    String[] removeCollectionNames;
    String[] removeCollectionIds;
    /**
     * A list of HashMaps read through the "collection_name" and "collection_id" keys. It is set at
     * construction or by setAllCollection, and addNewCollection appends to it in place.
     */
    private ArrayList allCollection;
    
    public CollectionListener(LayoutInflater inflater) {
        this.inflater = inflater;
        // The cast is unchecked: the object stored under "all_collections" must be an ArrayList or
        // null, or construction throws ClassCastException.
        allCollection = (ArrayList) AppConfig.getInstance().getObject("all_collections");
    }

    /**
     * Dispatches on the id of the clicked view. Clicks on any view other than the two handled ones
     * do nothing.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.remove_collection_product:
            handleRemoveFromCollection(view);
            break;

        case R.id.add_collections:
            handleAddToCollection(view);
            break;

        default:
            break;
        }
    }

    /**
     * The removal dialog is built inside the response callback, so it appears only after the reply
     * arrives and reflects that reply.
     */
    private void handleRemoveFromCollection(final View view) {
        // The tag must be an Integer. A null tag throws NullPointerException on unboxing and any
        // other type throws ClassCastException, both before any request is sent.
        final int collectionProductId = (Integer) view.getTag();
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        // Uses request type 0 with no body and the product id in the query string, while the add,
        // create and remove calls use type 1 with a JSON body.
        HttpClientHelper.getInstance().request(0, "products_display_collections.json?product_id=" + collectionProductId, headers, null,
                new CallbackWrapperStack.CallbackWrapper() {

                    @Override
                    public void callback(String url, String jsonResponse, c_2 status, Properties headers) {
                        try {
                            // A reply that is not JSON, or that lacks a "status" string, throws
                            // here and lands in the catch below, which shows the network error
                            // toast instead of any dialog.
                            JSONObject response = JSONObjectInstrumentation.init(jsonResponse);
                            String jsonStatus = response.getString("status");
                            if (jsonStatus.equals("Success")) {
                                productCollection = response.getJSONArray("collection_data");
                                removeCollectionNames = new String[productCollection.length()];
                                removeCollectionIds = new String[productCollection.length()];

                                // For example, collection_data
                                // [{"products_display_collection":{"collection_name":"Summer","collection_id":"7"}}]
                                // gives names ["Summer"] and ids ["7"]. optString yields "" for a
                                // missing key, and an entry without the inner object leaves its
                                // slots null while the loop goes on.
                                for (int i = 0; i < productCollection.length(); i++) {
                                    try {
                                        removeCollectionNames[i] = productCollection.getJSONObject(i).getJSONObject("products_display_collection")
                                                .optString("collection_name");
                                        removeCollectionIds[i] = productCollection.getJSONObject(i).getJSONObject("products_display_collection")
                                                .optString("collection_id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                removeCollectionNames = null;
                                removeCollectionIds = null;
                            }
                            // This runs whatever the status is. Any status other than "Success"
                            // clears the name and id fields, and a null or empty name array gives
                            // the "Not Added" toast.
                            displayRemoveFromCollectionDialog(view, collectionProductId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String url, String jsonResponse, c_2 error) {
                        
                    }
                });
    }

    /**
     * Builds a picker of every collection in allCollection, with the most recently appended one
     * first, plus buttons to create a collection or cancel. Picking a row adds the product to that
     * collection.
     */
    private void handleAddToCollection(final View view) {
        final int productIdValue = (Integer) view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("Choose Collection");
        String[] displayCollectionNames = new String[allCollection.size()];
        final String[] displayCollectionIds = new String[allCollection.size()];
        Log.d("All Collections data", allCollection + "");
        int temp = 0;
        // List the collections in reverse order
        for (int i = allCollection.size() - 1; i >= 0; i--) {
            try {
                // temp counts filled slots up from 0 while i walks back from the end. For a list
                // [A, B, C], i = 2, 1, 0 writes C, B, A into slots 0, 1, 2, so the row index a in
                // the click handler finds the matching id in the same slot. The + "" turns a
                // missing key into the text "null".
                displayCollectionNames[temp] = ((HashMap) allCollection.get(i)).get("collection_name") + "";
                displayCollectionIds[temp] = ((HashMap) allCollection.get(i)).get("collection_id") + "";
                temp++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.setItems(displayCollectionNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int a) {
                dialog.dismiss();
                // The chosen id string must parse as an int for the add request to be sent.
                int id2 = Integer.parseInt(displayCollectionIds[a]);
                int productId = productIdValue;
                addProductToCollection(id2, productId,view);
            }
        });
        // Opens a second dialog from the add_new_collection layout. Because it is set not
        // cancelable, back or an outside touch does not close it, only its buttons do.
        builder.setPositiveButton("Add New Collection", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog.Builder newDialogCollectionbuilder = new AlertDialog.Builder(view.getContext());
                final View newDialogCollectionView = inflater.inflate(R.layout.add_new_collection, null);
                newDialogCollectionbuilder.setView(newDialogCollectionView).setTitle("Add Your New Collection ").setCancelable(false)
                        .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EditText newCollectionNameEditText = (EditText) newDialogCollectionView.findViewById(R.id.new_collection_name);
                                // Because of trim(), a name made only of spaces gets the prompt
                                // toast instead of being sent.
                                String newCollectionName = newCollectionNameEditText.getText().toString().trim();
                                if (newCollectionName == null || newCollectionName.isEmpty()) {
                                    Toast.makeText(view.getContext(), "Please enter the collection name", Toast.LENGTH_LONG).show();
                                } else {
                                    addNewCollection(newCollectionName,view);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog addCollectionDialog = newDialogCollectionbuilder.create();
                addCollectionDialog.show();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the names from the last fetch as a list. The chosen row index picks the id at the same
     * index in removeCollectionIds.
     */
    private void displayRemoveFromCollectionDialog(final View view, final int collectionProductId) {
        if (removeCollectionNames == null || removeCollectionNames.length == 0) {
            Toast.makeText(view.getContext(), "Not Added to any collection.", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder removeCollectionAlert = new AlertDialog.Builder(view.getContext());
        removeCollectionAlert.setTitle("Remove product from collection");
        removeCollectionAlert.setItems(removeCollectionNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int a) {
                dialog.dismiss();
                // This id goes out as display_collection_id in the removal request.
                int removeCollectionId = Integer.parseInt(removeCollectionIds[a]);
                removeProductFromCollection(removeCollectionId, collectionProductId,view);
            }
        });
        removeCollectionAlert.create().show();
    }

    /**
     * Replaces the list the add picker reads and that a successful create appends to. The list is
     * stored as given, not copied.
     */
    public void setAllCollection(ArrayList allCollection) {
        this.allCollection = allCollection;
    }

    /**
     * Returns the held list itself, including any collections appended after successful creates.
     */
    public ArrayList getAllCollection() {
        return allCollection;
    }

    /**
     * Posts collection_id and product_id. Any status other than "Success" is reported as already
     * added, and an unreadable reply as a network error.
     */
    private void addProductToCollection(int collectionId, int productId,final View view) {
        JSONObject addToCollection = new JSONObject();
        try {
            addToCollection.put("collection_id", collectionId);
            addToCollection.put("product_id", productId);

            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "products_display_collections.json", headers,
                    JSONObjectInstrumentation.toString(addToCollection),
                    new CallbackWrapperStack.CallbackWrapper() {
                        @Override
                        public void callback(String url, String jsonResponse, c_2 status, Properties headers) {
                            try {
                                JSONObject response = JSONObjectInstrumentation.init(jsonResponse);
                                String jsonStatus = response.getString("status");
                                if (jsonStatus.equals("Success")) {
                                    Toast.makeText(view.getContext(), "Product Successfully Added", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(view.getContext(), "Product Already Added", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                            }
                        }
                        
                        @Override
                        public void onError(String url, String jsonResponse, c_2 status) {
                            
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the name that was already trimmed and checked as non-empty. On "Success" the server's
     * new_collection object is converted by JSONUtil.fromJson and appended to allCollection, so
     * the next add picker shows it first. Any other status is reported as already added.
     */
    private void addNewCollection(String collectionName,final View view) {
        JSONObject addToCollection = new JSONObject();
        try {
            addToCollection.put("collection_name", collectionName);

            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "display_collections.json", headers,
                    JSONObjectInstrumentation.toString(addToCollection),
                    new CallbackWrapperStack.CallbackWrapper() {
                        @Override
                        public void callback(String url, String jsonResponse, c_2 status, Properties headers) {
                            try {
                                JSONObject response = JSONObjectInstrumentation.init(jsonResponse);
                                String jsonStatus = response.getString("status");
                                if (jsonStatus.equals("Success")) {
                                    // If new_collection is missing, or fromJson does not return a
                                    // HashMap, this throws before the append, so allCollection
                                    // stays unchanged and the network error toast appears.
                                    HashMap newCollection = (HashMap) JSONUtil.fromJson(response.getJSONObject("new_collection"));
                                    allCollection.add(newCollection);
                                    Toast.makeText(view.getContext(), "Collection Successfully Added", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(view.getContext(), "Collection Already Added", Toast.LENGTH_LONG).show();
                                }
                                
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                            }
                        }
                        
                        @Override
                        public void onError(String url, String jsonResponse, c_2 status) {
                            
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the id picked in the removal dialog together with the product id. Status handling
     * matches addProductToCollection: "Success" gives the removed toast, any other status gives
     * "Product Already Removed".
     */
    private void removeProductFromCollection(int displayCollectionId, int productId,final View view) {
        JSONObject removeFromCollection = new JSONObject();
        try {
            removeFromCollection.put("display_collection_id", displayCollectionId);
            removeFromCollection.put("product_id", productId);

            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "products_display_collections/remove_collection_product.json", headers,
                    JSONObjectInstrumentation.toString(removeFromCollection), new CallbackWrapperStack.CallbackWrapper() {
                        @Override
                        public void callback(String url, String jsonResponse, c_2 status, Properties headers) {
                            try {
                                JSONObject response = JSONObjectInstrumentation.init(jsonResponse);
                                String jsonStatus = response.getString("status");
                                if (jsonStatus.equals("Success")) {
                                    Toast.makeText(view.getContext(), "Product Successfully Removed", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(view.getContext(), "Product Already Removed", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(view.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
                            }
                        }
                        
                        @Override
                        public void onError(String url, String jsonResponse, c_2 status) {
                            
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
