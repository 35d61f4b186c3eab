/*
 * Models a mixed stream's video layout. A JSON array of regions is parsed into VideoRegion objects
 * and a parallel list of layout ids, and then stream listeners that are LayoutListeners get
 * onLayoutChanged. Region sizes are a separate list of height/width tables filled by
 * addRegionSize.
 */
package com.intel.webrtc.conference;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.Stream;

@SuppressWarnings("deprecation")
public class RemoteMixedStream extends RemoteStream2 {

    private static String TAG = "WooGeen-RemoteMixedStream";
    public interface LayoutListener extends Stream.StreamListener {
        /**
         * Callback function when layout of current stream changes.
         */
        abstract void onLayoutChanged();
    }

    private List<VideoRegion> regions = null;
    private List<Hashtable<String, Integer>> regionSizes = new ArrayList<Hashtable<String, Integer>>();
    private String mixedStreamId;
    private List<Integer> layoutIds;

    RemoteMixedStream(String streamId, String mixedStreamId, boolean audioMuted, boolean videoMuted) {
        super(streamId, audioMuted, videoMuted);
        this.mixedStreamId = mixedStreamId;
    }

    public List<Hashtable<String, Integer>> getRegionSizes() {
        return regionSizes;
    }

    /**
     * Appends one {height, width} table; this class never clears the list, so entries build up,
     * and getRegionSizes returns the live list.
     */
    void addRegionSize(int height, int width) {
        Hashtable<String, Integer> size = new Hashtable<String, Integer>();
        size.put("height", height);
        size.put("width", width);
        regionSizes.add(size);
    }

    /**
     * Layout listeners are notified after parsing. During onLayoutChanged, getLayoutIds holds the
     * new layout.
     */
    void updateRegions(String regionsVal) {
        parseRegions(regionsVal);
        // Listeners are notified even when parsing failed.
        Iterator<Stream.StreamListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Stream.StreamListener listener = iterator.next();
            if (listener instanceof RemoteMixedStream.LayoutListener) {
                ((RemoteMixedStream.LayoutListener) (listener)).onLayoutChanged();
            }
        }
    }

    /**
     * Clears and reuses the existing lists, so a list returned earlier by getLayoutIds sees the
     * new ids. If the string is not a JSON array, the exception comes before the clear and the old
     * layout is kept; a bad element later leaves the lists filled only up to it. Missing left, top
     * or relativeSize become NaN through optDouble, while a missing id or streamID stops parsing.
     */
    void parseRegions(String news) {
        try {
            final JSONArray array = new JSONArray(news);
            if(regions != null) {
                regions.clear();
            } else {
                regions = new ArrayList<VideoRegion>();
            }
            if(layoutIds != null) {
                layoutIds.clear();
            } else {
                layoutIds = new ArrayList<Integer>();
            }

            for (int i = 0; i < array.length(); i++) {
                // For example, {"id":3,"streamID":"s1","left":0.5,"top":0,"relativeSize":0.5} adds
                // one region and layout id 3.
                VideoRegion videoRegion = new VideoRegion(((JSONObject) array.get(i)).getInt("id"),
                        ((JSONObject) array.get(i)).getString("streamID"), ((JSONObject) array.get(i)).optDouble("left"),
                        ((JSONObject) array.get(i)).optDouble("top"), ((JSONObject) array.get(i)).optDouble("relativeSize"));

                regions.add(videoRegion);
                layoutIds.add(((JSONObject) array.get(i)).getInt("id"));
                Logger.d(TAG, "setCurrentRegions [" + i + "], layoutId=" + ((JSONObject) array.get(i)).getInt("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null; before the first parse it returns an empty list.
     */
    public List<Integer> getLayoutIds() {
        if(layoutIds == null) {
            layoutIds = new ArrayList<Integer>();
        }
        return layoutIds;
    }
}
