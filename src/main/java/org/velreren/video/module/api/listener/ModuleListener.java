/*
 * Empty marker interface, so implementing it adds no methods to a class.
 */
package org.velreren.video.module.api.listener;

public interface ModuleListener {
}
