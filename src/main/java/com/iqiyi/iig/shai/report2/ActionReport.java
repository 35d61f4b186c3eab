/*
 * Report of one user action, adding the click target, feature and source page under the keys cl,
 * fe and fr to the base fields, each stored as an empty string when unset.
 */
package com.iqiyi.iig.shai.report2;

import org.json.JSONObject;

public class ActionReport extends BaseReport {
    public String clickTarget;//点击目标
    public String feature;//用户操作
    public String fromPage;//来源模块

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        putSafe(jsonObject, "cl", clickTarget);
        putSafe(jsonObject, "fe", feature);
        putSafe(jsonObject, "fr", fromPage);
        return jsonObject;
    }
}
