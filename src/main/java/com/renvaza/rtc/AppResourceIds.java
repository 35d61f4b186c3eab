/*
 * Groups fixed integer identifiers into two nested holders: one for the app name and two error
 * message strings, and one for the surface views that draw local, remote, forwarded, mixed and
 * screen video.
 */
package com.renvaza.rtc;

public final class AppResourceIds {

  public static final class StringIds {

    public static final int app_name = 2131755066;

    public static final int videotime_network_error = 2131756036;

    public static final int videotime_sip_error = 2131756037;
  }

  public static final class SurfaceRenderIds {

    public static final int group_forward_surface_render = 2131296917;

    public static final int group_local_surface_render = 2131296929;

    public static final int group_mixed_surface_render = 2131296932;

    public static final int group_screen_surface_render = 2131296935;

    public static final int local_surface_render = 2131297270;

    public static final int remote_surface_render = 2131297758;
  }
}
