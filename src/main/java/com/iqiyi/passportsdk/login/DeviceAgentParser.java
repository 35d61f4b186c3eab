/*
 * Turns a device-info JSON reply into an AgentInfo. The top-level code is always copied. The
 * fields inside the data object are read only when the code is A00000, and msg is read only for
 * P00908. Any exception while reading gives null instead of a partly filled result.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.network.BaseParser;

import org.json.JSONObject;

/**
 * @Package: com.iqiyi.passportsdk.login
 * @Description: 设备信息接口Parser
 */

public class DeviceAgentParser extends BaseParser{

    @Override
    public Object parse(JSONObject json) {
        return parseAgentInfo(json);
    }

    public DeviceAgentParser.AgentInfo parseAgentInfo(JSONObject jsonObj) {
        try {
            String code = getString(jsonObj,"code");
            DeviceAgentParser.AgentInfo info = new DeviceAgentParser.AgentInfo();
            info.code = code;
            JSONObject jsonObject;
            if ("A00000".equals(code)) {
                jsonObject = getJSONObject(jsonObj,"data");
                if (null != jsonObject) {
                    info.agentGroup = getInt(jsonObject, "agent_group");
                    info.deviceName = getString(jsonObject, "device_name");
                    info.deviceId = getString(jsonObject, "device_id");
                    info.codeType = getInt(jsonObject, "Code_type");
                    info.agentType = getInt(jsonObject,"agent_type");
                    info.city = getString(jsonObject,"city");
                }
            } else if ("P00908".equals(code)) {
                info.msg = getString(jsonObj,"msg");
            }
            return info;
        } catch (Exception e) {
            // Callers of parse get null here, never an AgentInfo filled only in part.
            return null;
        }
    }

    /**
     * AgentInfo is an inner, non-static class, so it can only be created through a parser
     * instance, as parseAgentInfo does. Fields that a reply path never sets keep Java defaults: 0
     * for ints, null for strings.
     */
    public class AgentInfo {
        public int agentType;
        String msg;
        public int agentGroup;
        int codeType;
        public String deviceName;
        String code;
        String deviceId;
        public String city;
    }
}
