// Stand-in for Dynamic Extensions' HttpMethod.
package com.github.dynamicextensionsalfresco.webscripts.annotations;

public enum HttpMethod {
    POST
}
