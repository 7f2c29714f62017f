// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): how a login is made; the stand-in has one way.
package com.facebook;

public enum SessionLoginBehavior
{
    SSO_WITH_FALLBACK
}
