// Stand-in for Dynamic Extensions' @WebScript: a bean whose @Uri methods are served under baseUri.
package com.github.dynamicextensionsalfresco.webscripts.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WebScript {
    String baseUri();

    String[] families();

    String defaultFormat();

    String description();
}
