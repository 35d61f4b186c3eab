package com.iqiyi.passportsdk.helper;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;
import java.util.Map;

/**
 * The answer of PassportRequests.loadAreaCodes: the supported area codes grouped by section, or
 * a failure.
 */
public interface RegionListener {
    void onRegionsLoaded(Map<String, List<Region>> regions);

    void onLoadFailed();
}
