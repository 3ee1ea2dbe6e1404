// Stand-in for http.RequestUrl of the speech SDK copied into com.quavador: the path and query of a request address.
package http;

import java.net.URI;

public class RequestUrl {
    private final URI uri;

    public RequestUrl(String url) {
        this.uri = URI.create(url);
    }

    public String getPath() {
        return uri.getRawPath();
    }

    public String getQuery() {
        return uri.getRawQuery();
    }
}
