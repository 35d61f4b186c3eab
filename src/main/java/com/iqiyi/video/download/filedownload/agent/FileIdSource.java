package com.iqiyi.video.download.filedownload.agent;

/**
 * Supplies an id string and the traffic parameters added to download requests on mobile networks,
 * exposed through FileDownloadAgent.getIdSource.
 */
public interface FileIdSource {

    String getId();

    String getTrafficParams();
}
