/*
 * Drives AsyncConnection end to end: a Request with URL, method, type, cache flag and form
 * parameters is executed and a listener callback is awaited. Cases cover a cached answer served
 * without a server, a failed call, a non-JSON body, no active network, and a POST whose parameters
 * the local server shows back in its log. One test runs BuildingActivity against the local server
 * and checks that its answer reached CacheDatabase.
 */
package com.lanbetra.mocak;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import com.lanbetra.mocak.AboutMuseum.BuildingActivity;
import com.lanbetra.mocak.Communication.AsyncConnection;
import com.lanbetra.mocak.Communication.CommunicationListenerInterface;
import com.lanbetra.mocak.Communication.Request;
import com.lanbetra.mocak.Communication.Response;
import com.lanbetra.mocak.Database.CacheDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTTP layer (Communication/*) and its response cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CommTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the one callback an AsyncConnection makes. */
    private static class Recorder implements CommunicationListenerInterface {
        /**
         * Stays null until the connection answers, which is what run() polls on; response is kept
         * only on success.
         */
        String callback;
        Response response;

        @Override public void SuccessLoadData(Response response) { callback = "success"; this.response = response; }
        @Override public void ErrorLoadData(Response response) { callback = "error"; }
        @Override public void NoConnection() { callback = "noConnection"; }
    }

    /**
     * In these tests method 0 is used for the POST and 1 otherwise; type 1 matches the type under
     * which the cached row is stored.
     */
    private Recorder run(String url, int method, boolean cache, String... params) throws Exception {
        Request request = new Request();
        request.setUrl(url);
        request.setMethod(method);
        request.setType(1);
        request.setCache(cache);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        final Recorder recorder = new Recorder();
        AsyncConnection connection = new AsyncConnection();
        connection.setContext(app);
        connection.setListenerInterface(recorder);
        // execute works asynchronously, so run() waits for the recorder before returning it.
        connection.execute(request);
        TestSupport.waitFor("a callback", new Callable<Boolean>() {
            @Override public Boolean call() { return recorder.callback != null; }
        });
        return recorder;
    }

    @Test
    public void buildingScreenFillsFromTheApiAndCachesTheAnswer() throws Exception {
        TestSupport.startServer();
        final BuildingActivity activity = Robolectric.buildActivity(BuildingActivity.class).setup().get();
        TestSupport.waitFor("building paragraphs", new Callable<Boolean>() {
            @Override public Boolean call() {
                return ((LinearLayout) activity.findViewById(R.id.container_view)).getChildCount() > 0;
            }
        });
        // The cache key is the full request URL: api_host, the building endpoint, then "pl".
        String url = app.getString(R.string.api_host) + app.getString(R.string.api_get_building) + "pl";
        assertNotNull(new CacheDatabase(app).getFromCache(url));
    }

    @Test
    public void cachedAnswerIsServedWithoutTheServer() throws Exception {
        new CacheDatabase(app).addToCache("http://localhost:1/x", 1, "{\"status\":\"cached\"}");
        // Nothing listens on port 1, so success can only come from the cache row stored above.
        Recorder recorder = run("http://localhost:1/x", 1, true);
        assertEquals("success", recorder.callback);
        assertEquals("cached", recorder.response.getJsonResponse().getString("status"));
    }

    @Test
    public void failedCallGoesToErrorLoadData() throws Exception {
        // With no cache row and no server the call fails; the network is still up, so error is
        // expected rather than noConnection.
        assertEquals("error", run("http://localhost:1/x", 1, true).callback);
    }

    @Test
    public void nonJsonAnswerGoesToErrorLoadData() throws Exception {
        TestSupport.startServer();
        // The image endpoint answers with image bytes, not JSON, so the error callback fires even
        // though the server replied.
        assertEquals("error", run(app.getString(R.string.api_host) + "/image?file=red.png", 1, false).callback);
    }

    @Test
    public void withoutNetworkTheListenerGetsNoConnection() throws Exception {
        // A null active network must lead to NoConnection instead of success or error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("noConnection", run("http://localhost:1/x", 1, true).callback);
    }

    @Test
    public void postSendsTheParamsFormEncoded() throws Exception {
        TestSupport.startServer();
        String url = app.getString(R.string.api_host) + "/log-data";
        // Non-ASCII letters, & and = would break an unencoded form body; the nanoTime suffix makes
        // the value unique, so an entry from an earlier run cannot match.
        String device = "Łódź a&b=" + System.nanoTime();
        assertEquals("success", run(url, 0, false, "device", device, "minor", "3").callback);
        InputStream log = new URL(url).openStream();
        JSONArray entries = new JSONArray(new Scanner(log, "UTF-8").useDelimiter("\\A").next());
        log.close();
        boolean found = false;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // |= keeps found true once any entry matches both device and minor.
            found |= device.equals(entry.getString("device")) && "3".equals(entry.getString("minor"));
        }
        assertTrue(found);
    }
}
