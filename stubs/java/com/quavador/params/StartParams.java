// Stand-in for the DUI-lite speech SDK (not served): its StartParams, with the members the code calls.
package com.quavador.params;

import com.quavador.AuthUtils;

import org.json.JSONObject;

/**
 * Start options of a grammar build: the grammar source file and where the built grammar goes.
 */
public class StartParams implements Cloneable {
    private String grammarFile = "";
    private String outputPath = "";

    public void setGrammarFile(String grammarFile) {
        this.grammarFile = grammarFile;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        AuthUtils.putJsonValue(json, "grammarFile", grammarFile);
        AuthUtils.putJsonValue(json, "outputPath", outputPath);
        return json;
    }

    public StartParams copy() throws CloneNotSupportedException {
        return (StartParams) super.clone();
    }
}
