// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a Graph object as a map of properties.
package com.facebook.model;

import java.util.Map;

public class GraphObject
{
    private final Map<String, Object> properties;

    public GraphObject(Map<String, Object> p_properties)
    {
        properties = p_properties;
    }

    public Object getProperty(String p_name)
    {
        return properties.get(p_name);
    }
}
