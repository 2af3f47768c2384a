/*
 * A JSON object that adds only this package's name to org.json's.
 */
package com.fr.json;

public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
    }

    public JSONObject(String source) {
        super(source);
    }
}
