package com.brabevio.androidsdk.b;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.androidsdk.HttpRequestListener;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Delivers the answers of Turing chat requests to the one registered listener, on the main thread. The Turing
 * service is not reachable from this build: a request is answered with the next reply handed to
 * {@link #queueReply(String)}, or fails (code -1) when no reply is waiting.
 */
public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private HttpRequestListener listener;
    private final Queue<String> replies = new ArrayDeque<>();
    private String lastRequest;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(HttpRequestListener listener) {
        this.listener = listener;
    }

    /** Answers one request for text. */
    public void request(String text) {
        final String reply;
        synchronized (this) {
            lastRequest = text;
            reply = replies.poll();
        }
        final HttpRequestListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reply != null) {
                    l.onSuccess(reply);
                } else {
                    l.onFail(-1, "Turing service unavailable");
                }
            }
        });
    }

    /** Queues the reply JSON that answers the next request. */
    public synchronized void queueReply(String json) {
        replies.add(json);
    }

    /** The text of the last request, or null. */
    public synchronized String lastRequest() {
        return lastRequest;
    }
}
