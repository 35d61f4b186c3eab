/*
 * Full-screen popup with a province list beside a city list, both bound straight to the static
 * Province.provinces and City.cities lists and their selected flags. Tapping a province calls
 * Province.selectProvince and rebinds both lists. Tapping a city calls City.selectCity and rebinds
 * only the city list. OK forwards the click to the listener and reports true without dismissing,
 * cancel dismisses and reports false, and a tap on the root layout dismisses with no callback.
 */
package com.iqiyi.avatar;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.pui.page.BasePageFragment;

/**
 * 城市选择页面
 */
public class CityPopupWindow extends PopupWindow {
    private CityPickListener callback;
    /**
     * A full-screen popup with a province list beside a city list. The fragment receives onCityResult
     * only if it implements CityPickListener.
     */
    public CityPopupWindow(final Activity activity, BasePageFragment fragment,final View.OnClickListener listener
                            ) {
        // The content view is inflated with no parent, and the popup is sized to match its parent
        // in both directions.
        super(activity.getLayoutInflater().inflate(R.layout.psdk_city_popup, null),
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if(fragment instanceof CityPickListener){
            callback = (CityPickListener)fragment;
        }
        final TextView cancelView = (TextView) getContentView().findViewById(R.id.tv_cancel);
        final TextView okView = (TextView) getContentView().findViewById(R.id.tv_sexy_ok);
        final RecyclerView province = (RecyclerView)getContentView().findViewById(R.id.rv_prov);
        final RecyclerView city = (RecyclerView)getContentView().findViewById(R.id.rv_city);
        province.setLayoutManager(new LinearLayoutManager(activity));
        province.setAdapter(new RecyclerView.Adapter<CityViewHolder>() {

            @Override
            public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = View.inflate(activity, R.layout.psdk_item_city, null);
                final CityViewHolder holder = new CityViewHolder(item);
                // The listener is attached once per holder and reads the view's tag at click time,
                // so a recycled holder still acts on the Province it was last bound to.
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Province.selectProvince((Province)v.getTag());
                        province.getAdapter().notifyDataSetChanged();
                        // The city list is rebound too, so it reads City.cities again after the
                        // province selection changes.
                        city.getAdapter().notifyDataSetChanged();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(CityViewHolder holder, int position) {
                Province item = Province.provinces.get(position);
                // The checked state comes from the model's selected flag, not from the view. After
                // notifyDataSetChanged, a previously checked row unchecks once its item is no
                // longer selected.
                holder.radioButton.setChecked(item.selected);
                holder.radioButton.setText(item.name);
                holder.radioButton.setTag(item);
            }

            @Override
            public int getItemCount() {
                return Province.provinces.size();
            }
        });
        // Scrolls so the selected row sits one below the top. For example, selected index 5
        // scrolls to position 4, and an index of 0 or below is clamped to 0.
        province.scrollToPosition(Math.max(0, Province.getSelectedIndex()-1));
        city.setLayoutManager(new LinearLayoutManager(activity));
        city.setAdapter(new RecyclerView.Adapter<CityViewHolder>() {

            @Override
            public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = View.inflate(activity, R.layout.psdk_item_city, null);
                final CityViewHolder holder = new CityViewHolder(item);
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Only the city list is rebound here, because the province adapter does not
                       // read city selection.
                       City.selectCity((City) v.getTag());
                        city.getAdapter().notifyDataSetChanged();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(CityViewHolder holder, int position) {
                City item = City.cities.get(position);
                holder.radioButton.setChecked(item.selected);
                holder.radioButton.setText(item.cityName);
                holder.radioButton.setTag(item);
            }

            @Override
            public int getItemCount() {
                return City.cities.size();
            }
        });
        city.scrollToPosition(Math.max(0, City.getSelectedIndex()-1));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel dismisses first and then reports false.
                if(callback!=null){
                    callback.onCityResult(false);
                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not dismiss the popup itself, and the listener may be null.
                if(listener != null)
                    listener.onClick(v);
                if(callback!=null){
                    callback.onCityResult(true);
                }
            }
        });

        // A tap on the backdrop dismisses without notifying the callback.
        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Holds the single radio button of a row, found by R.id.tv_city in both province and city
     * rows.
     */
    public static class CityViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        public CityViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.tv_city);
        }
    }
    /**
     * Receives true when OK is pressed and false when cancel is pressed.
     */
    public interface CityPickListener{
         public void onCityResult(boolean result);
    }
}
