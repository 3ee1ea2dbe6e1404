// Stand-in for the DUI-lite speech SDK (not served): its EngineProcessor, with the members the code calls.
package com.quavador;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quavador.common.Logger;
import com.quavador.listener.Listener;
import com.quavador.request.Request2;

/**
 * Base of the engine processors: a message loop on its own thread, a state, and callbacks to a {@link Listener}
 * on the main thread. Subclasses handle the messages in {@link #handleMessage(MessageType, Message)}.
 */
public abstract class EngineProcessor {
    public enum MessageType {
        MSG_NEW, MSG_START, MSG_RELEASE, MSG_ERROR
    }

    public enum StateType {
        STATE_IDLE, STATE_NEWED, STATE_RUNNING
    }

    public enum CallbackType {
        MSG_INIT, MSG_GRAMMAR_SUCCESS, MSG_ERROR
    }

    protected volatile StateType state = StateType.STATE_IDLE;
    /** Jobs still running; new starts are refused while it is non-zero. */
    protected volatile int busyCount;

    private String tag = "EngineProcessor";
    private Listener listener;
    private Context context;
    private Request2 request;
    private HandlerThread thread;
    private Handler handler;

    protected abstract void handleMessage(MessageType msgType, Message msg);

    public abstract void onEnd();

    public abstract void onReset();

    protected final void setup(Listener listener, Context context, String tag) {
        this.listener = listener;
        this.context = context;
        this.tag = tag;
        thread = new HandlerThread(tag);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                EngineProcessor.this.handleMessage(MessageType.values()[msg.what], msg);
            }
        };
    }

    protected final void sendMessage(MessageType type, Object obj) {
        if (handler != null) {
            handler.obtainMessage(type.ordinal(), obj).sendToTarget();
        }
    }

    /** Asks the loop to release the engine. */
    public final void release() {
        sendMessage(MessageType.MSG_RELEASE, null);
    }

    protected final void applyRequest(Request2 request) {
        this.request = request;
    }

    protected final void setState(StateType state) {
        Logger.debug(tag, "state " + this.state + " -> " + state);
        this.state = state;
    }

    protected final void callback(final CallbackType type, final Object data) {
        final Listener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case MSG_INIT:
                        l.onInit(data instanceof Integer ? (Integer) data : -1);
                        break;
                    case MSG_ERROR:
                        l.onError((AIError) data);
                        break;
                    default:
                        l.onResult(data == null ? null : String.valueOf(data));
                        break;
                }
            }
        });
    }

    protected final void reportInvalidState(String operation) {
        Logger.warn(tag, "invalid state " + state + " for " + operation);
        callback(CallbackType.MSG_ERROR, new AIError(-1, "invalid state " + state + " for " + operation));
    }

    protected final void onBusy() {
        callback(CallbackType.MSG_ERROR, new AIError(-1, "engine busy"));
    }

    /** Ends the message loop once the engine has been released. */
    protected final void onReleased() {
        onEnd();
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
