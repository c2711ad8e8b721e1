/*
 * Runs an HTTP GET on a new background thread, parses the body as a JSON object and passes it, or
 * a failure signal, to an optional listener.
 */
package com.calvelia.sdk;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class HttpGetAsync {
    interface ResponseEventListener {
        void onSuccess(JSONObject json);

        void onFailure();
    }

    static void execute(final String url, final ResponseEventListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One client per call, always shut down in finally.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = httpClient.execute(new HttpGet(url));

                    if(listener != null) {
                        // Called on the worker thread; an exception from parsing or from onSuccess
                        // itself also ends in onFailure.
                        listener.onSuccess(new JSONObject(EntityUtils.toString(httpResponse.getEntity())));}
                } catch (Exception e) {
                    if(listener != null) {
                        listener.onFailure();}
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
