// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: f is Callback.
package a;

import java.io.IOException;

public interface f {
    /** onFailure */
    void a(IOException e);

    /** onResponse */
    void a(e call, A response) throws IOException;
}
