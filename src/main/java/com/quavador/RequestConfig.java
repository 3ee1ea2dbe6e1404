package com.quavador;

import android.content.Context;

import java.util.Map;

/**
 * Holds per-request settings: an enabled switch, a names array, a header map and a force-refresh
 * flag, plus access to the context stored in AuthUtils. Both clone and copy go through
 * Object.clone, so copies are shallow and share the names array and headers map with the original.
 */
public class RequestConfig implements Cloneable{
    private boolean enabled = true;
    private String[] names;
    Map<String,String> headers;
    private boolean forceRefresh = false;

    public RequestConfig(){

    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        RequestConfig config = this.copy();
        return config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Context getAppContext() {
        return AuthUtils.getAppContext();
    }

    public final void setNames(String[] names) {
        this.names = names;
    }

    public final String[] getNames() {
        return names;
    }

    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }


    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final boolean isForceRefresh() {
        return forceRefresh;
    }

    public final void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public RequestConfig copy() throws  CloneNotSupportedException{
        // This does not throw here because the class implements Cloneable, and a subclass gets a
        // copy of its own runtime type.
        RequestConfig config = (RequestConfig)super.clone();
        return config;
    }
}
