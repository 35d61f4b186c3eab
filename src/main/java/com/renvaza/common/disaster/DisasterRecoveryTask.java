/*
 * Runs a background HTTP GET that asks a switch service whether disaster recovery is on. The
 * configured app id is added as a query parameter when one is set. The JSON reply is parsed on the
 * worker thread into a boolean, which onPostExecute hands to the callback on the UI thread.
 */
package com.renvaza.common.disaster;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.renvaza.common.config.SdkConfigurator;
import com.renvaza.common.callback.Callback2;
import com.renvaza.common.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：灾备检测异步任务 AsyncTask => <请求URL参数，进度单元，返回结果参数>
 **/
public class DisasterRecoveryTask extends AsyncTask<String, Void, Boolean> {

    private Callback2<Boolean> callback = null;

    public DisasterRecoveryTask(Callback2<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * => 在后台异步发送请求，并等待结果信息 doInBackground()方法的返回值类型，就是onPostExecute()的参数类型
     */
    @Override
    protected Boolean doInBackground(String... params) {
        String url;
        // A null or empty app id leaves out the appid parameter entirely rather than sending it
        // blank.
        if (TextUtils.isEmpty(SdkConfigurator.getInstance().getAppId())) {
            url = "http://switch.example:9080/get_switch_data.html";
        } else {
            url = "http://switch.example:9080/get_switch_data.html?appid=" + SdkConfigurator.getInstance().getAppId();
        }
        Log.d("DisasterRecoveryTask", "request url = " + url);

        String result = HttpUtils.getSync(url);
        Log.d("DisasterRecoveryTask", "request result = " + result);

        // An empty or failed response counts as switch off, the same as a parse error.
        if (TextUtils.isEmpty(result))
            return false;

        try {
            JSONObject object = new JSONObject(result);
            // The data field holds JSON encoded as a string, so it is parsed a second time; a
            // missing field or a missing result gives false.
            String dataStr = object.optString("data");
            JSONObject dataJson = new JSONObject(dataStr);
            int hydraSwitch = dataJson.optInt("result");

            Log.d("DisasterRecoveryTask", "request hydraSwitch = " + hydraSwitch);
            return hydraSwitch == 1;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * => 后台返回结果后，运行在UI线程中
     */
    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    /**
     * => RESULT传递给监听类
     */
    protected void deliverResult(Boolean result) {
        // Without a callback the result is dropped.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
