package com.lanbetra.mocak.Communication;

import org.json.JSONObject;

/**
 * The JSON-level handlers that the screens' Response callbacks forward to.
 */
public interface ConnectionListenerInterface {
    public void SuccessLoadData(JSONObject json);

    public void ErrorLoadData(String error);
}
