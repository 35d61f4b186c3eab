/*
 * Defines a BaseError subtype whose create factory returns a new instance with no message set.
 */
package com.iqiyi.hcim.entity;

public class ConflictError extends BaseError {

    public static ConflictError create(String json) {
        return new ConflictError();
    }
}
