// Stand-in for the Turing robot SDK (not served): its c, with the members the code calls.
package com.brabevio.androidsdk.c;

import com.brabevio.androidsdk.TTSListener;

/**
 * A speech synthesizer: a(String) speaks (0 on success), a() stops, b() cancels, c() pauses, d() resumes.
 */
public interface c {
    int a(String text);

    void a();

    void b();

    void c();

    void d();

    void a(TTSListener listener);
}
