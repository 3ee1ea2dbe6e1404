// Stand-in for the X5 web engine's ValueCallback: receives a value later, as Android's does.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
