// Stand-in for Dynamic Extensions' @Behaviour: binds a bean's policy methods to the named classes.
package com.github.dynamicextensionsalfresco.behaviours.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Behaviour {
    String[] value();

    Event event();
}
