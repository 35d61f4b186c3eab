/*
 * Keeps the city lists for a province and city picker in static state shared with Province.
 * parseCities fills citiesByProvince for each province already in Province.provinces, so
 * Province.parseProvinces must run first; Province's selection then copies one province's list
 * into cities. syncSelectionWithLogin and selectCity mark the matching city selected and record it
 * in currentCity, and getSelectedIndex turns currentCity into a position within cities.
 */
package com.iqiyi.passportsdk.bean;

import com.iqiyi.passport.util.PBUtils;

import android.text.TextUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class City {

    public String cityCode;
    public String cityName;
    public boolean selected;

    public String provinceCode;

    /**
     * Maps a province code to that province's cities; each parseCities call replaces the list of
     * every province it finds.
     */
    public static Map<String, List<City>> citiesByProvince = new HashMap<>();
    /**
     * Cities of the currently selected province, refilled by Province when a province with an
     * entry in citiesByProvince becomes selected.
     */
    public static List<City> cities = new ArrayList<>();
    public static City currentCity;

    public static void parseCities(JSONObject objCities) {
        if (objCities == null)
            return;

        JSONObject objCity = objCities.optJSONObject("city");
        if (objCity == null)
            return;

        // A province missing from the city object makes getJSONObject throw; the exception is
        // logged and that province gets no entry.
        for (Province item : Province.provinces) {
            JSONObject provinceCities = null;
            try {
                provinceCities = objCity.getJSONObject(item.code);
            } catch (JSONException e) {
                Logger.log("City", e.getMessage());
            }
            if (provinceCities != null) {
                Iterator<String> keys = provinceCities.keys();
                List<City> provinceCityList = new ArrayList<>();

                while (keys.hasNext()) {
                    String key = keys.next();
                    City city = new City();
                    city.provinceCode = item.code;
                    city.cityCode = key;
                    try {
                        city.cityName = provinceCities.getString(key);
                    } catch (JSONException e) {
                        Logger.log("City", e.getMessage());
                    }

                    // Drops entries with an empty code or name, so a province object mapping a to
                    // X and b to an empty string yields a list with only city a.
                    if (!PBUtils.isNullOrEmpty(city.cityCode) && !PBUtils.isNullOrEmpty(city.cityName)) {
                        provinceCityList.add(city);
                    }
                }

                citiesByProvince.put(item.code, provinceCityList);
            }
        }
    }

    public static void syncSelectionWithLogin() {
        UserInfo.LoginResponse info = PassportClient.getUserInfo().getLoginResponse();
        // Unless the login response carries both province and city, every city is deselected
        // and currentCity is cleared.
        if (info == null || PBUtils.isNullOrEmpty(info.province) || PBUtils.isNullOrEmpty(info.city)) {
            for (Map.Entry<String, List<City>> item : citiesByProvince.entrySet()) {
                for (City city : item.getValue()) {
                    city.selected = false;
                }
            }
            currentCity = null;
        } else {
            for (Map.Entry<String, List<City>> item : citiesByProvince.entrySet()) {
                for (City city : item.getValue()) {
                    // Both codes are compared, so a city code shared by two provinces selects only
                    // the one under the login's province.
                    city.selected = info.city.equals(city.cityCode) && info.province.equals(city.provinceCode);
                    updateCurrentCity(city);
                }
            }
        }
    }

    public static void selectCity(City sCity) {
        for (Map.Entry<String, List<City>> item : citiesByProvince.entrySet()) {
            for (City city : item.getValue()) {
                city.selected = TextUtils.equals(city.cityCode, sCity.cityCode) && TextUtils.equals(city.provinceCode, sCity.provinceCode);
                updateCurrentCity(city);
            }
        }
    }

    /**
     * Only ever sets currentCity; if no city matches, the previous currentCity stays in place.
     */
    private static void updateCurrentCity(City city) {
        if (city.selected) {
            currentCity = city;
        }
    }

    /**
     * Looks up currentCity by city code in cities and returns its position, or 0 when there is no
     * current city or it is not in the list.
     */
    public static int getSelectedIndex() {
        if (currentCity != null) {
            for (int i = 0; i < cities.size(); i++) {
                if (TextUtils.equals(cities.get(i).cityCode, currentCity.cityCode)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
