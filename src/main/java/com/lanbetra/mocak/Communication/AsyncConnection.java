/*
 * Callers set a context before execute, because doInBackground needs it for the connectivity check
 * and the cache; the listener is optional. doInBackground takes the first source that applies, in
 * order: the offline flag, a cached row, then an HTTP call. onPostExecute turns the result into
 * exactly one listener call. Besides the returned Response, the noConnection flag is the only
 * state passed from the worker thread to the main thread.
 */
package com.lanbetra.mocak.Communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.lanbetra.mocak.Database.CacheDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one Request off the main thread and reports on the main thread. Without a network
 * connection the listener gets NoConnection. A request with the cache flag is answered from a
 * fresh CacheDatabase row for its URL when there is one; otherwise the API is called and a JSON
 * answer is stored under the request's type. A failed call or a body that is not JSON goes to
 * ErrorLoadData. Without a listener the request just runs.
 */
public class AsyncConnection extends AsyncTask<Request, Void, Response> {

    /**
     * Used on the worker thread for the ConnectivityManager and the CacheDatabase, so it must be
     * set before execute.
     */
    private Context context;
    private CommunicationListenerInterface listenerInterface;
    /**
     * Set on the worker thread when offline. onPostExecute reads it before the Response, which is
     * null in that case.
     */
    private boolean noConnection = false;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListenerInterface(CommunicationListenerInterface listenerInterface) {
        this.listenerInterface = listenerInterface;
    }

    @Override
    protected Response doInBackground(Request... params) {
        // Only the first request is read; any others passed to execute are not used.
        Request request = params[0];

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            noConnection = true;
            return null;
        }

        // Stays null for requests without the cache flag, and that later also decides whether the
        // answer is stored.
        CacheDatabase cacheDatabase = null;
        if (request.isCache()) {
            cacheDatabase = new CacheDatabase(context);
            // The cache is looked up by the full URL string, query included.
            String cached = cacheDatabase.getFromCache(request.getUrl());
            if (cached != null) {
                // A cached body is parsed like a live one; if it does not parse, the result is a
                // Response without JSON and no network call is made.
                return readResponse(cached);
            }
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();

            // Only 0 selects POST; every other value, not just 1, falls through to GET.
            if (request.getMethod() == 0) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream output = connection.getOutputStream();
                // Params go out in insertion order, each side URL-encoded: a=1 then b="x y" gives
                // "a=1&b=x+y".
                output.write(encodeParams(request.getParams()).getBytes("UTF-8"));
                output.close();
            } else {
                connection.setRequestMethod("GET");
            }

            int code = connection.getResponseCode();
            // Any status outside 200..299, such as 404 or 500, gives a Response without JSON,
            // which the listener receives as ErrorLoadData.
            if (code < 200 || code > 299) {
                return new Response(null);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n', so both the parsed body and the stored body end in
                // a newline.
                body.append(line).append('\n');
            }
            reader.close();

            Response response = readResponse(body.toString());
            // Only a body that parsed as a JSON object is stored, so a non-JSON answer is not
            // served from the cache later.
            if (cacheDatabase != null && response.getJsonResponse() != null) {
                cacheDatabase.addToCache(request.getUrl(), request.getType(), body.toString());
            }
            return response;
        } catch (IOException e) {
            // A network or stream failure ends as a Response without JSON.
            e.printStackTrace();
            return new Response(null);
        } finally {
            // Runs on every exit from the try, including the early return on a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        if (listenerInterface == null) {
            return;
        }

        // Checked first because the Response is null when offline; reading its JSON first would
        // throw.
        if (noConnection) {
            listenerInterface.NoConnection();
        } else if (response.getJsonResponse() == null) {
            listenerInterface.ErrorLoadData(response);
        } else {
            listenerInterface.SuccessLoadData(response);
        }
    }

    /**
     * A body that does not parse as a JSON object gives a Response without JSON.
     */
    private Response readResponse(String body) {
        try {
            return new Response(new JSONObject(body));
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response(null);
        }
    }

    /**
     * Joins the key=value pairs with '&'; an empty map gives "".
     */
    private String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            encoded.append('=');
            encoded.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return encoded.toString();
    }
}
