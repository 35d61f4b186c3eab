/*
 * Wraps a server reply made of a code, a message and a raw data string, built by parse and judged
 * by isSuccess. parse copies each non-null field from the JSON object. Only when data is present
 * and a parser is given does it hand the data string to the ResponseParser to fill result.
 * toString rebuilds a JSON object from code, msg and data.
 */
package com.iqiyi.hcim.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.hcim.api.ResponseParser;
import com.iqiyi.hcim.f.json.JsonUtils;

/**
 * 返回信息包装类
 */
public class ApiResponse<T> {
    public enum ResultCode {
        A00000,
        ZERO

    }

    private String code;
    private String msg;
    private String data;
    private T result;
    private String expectedSuffix;

    /**
     * Absent or JSON-null keys leave the field null. For {"code":"A00000","data":null}, result
     * stays null even when a parser is passed, because the data branch is skipped.
     */
    public static <B> ApiResponse<B> parse(JSONObject json, ResponseParser<B> parser) {
        ApiResponse<B> item = new ApiResponse<>();
        if (!json.isNull("code")) {
            item.setCode(json.optString("code"));
        }
        if (!json.isNull("msg")) {
            item.setMsg(json.optString("msg"));
        }
        if (!json.isNull("data")) {
            item.setData(json.optString("data"));
            if (parser != null) {
                item.setResult(parser.parse(item.getData()));
            }
        }
        return item;
    }

    public ApiResponse<T> setCode(String code) {
        this.code = code;
        return this;
    }

    public ApiResponse<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getData() {
        return data;
    }

    public ApiResponse<T> setData(String data) {
        this.data = data;
        return this;
    }

    public T getResult() {
        return result;
    }

    public ApiResponse<T> setResult(T result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            object.put("data", JsonUtils.parseJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * With no expected suffix, success means code equals the name of A00000 exactly, so "A00000"
     * passes and "A00001" fails.
     */
    public boolean isSuccess() {
        if (TextUtils.isEmpty(expectedSuffix)) {
            return ResultCode.A00000.name().equals(code);
        }
        return expectedSuffix.endsWith(code);
    }
}
