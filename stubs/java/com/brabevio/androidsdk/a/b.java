// Stand-in for the Turing robot SDK (not served): its b, with the members the code calls.
package com.brabevio.androidsdk.a;

import com.brabevio.androidsdk.RecognizeListener;

/**
 * A speech recogniser: a() starts a session (0 on success), b() stops recording, c() cancels.
 */
public interface b {
    int a();

    void b();

    void c();

    void a(RecognizeListener listener);
}
