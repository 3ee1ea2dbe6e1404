// Stand-in for the X5 web engine's IX5WebChromeClient: holds the custom-view callback type.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
