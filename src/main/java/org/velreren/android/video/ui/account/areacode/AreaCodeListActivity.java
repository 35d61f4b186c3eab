/*
 * Shows a list of phone area codes, fetched as grouped regions through
 * PassportRequests.loadAreaCodes, with a fallback to a built-in list from string resources when
 * the request fails or returns nothing. onCreate picks a layout, then runs initViews,
 * loadDefaultRegions and loadAreaData in that order, because initViews creates the lists and views
 * the later steps use. The loaded map is split into local, hot and area groups. refreshList joins
 * these in that order into allRegions and hands the result to the adapter, the header decoration
 * and the index bar. When the activity is opened with KEY_STYLE 1, it also registers itself with
 * the SDK activity registry and unregisters in onDestroy.
 */
package org.velreren.android.video.ui.account.areacode;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.accountflow.region.RegionAdapter;
import com.iqiyi.accountflow.region.RegionHeaderDecoration;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api2.PassportRequests;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.ui.R;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.helper.RegionListener;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import psdk.view.IndexBar;
import psdk.view.PTB;

public class AreaCodeListActivity extends BaseAccountActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView sideBarHint;
    private IndexBar indexBar;
    private RegionAdapter adapter;
    private RelativeLayout errorLayout;
    private RelativeLayout notNetworkLayout;
    private LinearLayoutManager layoutManager;
    private List<Region> allRegions;
    private RegionHeaderDecoration itemDecoration;
    private int areaType;
    private List<Region> localRegions;
    private List<Region> areaRegions;
    private List<Region> hotRegions;
    private List<Region> defaultRegions;
    /**
     * Index-matched with regionKeys and with the psdk_phone_register_region_name string array:
     * entry i of each describes the same default region.
     */
    public static final String[] areaCodes = new String[]{"86", "886", "852", "853"};
    public static final String[] regionKeys = new String[]{"zhongguodalu", "taiwan", "xianggang", "aomen"};

    /**
     * A sorted, duplicate-free set of region parent values, turned into the index bar's list in
     * refreshList.
     */
    private TreeSet<String> regionInitials;

    private TreeSet<String> letterSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register listener if from lite
        if (PBUtils.getIntExtra(getIntent(), "KEY_STYLE", 0) == 1) {
            registerListener();
            setContentView(R.layout.psdk_lite_areacode);
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_lite_areacode);
            ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
            int width = getResources().getDisplayMetrics().widthPixels;
            // Leaves a 16:9 strip above the panel: on a 1080x2340 screen, width * 9 / 16 is 607 in
            // integer arithmetic, so the panel gets 1733 pixels.
            layoutParams.height = getResources().getDisplayMetrics().heightPixels - width * 9 / 16;
            rl.setLayoutParams(layoutParams);
        } else {
            setContentView(R.layout.psdk_overseas_register);
        }

        // Defaults to 1 when the intent has no KEY_AREA_TYPE, and is passed unchanged to
        // loadAreaCodes.
        areaType = PBUtils.getIntExtra(getIntent(), "KEY_AREA_TYPE", 1);
        // initViews must come first, because loadDefaultRegions adds to the defaultRegions list
        // created there and loadAreaData toggles the views it looks up.
        initViews();

        loadDefaultRegions();
        loadAreaData();
        ThemeHelper.refreshActivity(this);
    }

    /**
     * 加载区域列表数据
     */
    private void loadAreaData() {
        // With no active network the request is skipped and only the no-network layout is shown;
        // the list is not loaded until the user taps the error layout.
        if (PBUtils.getAvailableNetworkInfo(this) == null) {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            // 设置页面无网络展示情况
            notNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            // The loading dialog is dismissed in refreshList, which both callback branches reach
            // through applyRegions.
            showLoading(getString(R.string.psdk_loading_wait));
            RegionListener callback = new RegionListener() {
                @Override
                public void onRegionsLoaded(Map<String, List<Region>> regions) {
                    applyRegions(regions);
                }

                @Override
                public void onLoadFailed() {
                    applyRegions(null);
                }
            };
            PassportRequests.loadAreaCodes(areaType, callback);
        }
    }

    /**
     * 加载区号成功或者失败对应的地区分组数据
     */
    private void applyRegions(Map<String, List<Region>> regions) {
        // A null or empty map is handled like a failure: the first default region becomes the
        // local group and all defaults become the hot group, while areaRegions keeps whatever
        // value it had; get(0) needs defaultRegions to hold at least one entry.
        if (regions == null || regions.size() < 1) {
            localRegions = new ArrayList<>();
            if (defaultRegions == null) {
                defaultRegions = new ArrayList<>();
            }
            localRegions.add(defaultRegions.get(0));
            hotRegions = defaultRegions;
        } else {
            // The keys local, areas and hotareas select the three groups, and refreshList passes
            // local and hot to addAll, so a non-empty map has to contain both of them.
            localRegions = regions.get("local");
            areaRegions = regions.get("areas");
            hotRegions = regions.get("hotareas");
        }
        refreshList();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        sideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        indexBar.setNeedRealIndex(true).setPressedShowTextView(sideBarHint).setLayoutManager(layoutManager);//索引条的提示控件和RecyclerView的LayoutManager

        // 加载失败（重试）
        errorLayout = (RelativeLayout) findViewById(R.id.phone_overseas_register_error_layout);
        // standard title bar
        PTB titleBar = (PTB) findViewById(R.id.phoneTitleLayout);
        titleBar.getLeftBackImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notNetworkLayout = (RelativeLayout) findViewById(R.id.phone_overseas_register_not_network_layout);

        errorLayout.setOnClickListener(this);

        defaultRegions = new ArrayList<>();
        allRegions = new ArrayList<>();
        hotRegions = new ArrayList<>();
        regionInitials = new TreeSet<>();
        letterSet = new TreeSet<>();

        adapter = new RegionAdapter(this);
    }

    /**
     * 加载默认的区号信息 ； 作为获取区号列表接口请求失败情况下的默认展示信息
     */
    private void loadDefaultRegions() {
        String[] regions = getResources().getStringArray(R.array.psdk_phone_register_region_name);

        for (int i = 0; i < regions.length; i++) {
            // The name array is read in step with areaCodes and regionKeys, so it can hold at most
            // four entries; each key is upper-cased with the default locale, turning taiwan into
            // TAIWAN.
            Region region = new Region(regions[i], areaCodes[i], regionKeys[i].toUpperCase(Locale.getDefault()));
            defaultRegions.add(region);
        }
    }

    /**
     * 刷新区号列表显示
     */
    private void refreshList() {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        notNetworkLayout.setVisibility(View.GONE);

        //region首字母
        if (areaRegions != null) {
            // Only area regions contribute parent values, and the TreeSet drops duplicates, so two
            // regions with parent A add a single A.
            for (Region region : areaRegions) {
                String capital = region.parent;
                regionInitials.add(capital);
            }
        }

        dismissLoadingDialog();

        // allRegions is ordered local, then hot, then sorted areas, while the decoration and the
        // index bar also get hotRegions on its own.
        allRegions.addAll(localRegions);
        allRegions.addAll(hotRegions);

        if (areaRegions != null) {
            // Collections.sort is stable, so regions that share a parent keep the order the server
            // sent them in; String.compareTo orders parents by UTF-16 code, which puts uppercase
            // before lowercase.
            Collections.sort(areaRegions, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {

                    return compareRegions((Region) o1, (Region) o2);
                }

                public int compareRegions(Region lhs, Region rhs) {
                    return lhs.parent.compareTo(rhs.parent);
                }
            });
            allRegions.addAll(areaRegions);
        }

        itemDecoration = new RegionHeaderDecoration(this, allRegions, hotRegions, R.drawable.psdk_divide);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setRegions(allRegions);

        // The TreeSet is copied into a list in ascending order, so the index bar receives its
        // initials already sorted.
        indexBar.setSourceData(allRegions, hotRegions, new ArrayList<>(regionInitials));//数据源
        indexBar.invalidate();
    }

    @Override
    public void onClick(View view) {
        // Tapping the error layout repeats the whole load, including the network check.
        if (view.getId() == R.id.phone_overseas_register_error_layout) {
            loadAreaData();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the same KEY_STYLE extra as onCreate, so registering and unregistering stay paired
        // for the lite style.
        if (PBUtils.getIntExtra(getIntent(), "KEY_STYLE", 0) == 1) {
            unregisterListener();
        }
    }

    /**
     * 注册对应的activity
     */
    private void registerListener() {
        PassportClient.getSdkSettings().getActivityRegistry().register(this);
    }

    private void unregisterListener() {
        PassportClient.getSdkSettings().getActivityRegistry().unregister(this);
    }

    @Override
    public void finish() {
        // The title bar's back button calls finish, so it also ends through finishWithTransition
        // with both arguments 0.
        super.finishWithTransition(0, 0);
    }
}
