// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the answer to a Graph request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject graph_object;

    Response(GraphObject p_graph_object)
    {
        graph_object = p_graph_object;
    }

    public GraphObject getGraphObject()
    {
        return graph_object;
    }
}
