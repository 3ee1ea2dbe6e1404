// Stand-in for the DUI-lite speech SDK (not served): its AIError, with the members the code calls.
package com.quavador;

/**
 * An engine error: a numeric id and a message.
 */
public class AIError {
    private int errId;
    private String error;

    public AIError() {
    }

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "AIError{errId=" + errId + ", error=" + error + "}";
    }
}
