/*
 * Compiles a local grammar with the Gram engine through messages handled by the EngineProcessor
 * base. create sets up the processor and posts MSG_NEW, start posts MSG_START, and handleMessage
 * runs each message according to the current state. The state moves from IDLE to NEWED when init
 * succeeds, from NEWED to RUNNING when compilation succeeds, back to NEWED on an error, and to
 * IDLE on release. Results go out as callbacks: MSG_INIT with 0 or -1, MSG_GRAMMAR_SUCCESS with
 * the output path, or MSG_ERROR with an AIError.
 */
package com.quavador.grammar;

import android.os.Message;

import com.quavador.AIError;
import com.quavador.EngineProcessor;
import com.quavador.common.Logger;
import com.quavador.kernel.Gram;
import com.quavador.listener.Listener;
import com.quavador.params.StartParams;
import com.quavador.request.Request2;

public final class GrammarProcessor extends EngineProcessor {
    private Gram grammar;

    public final void create(Listener listener, Request2 request) {
        setup(listener, request.getContext(), "AIGrammarProcessor");
        // The engine is created before MSG_NEW is posted, so the handler can initialise it.
        grammar = new Gram();
        sendMessage(MessageType.MSG_NEW, request);
    }

    public final void start(StartParams params) {
        // The start message is posted only when busyCount is zero; otherwise the call goes to
        // onBusy.
        if (busyCount == 0) {
            try {
                // A copy is queued, so later caller changes to the params do not reach the
                // handler. If copying fails, nothing is posted and no callback fires.
                sendMessage(MessageType.MSG_START, params.copy());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            onBusy();
        }
    }

    @Override
    protected final void handleMessage(MessageType msgType, Message msg) {
        StartParams startParams;

        switch (msgType) {
            case MSG_NEW:
                if (state == StateType.STATE_IDLE) {
                    Request2 req = (Request2) msg.obj;
                    int error = 0;
                    if (req != null) {
                        applyRequest(req);
                        String config = req.toJson().toString();
                        Logger.debug("AIGrammarProcessor", "config: " + config);
                        // A nonzero return from init counts as success and a zero return as
                        // failure.
                        if ((this.grammar.init(config)) != 0L) {
                            Logger.debug("AIGrammarProcessor", "\u5f15\u64ce\u521d\u59cb\u5316\u6210\u529f");
                            setState(StateType.STATE_NEWED);
                        } else {
                            Logger.error("AIGrammarProcessor", "\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25,\u8bf7\u68c0\u67e5\u8d44\u6e90\u6587\u4ef6\u662f\u5426\u5728\u6307\u5b9a\u8def\u5f84\u4e0b\uff01");
                            error = -1;
                        }
                    } else {
                        error = -1;
                    }

                    if (error == 0) {
                        setState(StateType.STATE_NEWED);
                    }
                    // MSG_INIT fires on every path, including a null request. On failure the state
                    // stays IDLE, so a later MSG_NEW can retry.
                    callback(CallbackType.MSG_INIT, Integer.valueOf(error));
                    return;
                }
                reportInvalidState("new");
                return;
            case MSG_RELEASE:
                if (state != StateType.STATE_IDLE) {
                    // After release the engine reference is null; create makes a new one.
                    this.grammar.destroy();
                    this.grammar = null;

                    setState(StateType.STATE_IDLE);
                    onReleased();
                } else {
                    reportInvalidState("release");
                }
                return;
            case MSG_START:
                if (state == StateType.STATE_NEWED) {
                    startParams = (StartParams) msg.obj;
                    String params = startParams.toJson().toString();
                    Logger.debug("AIGrammarProcessor", "params: " + params);
                    // A return of 0 means the grammar compiled. Because RUNNING is not NEWED, a
                    // further start is reported as invalid until an error returns the state to
                    // NEWED.
                    if (this.grammar.start(params) == 0) {
                        callback(CallbackType.MSG_GRAMMAR_SUCCESS, startParams.getOutputPath());
                        setState(StateType.STATE_RUNNING);
                    } else {
                        // The failure is posted as MSG_ERROR, so the error path below resets the
                        // state and notifies the listener.
                        sendMessage(MessageType.MSG_ERROR, new AIError(70927, "\u672c\u5730\u8bed\u6cd5\u6587\u4ef6\u7f16\u8bd1\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5xbnf\u6587\u4ef6\u8def\u5f84\u6216\u6587\u672c\u662f\u5426\u5408\u6cd5"));
                        return;
                    }
                } else {
                    reportInvalidState("start");
                }
                return;
            case MSG_ERROR:
                AIError error = (AIError) msg.obj;
                Logger.warn("AIGrammarProcessor", error.toString());
                // In IDLE an error is only logged. Otherwise the state falls back to NEWED, so
                // start can be called again.
                if (state != StateType.STATE_IDLE) {
                    setState(StateType.STATE_NEWED);

                    CallbackType callbackType = CallbackType.MSG_ERROR;
                    callback(callbackType, error);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onEnd() {

    }

    @Override
    public final void onReset() {

    }
}
