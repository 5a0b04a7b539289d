// Stand-in for Dynamic Extensions' @OsgiService: offers the bean to other bundles.
package com.github.dynamicextensionsalfresco.osgi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OsgiService {
}
