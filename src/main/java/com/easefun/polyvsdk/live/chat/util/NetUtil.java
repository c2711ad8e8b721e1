/*
 * Runs one prepared HTTP request on the calling thread. request makes up to retryCount + 1 tries
 * through requestOnce, each on a new HttpURLConnection that must answer 200 and whose body is read
 * as UTF-8 text. Timeouts and failed connections are retried. A non-200 answer, a bad URL or any
 * other I/O error ends the request at once, as a Failure whose index picks the caller's fail code.
 * cancel, called from another thread, shares the volatile canceled and connection fields with the
 * running try.
 */
package com.easefun.polyvsdk.live.chat.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * One prepared HTTP request (see NetUtilApiH3.init / syncInit). A timeout or a connection that
 * cannot be made is tried again up to retryCount more times.
 */
public class NetUtil {
    /**
     * Indices into the caller's failCodes.
     */
    static final int FAIL_REQUEST = 0;
    static final int FAIL_CONNECT = 1;
    static final int FAIL_READ_TIMEOUT = 2;
    static final int FAIL_HTTP_CODE = 3;
    static final int FAIL_ANSWER = 4;

    final String url;
    final String method;
    final int retryCount;
    final boolean useCaches;
    final boolean followRedirects;
    final NetUtilGetListener getListener;
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;

    NetUtil(String url, String method, int retryCount, boolean useCaches, boolean followRedirects, NetUtilGetListener getListener) {
        this.url = url;
        this.method = method;
        // Negative counts become 0, so -3 gives one try and 2 gives three.
        this.retryCount = Math.max(0, retryCount);
        this.useCaches = useCaches;
        this.followRedirects = followRedirects;
        this.getListener = getListener;
    }

    /**
     * A failed request; index says which of the caller's failCodes applies.
     */
    static class Failure extends Exception {
        final int index;

        Failure(int index, String message) {
            super(message);
            this.index = index;
        }
    }

    /**
     * Runs the request on the calling thread and returns the body of a 200 answer.
     */
    String request(long readTimeout, long connectTimeout) throws Failure {
        Failure failure = null;
        for (int i = 0; i <= retryCount && !canceled; i++) {
            try {
                return requestOnce(readTimeout, connectTimeout);
            } catch (SocketTimeoutException e) {
                // A timeout before the connection was made is a connect timeout.
                failure = connected
                        ? new Failure(FAIL_READ_TIMEOUT, "read timeout: " + url)
                        : new Failure(FAIL_CONNECT, "connect timeout: " + url);
            } catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
                failure = new Failure(FAIL_CONNECT, "connect failed: " + url + " (" + e.getMessage() + ")");
            } catch (Failure e) {
                throw e;
            } catch (MalformedURLException | IllegalArgumentException e) {
                // MalformedURLException is caught ahead of IOException, its superclass.
                // IllegalArgumentException covers cases such as a negative timeout given to
                // setConnectTimeout.
                throw new Failure(FAIL_REQUEST, "bad request: " + url + " (" + e.getMessage() + ")");
            } catch (IOException e) {
                // Other I/O errors, such as a ProtocolException for an unknown method, are not
                // retried.
                throw new Failure(FAIL_REQUEST, "request failed: " + url + " (" + e + ")");
            }
        }
        // After the last failed try, the most recent retryable failure is thrown. If cancel
        // stopped the loop before any failure, a canceled Failure with FAIL_REQUEST is thrown
        // instead.
        throw failure != null ? failure : new Failure(FAIL_REQUEST, "canceled: " + url);
    }

    /**
     * Reset at the start of each try and set once connect returns, so a timeout can be told apart
     * as a connect or a read timeout.
     */
    private volatile boolean connected;

    private String requestOnce(long readTimeout, long connectTimeout) throws IOException, Failure {
        connected = false;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setRequestMethod(method);
            conn.setUseCaches(useCaches);
            conn.setInstanceFollowRedirects(followRedirects);
            // The long timeouts are narrowed to int milliseconds; 0 means no timeout for
            // HttpURLConnection.
            conn.setConnectTimeout((int) connectTimeout);
            conn.setReadTimeout((int) readTimeout);
            conn.connect();
            connected = true;
            // getResponseCode may wait for the answer, so a timeout here counts as a read timeout.
            int code = conn.getResponseCode();
            // Only 200 is accepted: a 204, or a 302 when redirects are not followed, also fails
            // with FAIL_HTTP_CODE.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Failure(FAIL_HTTP_CODE, "response code is " + code + ": " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, and clearing connection keeps cancel from reaching a finished
            // connection.
            conn.disconnect();
            connection = null;
        }
    }

    /**
     * Stops the request: no further tries, and a connection in progress is closed.
     */
    void cancel() {
        // Set before disconnecting so the loop in request sees it before starting another try.
        canceled = true;
        // Read once into a local because the request thread may clear connection between the check
        // and the call.
        HttpURLConnection conn = connection;
        if (conn != null)
            conn.disconnect();
    }
}
