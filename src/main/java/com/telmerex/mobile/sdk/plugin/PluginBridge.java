/*
 * Contract for plugin bridges: an initialize step plus string or JSON invoke calls, each able to
 * fail with PluginException.
 */
package com.telmerex.mobile.sdk.plugin;

import com.telmerex.mobile.sdk.exception.PluginException;

import org.json.JSONObject;

/**
 * Interface implemented by plugin bridges.
 */
public interface PluginBridge {

    void initialize() throws PluginException;
    String invoke(String param) throws PluginException;
    JSONObject invokeJson(JSONObject param) throws PluginException;


}
