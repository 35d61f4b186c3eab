/*
 * Supplies the ContextOperations that ContextOperationsHolder forwards every call to.
 */
package org.velreren.context.wrapper;

public interface ContextOperationsProvider{

    ContextOperations getOperations();

}
