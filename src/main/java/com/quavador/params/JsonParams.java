/*
 * Base for parameter objects that render as JSON. setCoreType writes into the held object, and
 * getJson and toString expose it unless a subclass overrides getJson.
 */
package com.quavador.params;

import com.quavador.AuthUtils;

import org.json.JSONObject;

public abstract class JsonParams {
	private JSONObject json = new JSONObject();

	protected final void setCoreType(String coreType) {
		AuthUtils.putJsonValue(json, "coreType", coreType);
	}

	public JSONObject getJson() {
		return json;
	}

	public String toString() {
		return getJson().toString();
	}
}
