/*
 * Unchecked exception with an optional message, so throwers need not declare it.
 */
package org.velreren.video.router.c;

public class RouteException extends RuntimeException {

    public RouteException() {
    }

    public RouteException(String message) {
        super(message);
    }
}
