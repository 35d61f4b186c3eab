/*
 * Checked exception for connection failures that carries an optional stanza error condition and a
 * wrapped cause kept in its own field. getMessage and toString fall back to or append these extra
 * parts, and the printStackTrace overrides print the wrapped cause.
 */
package com.iqiyi.connection;

import com.iqiyi.f.stanza.StanzaError;
import com.iqiyi.f.stanza.StreamError;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ConnectionException extends Exception {

    private StreamError detail = null;

    private StanzaError errorCondition = null;
    /**
     * Stored apart from Throwable's cause, so getCause stays null and the printStackTrace
     * overrides print this after the main trace themselves.
     */
    private Throwable nestedCause = null;

    public ConnectionException() {
    }

    public ConnectionException(String msg, StanzaError errorCondition, Throwable thr) {
        super(msg);
        this.errorCondition = errorCondition;
        this.nestedCause = thr;
    }

    public ConnectionException(Throwable thr) {
        this.nestedCause = thr;
    }

    public Throwable getNestedThrowable() {
        return this.nestedCause;
    }

    public void printStackTrace() {
        // Goes through the PrintStream overload so the nested trace is also printed to standard
        // error.
        this.printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream ps) {
        super.printStackTrace(ps);
        if(this.nestedCause != null) {
            ps.println("Nested Exception: ");
            this.nestedCause.printStackTrace(ps);
        }

    }

    public void printStackTrace(PrintWriter pw) {
        super.printStackTrace(pw);
        if(this.nestedCause != null) {
            pw.println("Nested Exception: ");
            this.nestedCause.printStackTrace(pw);
        }

    }

    public String getMessage() {
        // Fallback order is the explicit message, then the error condition's text, then detail;
        // the result is null when all are absent.
        String msg = super.getMessage();
        if(msg == null && this.errorCondition != null) {
            return this.errorCondition.toString();
        } else {
            return msg == null && this.detail != null?this.detail.toString():msg;
        }
    }

    public String toString() {
        // Example: message m, condition c and nested cause t give "m: " + c + "  -- caused by: " +
        // t; with nothing set the result is an empty string.
        StringBuilder buf = new StringBuilder();
        String msg = super.getMessage();
        if(msg != null) {
            buf.append(msg).append(": ");
        }

        if(this.errorCondition != null) {
            buf.append(this.errorCondition);
        }

        if(this.detail != null) {
            buf.append(this.detail);
        }

        if(this.nestedCause != null) {
            buf.append("  -- caused by: ").append(this.nestedCause);
        }

        return buf.toString();
    }
}
