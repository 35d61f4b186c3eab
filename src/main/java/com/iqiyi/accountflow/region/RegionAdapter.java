/*
 * Backs a RecyclerView list of dialling regions: each row shows a region's name and its code with
 * a plus sign, and tapping a row hands that region back to whoever started the hosting activity.
 * The list is supplied through setRegions after construction; until then the adapter reports no
 * rows.
 */
package com.iqiyi.accountflow.region;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passport.resources.PassportResources;
import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionViewHolder>{
    private List<Region> regions;
    private Activity activity;

    public RegionAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * Only stores the reference; it does not notify the RecyclerView, so rows reflect a new list
     * once the adapter is refreshed or rebound.
     */
    public void setRegions(List<Region> regions){
        this.regions = regions;
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new RegionViewHolder(LayoutInflater.from(activity).inflate(PassportResources.Layout.psdk_area_code, parent, false));
    }


    @Override
    public void onBindViewHolder(final RegionViewHolder holder, int position) {
        bindRegion(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setRegions is called.
        return regions == null ? 0 : regions.size();
    }

    private void bindRegion(final RegionViewHolder holder, int position) {
        final Region region = regions.get(position);
        holder.regionName.setText(region.name);
        // A region whose code is 44 shows as +44.
        holder.areaCode.setText("+" + region.code);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the activity's launching intent as the result, adding the tapped Region
                // under the key region, then finishes with RESULT_OK so the caller's
                // onActivityResult receives it.
                Intent intent = activity.getIntent();
                intent.putExtra("region", region);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    public class RegionViewHolder extends RecyclerView.ViewHolder {
        TextView regionName;
        TextView areaCode;
        RelativeLayout contentLayout;

        public RegionViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(PassportResources.Id.content);
            regionName = (TextView) itemView.findViewById(PassportResources.Id.phone_register_region);
            areaCode = (TextView) itemView.findViewById(PassportResources.Id.phone_register_area_code);
        }
    }
}
