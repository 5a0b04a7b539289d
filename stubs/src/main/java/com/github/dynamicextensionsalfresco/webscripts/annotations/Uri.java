// Stand-in for Dynamic Extensions' @Uri: a webscript method served at these uris with this HTTP method.
package com.github.dynamicextensionsalfresco.webscripts.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Uri {
    String[] value();

    HttpMethod method();
}
