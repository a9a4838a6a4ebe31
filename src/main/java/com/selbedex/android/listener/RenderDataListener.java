/*
 * Callback for passing a JSON response to be rendered.
 */
package com.selbedex.android.listener;

import org.json.JSONObject;

public interface RenderDataListener {
    void onDataRender(JSONObject jsonResp);
}
