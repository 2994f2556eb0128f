package com.lanbetra.mocak.Communication;

import org.json.JSONObject;

/**
 * The result of a Request. The JSON body is null when the call failed.
 */
public class Response {

    private JSONObject jsonResponse;

    public Response(JSONObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }
}
