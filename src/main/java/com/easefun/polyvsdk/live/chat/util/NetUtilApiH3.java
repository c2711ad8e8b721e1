package com.easefun.polyvsdk.live.chat.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the API clients (PolyvLive_Status, PolyvLiveOneJson, PolyvLivePPTContent): init/initS
 * prepare a request, getData/getDataS run it on a worker thread and hand the body to the
 * NetUtilCallListener there; callOnSuccess delivers the result on the main thread. Failures go to
 * the listener's fail with the caller's failCodes: [0] the request could not be made, [1] no
 * connection (refused, unknown host, connect timeout), [2] read timeout, [3] an HTTP code other
 * than 200, [4] the answer could not be handled. shutdown cancels what is under way; the
 * instance can be used again afterwards.
 */
public class NetUtilApiH3 {
    public static final long CONNECT_TIMEOUT = 5000;
    public static final long READ_TIMEOUT = 10000;

    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "NetUtilApiH3");
        thread.setDaemon(true);
        return thread;
    });

    private NetUtil netUtil;
    private final List<NetUtil> running = new ArrayList<>();
    private volatile int generation;

    public void init(String url, String method, int connectTimeoutRetryCount, boolean useCaches, boolean followRedirects) {
        netUtil = new NetUtil(url, method, connectTimeoutRetryCount, useCaches, followRedirects, null);
    }

    public void initS(String url, String method, int readTimeoutRetryCount, boolean useCaches, boolean followRedirects) {
        netUtil = new NetUtil(url, method, readTimeoutRetryCount, useCaches, followRedirects, null);
    }

    public void getData(NetUtilFailListener listener, NetUtilCallListener callListener, int[] failCodes) {
        getDataS(listener, callListener, failCodes, READ_TIMEOUT, CONNECT_TIMEOUT);
    }

    public void getDataS(final NetUtilFailListener listener, final NetUtilCallListener callListener, final int[] failCodes,
                         final long readTimeout, final long connectTimeout) {
        final NetUtil request = netUtil;
        final int gen = generation;
        synchronized (running) {
            running.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = request.request(readTimeout, connectTimeout);
                    if (gen == generation)
                        callListener.success(body);
                } catch (NetUtil.Failure e) {
                    callOnFail(gen, listener, e.getMessage(), failCodes[e.index]);
                } catch (Exception e) {
                    callOnFail(gen, listener, "answer not handled: " + e, failCodes[NetUtil.FAIL_ANSWER]);
                } finally {
                    synchronized (running) {
                        running.remove(request);
                    }
                }
            }
        });
    }

    /**
     * Runs onListener on the main thread, unless shutdown came first or there is no listener.
     */
    public void callOnSuccess(final Object listener, final NetUtilOnListener onListener) {
        final int gen = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && listener != null)
                    onListener.on();
            }
        });
    }

    private void callOnFail(final int gen, final NetUtilFailListener listener, final String failTips, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && listener != null)
                    listener.fail(failTips, code);
            }
        });
    }

    public void shutdown() {
        generation++;
        synchronized (running) {
            for (NetUtil request : running)
                request.cancel();
            running.clear();
        }
    }

    public static NetUtil syncInit(String url, String method, int readTimeoutRetryCount, boolean useCaches, boolean followRedirects,
                                   NetUtilGetListener getListener) {
        return new NetUtil(url, method, readTimeoutRetryCount, useCaches, followRedirects, getListener);
    }

    /**
     * Runs the request on the calling thread; the listener is called on it too.
     */
    public static void syncGetData(NetUtilFailListener listener, NetUtilCallListener callListener, int[] failCodes, NetUtil netUtil) {
        String body;
        try {
            body = netUtil.request(READ_TIMEOUT, CONNECT_TIMEOUT);
        } catch (NetUtil.Failure e) {
            if (listener != null)
                listener.fail(e.getMessage(), failCodes[e.index]);
            return;
        }
        try {
            callListener.success(body);
        } catch (Exception e) {
            if (listener != null)
                listener.fail("answer not handled: " + e, failCodes[NetUtil.FAIL_ANSWER]);
        }
    }
}
