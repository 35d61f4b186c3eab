/*
 * Parses a region-list reply into a map of three lists keyed "hotareas", "areas" and "local". Hot
 * areas are a flat array. Areas are groups whose "value" arrays are flattened into one list. Local
 * is a single object. Each entry becomes one or more Region objects through addRegion.
 */
package com.iqiyi.passportsdk.response;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.network.BaseParser;
import com.iqiyi.passportsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析地区数据
 */
public class RegionParser extends BaseParser {

    @Override
    public Object parse(JSONObject json) {
        return parseRegions(json);
    }

    /**
     * 解析地区数据及合并
     * <pre>
     * 包括 hotareas {@link #addRegionArray(List, JSONArray)}
     * <br/>
     * 包括 local 返回数据单个 {@link #addRegion(List, JSONObject)}
     * <br/>
     * 包括 areas {@link #addAreaGroups(List, JSONArray)}
     * <br/>
     *
     * @param json 地区数据
     */
    public Map<String, List<Region>> parseRegions(JSONObject json) {

        String code = getString(json, "code");
        boolean isSuccess = "A00000".equals(code);
        // A non-success code or missing data gives null rather than an empty map, so callers must
        // null-check.
        if (!isSuccess) {
            return null;
        }
        JSONObject jsonObject = getJSONObject(json, "data");
        if (jsonObject == null) {
            return null;
        }

        JSONArray hotareasJsonArray = getJSONArray(jsonObject, "hotareas");
        JSONObject localJsonObject = getJSONObject(jsonObject, "local");
        JSONArray areasJsonArray = getJSONArray(jsonObject, "areas");

        // Each list starts empty, so a missing or empty section still appears in the map as an
        // empty list.
        List<Region> mHotareas = new ArrayList<>();
        List<Region> mLocalPosition = new ArrayList<>();
        List<Region> mAreas = new ArrayList<>();

        addRegionArray(mHotareas, hotareasJsonArray);
        addAreaGroups(mAreas, areasJsonArray);
        // local返回单个。
        addRegion(mLocalPosition, localJsonObject);

        Map<String, List<Region>> mRegionList = new HashMap<>();
        mRegionList.put("hotareas", mHotareas);
        mRegionList.put("areas", mAreas);
        mRegionList.put("local", mLocalPosition);

        return mRegionList;
    }

    /**
     * hotareas region json 列表数据。
     */
    private void addRegionArray(List<Region> list, JSONArray jsonArray) {
        // Null or empty arrays add nothing, and null elements are dropped inside addRegion.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        for (int index = 0; index < jsonArray.length(); index++) {
            addRegion(list, JsonUtils.getJSONObject(jsonArray, index));
        }
    }

    /**
     * 解析地区数据并装入list集合。
     *
     * @param list list集合
     * @param json region json数据
     */
    private void addRegion(List<Region> list, JSONObject json) {
        if (json == null) {
            return;
        }
        String name = getString(json, "name");//区码名称
        String code = getString(json, "rcode");//地区码
        String acode = getString(json, "acode");
        String init = getString(json, "init");// 首字母

        // indexOf greater than 0 means a slash at position 0 does not trigger a split. For
        // example, "A/B" adds two Regions, A and B, that share acode, init and rcode. split drops
        // trailing empty parts, but "A//B" also adds an empty-named Region.
        if (name.indexOf("/") > 0) { // 名称含 / 时拆分为多个地区
            String[] names = name.split("/");
            for (String sub : names) {
                list.add(new Region(acode, sub, init, code));
            }
        } else {
            // Note that the constructor takes acode first and rcode last.
            list.add(new Region(acode, name, init, code));
        }
    }

    /**
     * 解析area json 数据
     */
    private void addAreaGroups(List<Region> list, JSONArray jsonArray) {

        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = JsonUtils.getJSONObject(jsonArray, index);
            // Null groups, and groups without a non-empty value array, are skipped silently. No
            // other group-level field is read.
            if (jsonObject == null) {
                continue;
            }
            JSONArray regionArray = JsonUtils.getJSONArray(jsonObject, "value");
            if (regionArray == null || regionArray.length() <= 0) {
                continue;
            }
            for (int pos = 0; pos < regionArray.length(); pos++) {
                addRegion(list, JsonUtils.getJSONObject(regionArray, pos));
            }
        }
    }
}
