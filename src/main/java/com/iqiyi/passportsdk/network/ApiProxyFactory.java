/*
 * Turns an annotated interface into a dynamic proxy in which each method call builds an ApiCall
 * describing an HTTP request but does not send it. invokeApi first reads the method's annotations
 * for the HTTP method, URL and priority. It then reads each parameter's Alias annotation to
 * collect name/value pairs: for GET they are URL-encoded into a query string, otherwise they go
 * into a key-sorted TreeMap. CommonParams then adds the shared fields and signing, to the URL for
 * GET or to the map otherwise, and the proxy returns the result of the ApiCall setter chain.
 */
package com.iqiyi.passportsdk.network;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.annotation.Alias;
import com.iqiyi.passportsdk.annotation.HttpMethod;
import com.iqiyi.passportsdk.annotation.Priority;
import com.iqiyi.passportsdk.annotation.Tag;
import com.iqiyi.passportsdk.http.call.ApiCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.TreeMap;

import org.json.JSONObject;

public class ApiProxyFactory {

    /**
     * apiClass must be an interface, as Proxy.newProxyInstance requires; every call on the proxy
     * is routed to invokeApi with the reflected Method and its arguments.
     */
    public static Object createProxy(final Class apiClass) {
        return Proxy.newProxyInstance(apiClass.getClassLoader(), new Class[]{apiClass},
                new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return invokeApi(method, args);
            }
        });
    }

    /**
     * Defaults apply when annotations are absent: method 1 (POST handling), priority 0, and a null
     * URL if the method has no Tag.
     */
    private static Object invokeApi(Method reflectMethod, Object[] args) {

        StringBuilder sb = new StringBuilder();

        String url = null;
        // 0: GET，参数拼在url上；其余按POST处理
        int method = 1;
        int priority = 0;

        Logger.log("ApiProxyFactory--->", "createDefaultHttpRequest");

        Annotation[] reflectAnnotations = reflectMethod.getAnnotations();
        for (Annotation annotation : reflectAnnotations) {
            if (annotation instanceof HttpMethod) {
                method = ((HttpMethod) annotation).value();
            } else if (annotation instanceof Tag) {
                url = ((Tag) annotation).tag();
            } else if (annotation instanceof Priority) {
                priority = ((Priority) annotation).priority();
            }
        }

        Annotation[][] annotations = reflectMethod.getParameterAnnotations();
        int annotationsLength = annotations.length;

        Logger.log("ApiProxyFactory--->", "params count is " + annotationsLength);

        boolean isTreeMapParam = false;
        TreeMap<String, String> treeMapParams = null;
        // Index i in the parameter-annotation array lines up with args[i]; for a no-argument
        // method args is null, but the length is 0 then, so args is never read.
        for (int i = 0; i < annotationsLength; i++) {
            Annotation[] paramAnnotations = annotations[i];
            for (Annotation annotation : paramAnnotations) {
                if (annotation instanceof Alias) {
                    Alias alias = (Alias) annotation;
                    // A null argument is sent as an empty value, so the key is still present, for
                    // example "a=" in the query.
                    String v = "";
                    if (args[i] != null) {
                        v = args[i].toString();
                    }
                    // Set for any aliased parameter whatever the HTTP method, so it means "at
                    // least one Alias was found", not "the map is in use".
                    isTreeMapParam = true;
                    if (method == 0) {
                        // Example: alias "a" with value "x y" appends "a=x%20y&", because
                        // Uri.encode escapes the space.
                        sb.append(alias.alias()).append("=").append(Uri.encode(v)).append("&");
                    } else {
                        if (treeMapParams == null) {
                            treeMapParams = new TreeMap<>();
                        }
                        // The TreeMap keeps keys sorted; if two parameters share an alias, the
                        // later one wins.
                        treeMapParams.put(alias.alias(), v);
                    }
                }
            }
        }

        if (treeMapParams != null)
        {
            Logger.log("ApiProxyFactory--->", "passport treemap size is : " + treeMapParams.size() + " value is : " + treeMapParams.toString());
        }
        else
        {
            Logger.log("ApiProxyFactory--->", "passport treemap is empty");
        }

        ApiCall apiCall = ApiCall.create(JSONObject.class)
                .setMethod(method)
                .build();

        // Without aliased parameters, GET signs the bare annotated URL, and POST sends a fresh map
        // holding only the common parameters and signature.
        if (!isTreeMapParam) {
            if (method == 0) {
                url = CommonParams.signUrl(url);
                return apiCall.setUrl(url);
            } else {
                TreeMap<String, String> params = new TreeMap<>();
                CommonParams.addCommonParams(params);
                return apiCall.setUrl(url).setParams(params);
            }
        }

        if (method == 0) {
            String other = sb.toString();
            if (!TextUtils.isEmpty(other)) {
                // Drops the trailing '&', so "a=1&b=2&" becomes "a=1&b=2". Values go in
                // URL-encoded.
                url = PBUtils.appendQueryParam(url, other.substring(0, other.length() - 1));
            }
            url = CommonParams.signUrl(url);
            return apiCall.setUrl(url);
        } else {
            // Priority 1 copies the SDK's extra params first and then adds common params, which
            // overwrite matching keys except app_version. Priority 2 adds the qd_ec marker and
            // signs with the cached variant. Any other value uses the plain path.
            if (priority == 1) {
                CommonParams.copyParams(treeMapParams, com.iqiyi.passport.api.PassportClient.getSdkConfig().getExtraParams());
                CommonParams.addCommonParams(treeMapParams);
            } else if (priority == 2) {
                CommonParams.addCommonParamsWithEc(treeMapParams);
            } else {
                CommonParams.addCommonParams(treeMapParams);
            }
            return apiCall.setUrl(url).setParams(treeMapParams);
        }
    }
}
