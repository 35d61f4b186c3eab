// Stand-in for the AR face-detection native library libqyar_human_analysis.so (JNI behind DetectionModule), which cannot load in this JVM.
package standin;

import android.content.Context;

import com.iqiyi.iig.shai.detect.DetectionModule;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * A plain detector in the natives' place (tests name it in {@code @Config(shadows = ...)} with the package
 * {@code com.iqiyi.iig.shai.detect} instrumented): it takes the frame's luma plane (NV21/YUV, the first w*h bytes,
 * w and h from the frame's JSON) and reports the box of bright pixels (luma >= 200) as the one face, in the frame's
 * pixel coordinates, scored by how much of the box is bright. Commands are answered with "{}" ("[]" for the QoS
 * query); detection follows dt_enable_detection.
 */
@Implements(DetectionModule.class)
public class QyarHumanAnalysisNatives {
    private static boolean open;
    private static boolean enabled;
    private static String result = "";

    @Implementation
    protected static void nativeOpen(Context ctx) {
        open = true;
        result = "";
    }

    @Implementation
    protected static void nativeClose() {
        open = false;
        enabled = false;
    }

    @Implementation
    protected static String nativeCommand(String cmd, String param) {
        try {
            if ("dt_enable_detection".equals(cmd)) {
                enabled = new JSONObject(param).optInt("enable") == 1;
            } else if ("dt_getqos".equals(cmd)) {
                return "[]";
            }
        } catch (Exception e) {
            return "";
        }
        return "{}";
    }

    @Implementation
    protected static boolean nativeDetect(byte[] data, String param) {
        if (!open || !enabled || data == null) return false;
        int w, h;
        try {
            JSONObject frame = new JSONObject(param);
            w = frame.getInt("w");
            h = frame.getInt("h");
        } catch (Exception e) {
            return false;
        }
        if (data.length < w * h) return false;
        int l = w, t = h, r = -1, b = -1, bright = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((data[y * w + x] & 0xff) >= 200) {
                    bright++;
                    l = Math.min(l, x);
                    r = Math.max(r, x);
                    t = Math.min(t, y);
                    b = Math.max(b, y);
                }
            }
        }
        StringBuilder faces = new StringBuilder("{\"faces\":[");
        if (bright > 0) {
            double score = (double) bright / ((r - l + 1) * (b - t + 1));
            faces.append("{\"score\":").append(score).append(",\"rect\":{\"l\":").append(l).append(",\"t\":").append(t)
                    .append(",\"r\":").append(r + 1).append(",\"b\":").append(b + 1).append("}}");
        }
        result = faces.append("]}").toString();
        return true;
    }

    @Implementation
    protected static String nativeGetDetectResult() {
        return result;
    }

    @Implementation
    protected static int[] nativeGetbyte(int outW, int outH, long modelMask) {
        return new int[0];
    }

    @Implementation
    protected static boolean qyCreateModelWithBuffer(ByteBuffer buffer, String modelPath) {
        return open;
    }
}
