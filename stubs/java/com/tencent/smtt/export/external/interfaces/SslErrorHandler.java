// Stand-in for the X5 web engine's SslErrorHandler: cancels a load that hit a certificate error.
package com.tencent.smtt.export.external.interfaces;

/**
 * Only cancel is offered; X5's handler can also proceed with the load.
 */
public interface SslErrorHandler {

    void cancel();
}
