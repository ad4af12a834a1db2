/*
 * Parses a server response into a JSON_Resp holding its "status" and "result" strings. Any failure
 * yields status "-3" and a localized fault message.
 */
package com.zendetra.landlordmanage.tools;

import android.content.Context;

import com.zendetra.landlordmanage.R;

import org.json.JSONObject;

public class JSONCheckError {
    public static JSON_Resp check(Context context, String json_str) {
        JSON_Resp jsonResp = new JSON_Resp();
        try {
            // jsonResp is replaced only on success, so the catch fills the fresh empty object.
            jsonResp = readXML_result(json_str);
        } catch (Exception e1) {
            e1.printStackTrace();
            jsonResp.setStatus("-3");
            jsonResp.setResult(context.getString(R.string.http_json_struct_fault));
        }
        return jsonResp;
    }

    private static JSON_Resp readXML_result(String json_str) throws Exception {
        JSON_Resp jsonResp = new JSON_Resp();
        JSONObject dataJson = new JSONObject(json_str);
        // getString throws when a key is absent, which also leads to the "-3" result.
        jsonResp.setStatus(dataJson.getString("status"));
        jsonResp.setResult(dataJson.getString("result"));
        return jsonResp;
    }
}
