/*
 * Backs a grid of pendant choices in which position 0 is the no-pendant entry and the later
 * positions come from PendantItem data. Binding reads each item's selected flag to highlight the
 * cell and record selectedPosition. It also checks whether the item's file exists under the
 * account store's "pendant" directory. Cells without that file start a download when tapped. Other
 * cells call selectPendant, which moves the selection flags and reports the choice, with its local
 * path, to the listener.
 */
package com.iqiyi.i.b.pendant;

import android.net.Uri;
import com.iqiyi.passport.util.PBUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.callback.Marker;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.basecore.widget.CircleLoadingView;
import psdk.view.PDV;

import java.io.File;
import java.util.List;

/**
 * description: 挂件列表适配器
 */
public class PendantAdapter extends RecyclerView.Adapter {

	private AnimatableBaseActivity context;
	private List<PendantItem> items;
	/**
	 * Index of the highlighted item, starting at 0. Both selectPendant and the binding of a
	 * selected item update it, so a flag set directly on an item only reaches this field once that
	 * item's cell is bound.
	 */
	private int selectedPosition;
	private OnPendantSelectListener listener;

	interface OnPendantSelectListener {
		/**
		 * Receives the position, the item and the path built by getLocalPath, which is empty when
		 * the item has no zip URL.
		 */
		void onPendantSelected(int pos, PendantItem item, String localPath);
	}

	public PendantAdapter(AnimatableBaseActivity context, List<PendantItem> items, OnPendantSelectListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPendantViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((PendantViewHolder) holder, pos);
	}

	public PendantViewHolder createPendantViewHolder(ViewGroup parent, int viewType) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.psdk_pendant_item, parent, false);
		return new PendantViewHolder(rootView);
	}

	public void bindItem(final PendantViewHolder holder, final int pos) {
		final PendantItem item = items.get(pos);
		boolean selected = item.isSelected();
		holder.itemRoot.setSelected(selected);

		if (selected) {
			// Recording the position here is what makes a selection take effect when it was made
			// by flipping flags on the list, as the fragment does after loading.
			selectedPosition = pos;
			holder.itemRoot.setBackgroundResource(R.drawable.psdk_pendant_choose);
		} else {
			holder.itemRoot.setBackgroundColor(0x0);
		}

		// Position 0 is the no-pendant entry, so it shows the built-in image instead of loading a
		// sample URL.
		if (pos == 0) {
			holder.previewImg.setImageResource(R.drawable.psdk_no_pendant);
		} else {
			holder.previewImg.setImageURI(Uri.parse(item.getSampleUrl()));
		}

        holder.loadingView.setVisibility(View.GONE);
		// Position 0 is exempt because it needs no resource. Any other item without a downloaded
		// file gets the download icon and a download handler instead of selection.
		if (pos != 0 && !isPendantDownloaded(item.getZipUrl())) {
			// 挂件资源未下载
			holder.bottomImg.setVisibility(View.VISIBLE);
            holder.bottomImg.setImageResource(R.drawable.psdk_to_load_pendant);
			holder.previewImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A visible spinner means a download was already started from this cell, so
					// repeated taps are ignored.
					if (holder.loadingView.getVisibility() == View.VISIBLE) {
						return;
					}
                    holder.bottomImg.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.VISIBLE);

					// 下载项目资源
					String path = getLocalPath(item.getZipUrl());
					// Completion is not observed here. The spinner is hidden again the next time
					// the item is bound, or at once when the download could not start.
					if (!downloadPendant(path, item.getZipUrl(), new Marker() {
					})) {
						holder.loadingView.setVisibility(View.GONE);
						holder.bottomImg.setVisibility(View.VISIBLE);
					}

				}

			});
		} else {
            holder.bottomImg.setVisibility(View.GONE);
			holder.previewImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					selectPendant(pos, item);
				}
			});
		}
	}

	public void selectPendant(int pos, PendantItem item) {
		// Clears the old flag, sets the new one and notifies both positions so each cell rebinds
		// with the right background. selectedPosition must index an existing item.
		if (selectedPosition != pos) {
			items.get(selectedPosition).setSelected(false);
			notifyItemChanged(selectedPosition);
			selectedPosition = pos;
			items.get(selectedPosition).setSelected(true);
			notifyItemChanged(selectedPosition);
		}
		// The highlight moves for any position, but the listener only hears of position 0 or of an
		// item whose file exists, so nothing is composed from a missing file.
		if (pos == 0 || isPendantDownloaded(item.getZipUrl())) {

			if (listener != null) {
				String localPath = getLocalPath(item.getZipUrl());
				listener.onPendantSelected(pos, item, localPath);
			}
		}
	}

	private boolean isPendantDownloaded(String zipUrl) {
		if (PBUtils.isNullOrEmpty(zipUrl)) {
			return false;
		}
		// Builds the same path as getLocalPath and requires a regular file there, so a directory
		// with that name does not count.
		String localPath = getPendantDir() + File.separator + getFileName(zipUrl);
		File file = new File(localPath);
		return file.exists() && file.isFile();
	}

	private String getFileName(String zipUrl) {
		if (PBUtils.isNullOrEmpty(zipUrl)) {
			return "";
		}
		return zipUrl.substring(zipUrl.lastIndexOf(File.separator), zipUrl.lastIndexOf("."));
	}

	private String getPendantDir() {
		return PassportClient.getSdkAccountStore().getDirectory(context, "pendant").getAbsolutePath();
	}

	public String getLocalPath(String zipUrl) {
		if (PBUtils.isNullOrEmpty(zipUrl)) {
			return "";
		}
		return getPendantDir() + File.separator + getFileName(zipUrl);
	}

	private boolean downloadPendant(String localPath, String zipUrl, Marker marker) {
		if (PBUtils.isNullOrEmpty(zipUrl)) {
			return false;
		}
		// A network type code of "-1" is treated as offline. A toast is shown, and returning false
		// makes the click handler restore the download icon.
		if ("-1".equals(NetworkUtils.getNetworkTypeCode(context))) {
			PassportInitializer.getHelper().showToastRes(context, R.string.psdk_net_err);
			return false;
		}
		String fileName = getFileName(zipUrl);
		// Starts the download with the given marker. The outcome is not observed, and true only
		// means the request call was made.
		PassportClient.getSdkAccountStore().downloadFile(zipUrl, fileName, localPath, marker);
		return true;
	}

	/**
	 * get item count
	 *
	 * @return the total count
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Holds the cell's views. The spinner color comes from the current theme's hint green, read
	 * when the holder is created.
	 */
	static class PendantViewHolder extends RecyclerView.ViewHolder {
		View itemRoot;
		PDV previewImg;
		PDV bottomImg;
        CircleLoadingView loadingView;
		private PendantViewHolder(View itemView) {
			super(itemView);
			itemRoot = itemView;
			previewImg = (PDV) itemView.findViewById(R.id.psdk_pendant_preview_img);
			bottomImg = (PDV) itemView.findViewById(R.id.psdk_pendant_bottom_img);
			loadingView = (CircleLoadingView) itemView.findViewById(R.id.loading_view);
            ColorTheme theme = ThemeManager.getInstance().getTheme();
            loadingView.setLoadingColor(PBUtils.parseColor(theme.colorHintGreen));
		}
	}

}
