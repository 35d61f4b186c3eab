/*
 * Keeps the province list for a picker in static state and drives which cities City shows.
 * parseProvinces appends provinces from a code-to-name JSON object; the selection methods mark one
 * province selected, record it as currentProvince and copy its cities from City.citiesByProvince
 * into City.cities, so City.parseCities must have run for the city list to follow.
 */
package com.iqiyi.passportsdk.bean;

import com.iqiyi.passport.util.PBUtils;

import android.text.TextUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Province {

    public String code;
    public String name;
    public boolean selected;

    public static List<Province> provinces = new ArrayList<>();
    public static Province currentProvince;

    public static void parseProvinces(JSONObject objProvince) {
        if (objProvince == null)
            return;

        JSONObject provinceList = objProvince.optJSONObject("province");
        if (provinceList == null)
            return;

        // Appends to provinces without clearing it, so each call adds its entries to those already
        // there.
        Iterator<String> it = provinceList.keys();
        while (it.hasNext()) {
            Province province = new Province();
            province.code = it.next();
            try {
                province.name = provinceList.getString(province.code);
            } catch (JSONException e) {
                Logger.log("Province", e.getMessage());
            }

            if (!PBUtils.isNullOrEmpty(province.code) && !PBUtils.isNullOrEmpty(province.name))
                provinces.add(province);
        }
    }

    public static void syncSelectionWithLogin() {
        UserInfo.LoginResponse info = PassportClient.getUserInfo().getLoginResponse();
        // Without a province, the first province becomes selected.
        if (info == null || PBUtils.isNullOrEmpty(info.province)) {
            for (int i = 0; i < provinces.size(); i++) {
                Province province = provinces.get(i);
                // Example: with provinces A, B and C only A is selected, and A's cities are loaded
                // into City.cities.
                province.selected = i == 0;
                updateCurrentProvince(province);
            }
        } else {
            for (Province province : provinces) {
                // If no province code equals the login's, none is selected and currentProvince
                // keeps its earlier value.
                province.selected = info.province.equals(province.code);
                updateCurrentProvince(province);
            }
        }
    }

    public static void selectProvince(Province sProvince) {
        Province pre = currentProvince;
        for (Province province : provinces) {
            province.selected = TextUtils.equals(province.code, sProvince.code);
            updateCurrentProvince(province);
        }

        // 省份改动
        if (pre != null && currentProvince != null && !TextUtils.equals(pre.code, currentProvince.code)) {
            // A change of province clears the city choice; if no province was current before, or
            // the chosen code matches no province, the city is kept.
            City.currentCity = null;
        }
    }

    private static void updateCurrentProvince(Province province) {
        if (province.selected) {
            currentProvince = province;
            List<City> cities = City.citiesByProvince.get(province.code);
            // When the province has no city entry, City.cities keeps the previous province's
            // cities.
            if (cities != null) {
                City.cities.clear();
                City.cities.addAll(cities);
            }
        }
    }

    /**
     * Returns currentProvince's position by code, or 0 when nothing is current or it is not in the
     * list.
     */
    public static int getSelectedIndex() {
        if (currentProvince != null) {
            for (int i = 0; i < provinces.size(); i++) {
                if (TextUtils.equals(provinces.get(i).code, currentProvince.code)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
