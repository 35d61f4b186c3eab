/*
 * Supplies the carrier-to-IP map; a null or empty result falls back to DefaultIpTable.
 */
package com.iqiyi.video.download.filedownload.dns.provider;

import java.util.ArrayList;
import java.util.HashMap;

public interface IpTableProvider {
	HashMap<String, ArrayList<String>> getPrefIpMap();
}
