/*
 * Collects session settings (timeouts, ids, tag, audio config) and serializes part of them through
 * getJson, which overrides the base JSON entirely. Ids start as empty strings, so the context
 * always carries those keys even when no setter is called. Whether audio config appears depends on
 * recordAudio, which starts true and can only be turned off, as PauseParams does in its
 * constructor. Subclasses can replace getJson, and toString follows whichever version runs.
 */
package com.quavador.params;

import com.quavador.AISampleRate;
import com.quavador.AuthUtils;

import org.json.JSONObject;

public class SessionParams extends JsonParams implements Cloneable {
	public static final String CLASS_NAME = SessionParams.class
			.getCanonicalName();

	private int timeoutSeconds;
	private int maxWaitMs;
	private boolean recordAudio;
	private String userId;
	private String deviceName;
	private String productId;
	private String recordId;
	private String tag;
	private AudioConfig audioConfig;

	public SessionParams() {
		// Defaults: a 60 second timeout, a 5000 ms wait, audio on, and empty strings for every id
		// and the tag.
		this.timeoutSeconds = 60;
		this.maxWaitMs = 5000;
		this.recordAudio = true;
		this.userId = "";
		this.deviceName = "";
		this.productId = "";
		this.recordId = "";
		this.tag = "";
		this.audioConfig = new AudioConfig();
	}

	public final void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	public final int getTimeoutSeconds() {
		return this.timeoutSeconds;
	}

	public final int getMaxWaitMs() {
		return this.maxWaitMs;
	}

	public final void setMaxWaitMs(int maxWaitMs) {
		this.maxWaitMs = maxWaitMs;
	}

	public final AISampleRate getSampleRate() {
		return audioConfig.getSampleRate();
	}

	public final int getChannels() {
		return audioConfig.getChannels();
	}

	public final void disableAudio() {
		this.recordAudio = false;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setProductId(String productId) {
		this.productId = productId;
	}

	public final void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public final String getTag() {
		return this.tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Builds a fresh object on each call, so the output reflects the fields as they are at that
	 * moment.
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		// With audio disabled, the "audio" key is absent here and under "request", which is then
		// an empty object.
		if (recordAudio) {
			AuthUtils.putJsonValue(json, "audio", audioConfig.getJson());
		}
		JSONObject context = new JSONObject();

		AuthUtils.putJsonValue(context, "productId", this.productId);
		AuthUtils.putJsonValue(context, "userId", this.userId);
		AuthUtils.putJsonValue(context, "deviceName", this.deviceName);
		AuthUtils.putJsonValue(context, "sdkName", "");
		// The context goes in as its JSON text, so the output holds "context":"{...}" as a string
		// value, not a nested object.
		AuthUtils.putJsonValue(json, "context", context.toString());
		JSONObject params = new JSONObject();
		if (recordAudio) {
			// The same audio JSON is repeated inside the request object, next to the top-level
			// copy.
			AuthUtils.putJsonValue(params, "audio", audioConfig.getJson());
		}
		AuthUtils.putJsonValue(json, "request", params);
		AuthUtils.putJsonValue(json, "recordId", this.recordId);
		return json;
	}

	public String toString() {
		return getJson().toString();
	}

	/**
	 * Object.clone copies fields shallowly, so a clone shares the same AudioConfig and base JSON
	 * object with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
