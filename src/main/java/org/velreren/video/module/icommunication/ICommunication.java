package org.velreren.video.module.icommunication;

/**
 * A module registered with ModuleManager: synchronous reads (getDataFromModule) and requests
 * answered through a Callback (sendDataToModule).
 */
public interface ICommunication<T extends ModuleBean> {
    String getModuleName();

    <V> V getDataFromModule(T bean);

    void sendDataToModule(T bean);

    <V> void sendDataToModule(T bean, Callback<V> callback);
}
