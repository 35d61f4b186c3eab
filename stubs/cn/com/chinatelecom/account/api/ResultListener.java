// Stand-in for the China Telecom account SDK's result listener (cn.com.chinatelecom.account.api.ResultListener, a
// vendor AAR no registry serves).
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
