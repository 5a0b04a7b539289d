// Stand-in for Dynamic Extensions' AuthenticationType.
package com.github.dynamicextensionsalfresco.webscripts.annotations;

public enum AuthenticationType {
    ADMIN
}
