package com.iqiyi.videoar.video_ar_sdk.gl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the GPU family and model number out of GL_RENDERER and turns it into a render rate: 1
 * renders at full resolution, lower values scale the render size down for weaker GPUs.
 */
public class GlVersionParser {
    private static final Pattern ADRENO = Pattern.compile("adreno[^0-9]*(\\d+)");
    private static final Pattern MALI = Pattern.compile("mali-?([gt]?)(\\d+)");

    /**
     * Examples: "Adreno (TM) 640" gives 1, "Adreno (TM) 418" 0.75, "Adreno (TM) 306" 0.5,
     * "Mali-G76" 1, "Mali-T860" 0.75, "Mali-400 MP" 0.5, "PowerVR SGX 544MP" 0.5. An unknown or
     * empty renderer gives 1.
     */
    public static float getRenderRate(String renderer) {
        if (renderer == null) {
            return 1.0f;
        }
        String name = renderer.toLowerCase();

        Matcher adreno = ADRENO.matcher(name);
        if (adreno.find()) {
            int model = Integer.parseInt(adreno.group(1));
            if (model >= 500) {
                return 1.0f;
            }
            return model >= 400 ? 0.75f : 0.5f;
        }

        Matcher mali = MALI.matcher(name);
        if (mali.find()) {
            String series = mali.group(1);
            if (series.equals("g")) {
                return 1.0f;
            }
            return series.equals("t") ? 0.75f : 0.5f;
        }

        if (name.contains("powervr")) {
            return name.contains("sgx") ? 0.5f : 0.75f;
        }

        return 1.0f;
    }
}
