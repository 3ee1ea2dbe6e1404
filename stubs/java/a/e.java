// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: e is Call, handing on to okhttp3.
package a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** enqueue(callback); the callback runs on OkHttp's worker thread. */
    public void a(final f callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                callback.a(ex);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.a(e.this, new A(response));
            }
        });
    }
}
