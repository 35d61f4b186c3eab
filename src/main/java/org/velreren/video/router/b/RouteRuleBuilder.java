package org.velreren.video.router.b;

/**
 * Base of the route rule helpers; a parameter segment of a rule is written
 * ":" + type letter (i, f, l, d, s or none) + "{name}".
 */
public class RouteRuleBuilder {
    public static final String TYPE_INT = "i";
    public static final String TYPE_FLOAT = "f";
    public static final String TYPE_LONG = "l";
    public static final String TYPE_DOUBLE = "d";
    public static final String TYPE_STRING = "s";
}
