// Stand-in for the DUI-lite speech SDK (not served): its AudioConfig, with the members the code calls.
package com.quavador.params;

import com.quavador.AISampleRate;
import com.quavador.AuthUtils;

import org.json.JSONObject;

/**
 * Recording format of a session: 16 kHz, mono, 16-bit PCM.
 */
public class AudioConfig {
    private final AISampleRate sampleRate = AISampleRate.SAMPLE_RATE_16K;
    private final int channels = 1;

    public AISampleRate getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        AuthUtils.putJsonValue(json, "audioType", "wav");
        AuthUtils.putJsonValue(json, "sampleRate", sampleRate.getValue());
        AuthUtils.putJsonValue(json, "channel", channels);
        AuthUtils.putJsonValue(json, "sampleBytes", 2);
        return json;
    }
}
