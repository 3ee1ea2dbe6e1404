// Stand-in for the X5 web engine's JsResult: the pending answer to a page's JavaScript dialog,
// for a client that shows the dialog itself.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void confirm();

    void cancel();
}
