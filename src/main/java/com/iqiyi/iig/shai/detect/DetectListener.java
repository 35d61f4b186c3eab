package com.iqiyi.iig.shai.detect;

/**
 * Called on the thread running DetectionManager.detect. The returned boolean is not used there.
 */
public interface DetectListener {
    /**
     * 识别监听入口
     * @param result 识别结果，json字符串
     * @return true|false
     */
     boolean OnDetect(String result);
}
