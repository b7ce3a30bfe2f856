package com.atlassian.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's plug-in information: the plugin-info params of a descriptor.
 */
public class PluginInformation {

    private final Map<String, String> parameters = new HashMap<>();

    public Map<String, String> getParameters() {
        return parameters;
    }
}
