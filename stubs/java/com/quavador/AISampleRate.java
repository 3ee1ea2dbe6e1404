// Stand-in for the DUI-lite speech SDK (not served): its AISampleRate, with the members the code calls.
package com.quavador;

/**
 * Audio sample rates the engines accept.
 */
public enum AISampleRate {
    SAMPLE_RATE_8K(8000),
    SAMPLE_RATE_16K(16000);

    private final int value;

    AISampleRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
