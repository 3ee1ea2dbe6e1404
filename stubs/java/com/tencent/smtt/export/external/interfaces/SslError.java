// Stand-in for the X5 web engine's SslError: the certificate error of a page load.
package com.tencent.smtt.export.external.interfaces;

/**
 * Empty here; X5's SslError gives the certificate, the primary error and the URL.
 */
public interface SslError {
}
