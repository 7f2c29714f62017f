// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the HTTP verbs of a Graph request.
package com.facebook;

public enum HttpMethod
{
    GET
}
