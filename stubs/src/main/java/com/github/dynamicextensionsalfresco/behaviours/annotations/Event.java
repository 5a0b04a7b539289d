// Stand-in for Dynamic Extensions' Event: when a bound policy fires.
package com.github.dynamicextensionsalfresco.behaviours.annotations;

public enum Event {
    COMMIT
}
