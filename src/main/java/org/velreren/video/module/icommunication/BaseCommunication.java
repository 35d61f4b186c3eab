package org.velreren.video.module.icommunication;

/**
 * Base of a module: a request it does not handle reads as null, and a sent request it does not
 * handle fails its callback.
 */
public abstract class BaseCommunication<T extends ModuleBean> implements ICommunication<T> {
    @Override
    public <V> V getDataFromModule(T bean) {
        return null;
    }

    @Override
    public void sendDataToModule(T bean) {
        sendDataToModule(bean, null);
    }

    @Override
    public <V> void sendDataToModule(T bean, Callback<V> callback) {
        if (callback != null) {
            callback.onFail(null);
        }
    }
}
