package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.annotation.Alias;
import com.iqiyi.passportsdk.annotation.HttpMethod;
import com.iqiyi.passportsdk.annotation.Tag;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import org.json.JSONObject;

public interface MdeviceService {

    /**
     * 获取多设备信息
     *
     * @param cookie 登录凭证
     * @return MdeviceInfo
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/account_mdevice_info.action")
    ApiCall<MdeviceInfo> getMdeviceInfo(@Alias(alias = "authcookie") String cookie);

    /**
     * 绑定设备
     *
     * @param authCookie    登录状态 authcookie
     * @param areaCode      区域号
     * @param account       接收验证码的手机号码
     * @param authCode      验证码
     * @param envinfo       机器信息
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/set_mdevice.action")
    ApiCall<JSONObject> setDevice(
            @Alias(alias = "authcookie") String authCookie,
            @Alias(alias = "requestType") String type,
            @Alias(alias = "serviceId") int serviceCode,
            @Alias(alias = "authCode") String authCode,
            @Alias(alias = "area_code") String areaCode,
            @Alias(alias = "cellphoneNumber") String account,
            @Alias(alias = "envinfo") String envinfo
    );

    /**
     * 撤销设备绑定接口
     *
     * @param authCookie  登录凭证
     * @param envinfo     设备信息
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/unbind_mdevice.action")
    ApiCall<JSONObject> unbindDevice(@Alias(alias = "authcookie") String authCookie,
                                     @Alias(alias = "envinfo") String envinfo
    );

    /**
     * 设置主设备
     *
     * @param env_token  env_token
     * @param hiddenPhone  hiddenPhone
     * @param QC005  QC005
     * @param authcookie 登录凭证
     * @param requestType requestType
     * @param serviceId serviceId
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/set_master_device.action")
    ApiCall<JSONObject> setMasterDevice(@Alias(alias = "env_token") String env_token,
                                        @Alias(alias = "hiddenPhone") String hiddenPhone,
                                        @Alias(alias = "QC005") String QC005,
                                        @Alias(alias = "authcookie") String authcookie,
                                        @Alias(alias = "requestType") int requestType,
                                        @Alias(alias = "serviceId") String serviceId

    );

    /**
     * 撤销修改设备信息接口
     *
     * @param cookie 登录凭证
     * @param envinfo 设备信息
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/undo_modify_mdevice.action")
    ApiCall<JSONObject> undoModifyDevice(@Alias(alias = "authcookie") String cookie,
                                         @Alias(alias = "envinfo") String envinfo);

    /**
     * 关闭设备保护
     *
     * @param authCookie 登录凭证
     * @param envinfo 设备信息
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/close_device_protect.action")
    ApiCall<JSONObject> closeDeviceProtect(@Alias(alias = "authcookie") String authCookie,
                                           @Alias(alias = "envinfo") String envinfo);

    /**
     * 开启设备保护
     *
     * @param authCookie 登录凭证
     * @param envinfo 设备信息
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/open_device_protect.action")
    ApiCall<JSONObject> openDeviceProtect(@Alias(alias = "authcookie") String authCookie,
                                          @Alias(alias = "envinfo") String envinfo);

    /**
     * 获取在线设备列表
     *
     * @param authCookie 登录凭证
     * @param showPlayingDevice show_playing_device
     * @return OnlineDeviceInfo
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/get_online_device.action")
    ApiCall<OnlineDeviceInfo> getOnlineDevices(@Alias(alias = "authcookie") String authCookie,
                                               @Alias(alias = "show_playing_device") int showPlayingDevice);

    /**
     * 可信设备列表查询
     *
     * @param authCookie 登录凭证
     * @return OnlineDeviceInfo
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/list_trust_device.action")
    ApiCall<OnlineDeviceInfo> listTrustDevices(@Alias(alias = "authcookie") String authCookie);

    /**
     * 踢设备
     *
     * @param authCookie  登录凭证
     * @param envinfo  设备信息
     * @param kick_device_id 设备id
     * @param kick_agenttype agentype
     * @param cellphoneNumber cellphoneNumber
     * @param authCode authCode
     * @param serviceId serviceId
     * @param requestType requestType
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/kick_device.action")
    ApiCall<JSONObject> kickDevice(@Alias(alias = "authcookie") String authCookie,
                                     @Alias(alias = "envinfo") String envinfo,
                                     @Alias(alias = "kick_device_id") String kick_device_id,
                                   @Alias(alias = "kick_agenttype") String kick_agenttype,
                                   @Alias(alias = "cellphoneNumber") String cellphoneNumber,
                                   @Alias(alias = "authCode") String authCode,
                                   @Alias(alias = "serviceId") String serviceId,
                                   @Alias(alias = "requestType") String requestType
    );

    /**
     * 添加可信设备
     *
     * @param authCookie  登录凭证
     * @param envinfo  设备信息
     * @param add_device_id 设备id
     * @param add_agenttype agentype
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/add_trust_device.action")
    ApiCall<JSONObject> addTrustDevice(@Alias(alias = "authcookie") String authCookie,
                                     @Alias(alias = "envinfo") String envinfo,
                                     @Alias(alias = "add_device_id") String add_device_id,
                                     @Alias(alias = "add_agenttype") String add_agenttype
    );

    /**
     * 删除可信设备
     *
     * @param authCookie  登录凭证
     * @param envinfo  设备信息
     * @param del_device_id 设备id
     * @param cellphoneNumber cellphoneNumber
     * @param authCode 验证码
     * @param serviceId serviceId
     * @param requestType requestType
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/del_trust_device.action")
    ApiCall<JSONObject> deleteTrustDevice(@Alias(alias = "authcookie") String authCookie,
                                     @Alias(alias = "envinfo") String envinfo,
                                     @Alias(alias = "del_device_id") String del_device_id,
                                     @Alias(alias = "cellphoneNumber") String cellphoneNumber,
                                     @Alias(alias = "authCode") String authCode,
                                     @Alias(alias = "serviceId") String serviceId,
                                     @Alias(alias = "requestType") String requestType
    );

    /**
     * 获取可添加为可信设备的在线设备列表
     *
     * @param authCookie 登录凭证
     * @param envinfo  设备信息
     * @return OnlineDeviceInfo
     */
    @HttpMethod(1)
    @Tag(tag = "https://passport.iqiyi.com/apis/user/get_online_devices_for_add_trust_list.action")
    ApiCall<OnlineDeviceInfo> getOnlineDevicesForAddTrustList(@Alias(alias = "authcookie") String authCookie,
                                                              @Alias(alias = "envinfo") String envinfo);

}
