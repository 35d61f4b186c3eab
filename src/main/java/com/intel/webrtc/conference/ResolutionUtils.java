/*
 * Converts between Resolution objects and the "r<width>x<height>" text form; for example
 * "r640x480" parses to width 640, height 480, and any other text parses to 0x0.
 */
package com.intel.webrtc.conference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolutionUtils {
  public static Resolution parseResolution(String r) {
    Resolution resolution = new Resolution(0, 0);
    try {
      // The whole string must match, and both numbers are set only if both parse, so a value too
      // large for int leaves 0x0.
      Matcher m = Pattern.compile("r([0-9]+)x([0-9]+)").matcher(r);
      if (m.matches() && m.groupCount() == 2) {
        int width = Integer.valueOf(m.group(1));
        resolution.setHeight(Integer.valueOf(m.group(2)));
        resolution.setWidth(width);
      }
    } catch (Throwable error) {
      // Malformed input leaves the resolution at 0x0.
    }
    return resolution;
  }

  public static String formatResolution(int w, int h) {
    return "r" + w + "x" + h;
  }
}
