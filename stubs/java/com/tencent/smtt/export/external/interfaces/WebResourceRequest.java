// Stand-in for the X5 web engine's WebResourceRequest: a resource request made by a page.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * Only the URL is given; X5's request also carries the method and headers.
 */
public interface WebResourceRequest {

    Uri getUrl();
}
