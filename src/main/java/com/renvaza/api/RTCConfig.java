/*
 * Process-wide settings singleton for the RTC SDK. The app sets identity values (appId, uid,
 * token, authcookie), server overrides and feature flags through setters, then calls configure
 * with a Context to start background setup. configure registers for disaster notices, starts the
 * codec probe and TURN allocation tasks, uploads logs, sets up Breakpad and optional ZoomAI, and
 * loads SdkConfigurator for the appId. Server getters pick a URL in a fixed order: MCU tries
 * disaster backup, custom, debug, then default; TURN cluster tries backup, custom, then default;
 * Qiju tries custom, debug, then default. A disaster notice switches the MCU and TURN lookups to
 * backup hosts and reruns TURN allocation.
 */
package com.renvaza.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.renvaza.common.disaster.DisasterListener;
import com.renvaza.common.disaster.DisasterStatusManager;
import com.renvaza.common.config.SdkConfigurator;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.PPPrefHelper;
import com.renvaza.datalog.DataLogger;
import com.renvaza.media.VideoInfoTask;
import com.renvaza.turn.TurnServerAllocTask;
import com.renvaza.utils.Cons;
import com.mm.crash.breakpad.Breakpad;
import com.zoomai.init.ZoomAiInitializer;

import java.io.File;

public class RTCConfig implements DisasterListener {

    public static final String TAG = "RTCConfig";

    /**
     * Session mode values; sessionMode starts as QIJUPRO_MODE and is only exposed through a
     * deprecated getter.
     */
    public static final String RELIAO_MODE = "reliao_mode";
    public static final String QIJUPRO_MODE = "qijupro_mode";

    /**
     * Tri-state values for the peer and group hardware codec preferences, which start at
     * HW_SUPPORT_USE_DEFAULT.
     */
    public final static int HW_SUPPORT_USE_DEFAULT = -1;
    public final static int HW_SUPPORT_DISABLED = 0;
    public final static int HW_SUPPORT_ENABLED = 1;

    private static final String QIJU_SERVER = "http://rtc.example";
    private static final String QIJU_SERVER_DEBUG = "http://10.221.73.139";

    private static final String MCU_SERVER_URL = "http://mcu.example:3001/";
    private static final String MCU_SERVER_URL_DEBUG = "http://10.15.40.5:3001/";
    private static final String MCU_SERVER_URL_BACKUP = "http://mcu-backup.example:3001/";
    private static final String TURN_CLUSTER_URL = "http://turn.example/v2/getIp";
    private static final String TURN_CLUSTER_URL_BACKUP = "http://turn-backup.example/GetIpServer/getIp";

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static RTCConfig instance;
    /**
     * Kept by configure so onDisasterOccurred can rerun TURN allocation with it.
     */
    private Context context;

    private String appId;
    private String serverToken;
    private String token;
    private String uid;
    private String authcookie;

    private String customMcuServerUrl;
    private String customMcu2ServerUrl;
    private String customQijuServerUrl;
    private String customTurnServerFixedIP;
    private String customSipClusterUrl;
    private String customTurnClusterServerUrl;

    private VideoCodecPriority videoCodecPriority;
    /**
     * Both preferences are read by VideoInfoTask when configure runs, so changes made after
     * configure do not reach that task.
     */
    private int peerVideoHardwarePreferred = HW_SUPPORT_USE_DEFAULT;
    private int groupVideoHardwarePreferred = HW_SUPPORT_USE_DEFAULT;
    private long expireTime = -1;
    private boolean disableVoIPMode = false;
    private boolean needPingback = true;
    private boolean isDebug = false;
    /**
     * Set only by onDisasterOccurred; nothing in this class sets it back to false, so backup hosts
     * stay in use afterwards.
     */
    private boolean disasterRecovery = false;

    private String sessionMode = QIJUPRO_MODE;
    private String clientType = "-999"; // 默认为-999
    /**
     * Read as 1 to 4 by getLog4jLevel; any other value falls back to DEBUG.
     */
    private int logLevel = 1;
    private String logRootdir;
    private boolean useBreakpad = false;
    private boolean doDeleteNativeLog = true;
    private boolean useSoDownload = false;
    private boolean useSipTcp = false;
    private boolean useZoomAI = false;

    // Audio配置
    private boolean enableAudioOpenSLESFeature = false;
    private boolean enableAudioHwEffect = true;
    private boolean enableAudioDump = false;
    private boolean enableManualQP = false;
    private boolean enableAutoResize = true;
    /**
     * Calls use the MCU path unless setSelfCallMode chooses P2P.
     */
    private SelfCallMode selfCallMode = SelfCallMode.MCU_MODE;

    public enum VideoCodecPriority{
        CRUCIAL,
        PRIOR,
        MINOR
    }

    public enum SelfCallMode{
        P2P_MODE,
        MCU_MODE
    }

    private int customMicScale = 1;

    private IRTCConfIdMapping confIdMappingListener = null;

    private RTCConfig() {
        // The codec priority starts at MINOR until setHardwareVideoCodecPreferred replaces it.
        videoCodecPriority = RTCConfig.VideoCodecPriority.MINOR;
    }

    public static RTCConfig getInstance() {
        if (instance == null) {
            instance = new RTCConfig();
        }
        return instance;
    }

    private synchronized void initBreakpad() {
        if (useBreakpad) {
            // Dumps go under ROOT_STORAGE_DIR/logRootdir/native_crash, the same directory
            // uploadLogFile sends when useBreakpad is set, and each dump name starts with Crash_,
            // appId and uid joined by underscores.
            String breakpadDirName = Cons.ROOT_STORAGE_DIR + File.separator + logRootdir + File.separator + "native_crash";
            String breakpadDumpPrefix = "Crash_" + appId + "_" + uid + "_";
            Breakpad.getInstance().init(breakpadDirName, breakpadDumpPrefix);
            File breakpadDir = new File(breakpadDirName);
            if (!breakpadDir.exists()) {
                // mkdir creates only the last directory level, so the parent path has to exist
                // already.
                breakpadDir.mkdir();
            }
        }
    }

    /**
     * 进行RTC所需要的软硬编配置，异步调用
     */
    private synchronized void initVideoCodecInfo(final Context context) {
        // Takes the hardware preferences as they stand now, so setHardwareVideoCodecPreferred must
        // come before configure.
        final VideoInfoTask videoInfoTask =
                new VideoInfoTask(context, peerVideoHardwarePreferred, groupVideoHardwarePreferred);
        videoInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized void turnServerAlloc(final Context context) {
        // A fixed TURN IP skips allocation and is stored under the turnServerUrl preference; after
        // a disaster notice the fixed IP is stored again, and no backup cluster is asked.
        if (!TextUtils.isEmpty(customTurnServerFixedIP)) {
            Log.d(TAG, String.format("Ignore turnServerAlloc task, fixed turn server ip %s is set.", customTurnServerFixedIP));
            PPPrefHelper.putString(context, "turnServerUrl", customTurnServerFixedIP);
            return;
        }

        final TurnServerAllocTask turnServerAllocTask = new TurnServerAllocTask(context);
        // getTurnClusterUrl is read here, so a task started after a disaster notice asks the
        // backup cluster.
        turnServerAllocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getTurnClusterUrl());
    }

    /**
     * appId, logRootdir, useBreakpad, useZoomAI, the TURN settings and the hardware preferences
     * are all read during this call, so they must be set first.
     */
    public void configure(final Context context) {
        this.context = context;
        // disaster recovery
        DisasterStatusManager.getInstance().registerListener("RTC", this);

        // The codec probe and TURN allocation run as AsyncTasks on the thread pool, so configure
        // returns before either finishes.
        initVideoCodecInfo(context);

        turnServerAlloc(context);

        uploadLogFile(context);

        initBreakpad();

        if (useZoomAI)
            ZoomAiInitializer.init(context);

        // SdkConfigurator is given the appId and then loaded, so setAppId must have been called
        // before configure.
        SdkConfigurator.getInstance().setAppId(appId);
        SdkConfigurator.getInstance().load();
    }

    /**
     * 获取appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取authcookie
     */
    public String getAuthcookie() {
        return authcookie;
    }

    public String getClientType() {
        return clientType;
    }

    public IRTCConfIdMapping getConfIdMappingListener() {
        return confIdMappingListener;
    }

    /**
     * 获取到期时间
     */
    public long getExpireTime() {
        return expireTime;
    }

    protected LogUtil.LogLevel getLog4jLevel() {
        // Maps 1 to DEBUG, 2 to INFO, 3 to WARN and 4 to ERROR; for example setLogLevel(3) gives
        // WARN, and 0 or 5 keeps the DEBUG default.
        LogUtil.LogLevel level = LogUtil.LogLevel.DEBUG;

        switch (logLevel) {
            case 1:
                level = LogUtil.LogLevel.DEBUG;
                break;
            case 2:
                level = LogUtil.LogLevel.INFO;
                break;
            case 3:
                level = LogUtil.LogLevel.WARN;
                break;
            case 4:
                level = LogUtil.LogLevel.ERROR;
                break;
        }

        return level;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getLogRootdir() {
        return logRootdir;
    }

    public String getMcu2ServerUrl() {
        return customMcu2ServerUrl;
    }

    public String getMcuServerUrl() {
        // Disaster mode wins over any custom or debug URL.
        if (disasterRecovery)
            return MCU_SERVER_URL_BACKUP;

        // An empty custom URL counts as unset, so the debug flag then picks between the debug and
        // default hosts.
        if (TextUtils.isEmpty(customMcuServerUrl)) {
            if (isDebug) {
                return MCU_SERVER_URL_DEBUG;
            }
            return MCU_SERVER_URL;
        }
        return customMcuServerUrl;
    }

    @Deprecated
    public int getMicVolumeScale() {
        return customMicScale;
    }

    public int getPeerVideoHardwarePreferred() {
        return peerVideoHardwarePreferred;
    }

    /**
     * 获取Qiju的hostUrl
     */
    public String getQijuHostUrl() {
        // The disaster flag does not affect this host: only a custom URL, then the debug flag,
        // decide it.
        if (TextUtils.isEmpty(customQijuServerUrl)) {
            if (isDebug) {
                return QIJU_SERVER_DEBUG;
            }
            return QIJU_SERVER;
        }
        return customQijuServerUrl;
    }

    public SelfCallMode getSelfCallMode() {
        return selfCallMode;
    }

    String getSelfStatusFetchUrl(){
        // Built from getQijuHostUrl, so it follows the custom and debug overrides;
        // RTCConferenceManager.getSelfStatus adds its query parameters to it.
        return getQijuHostUrl() + "/hydra/api/selfStatus";
    }

    public String getServerToken() {
        return serverToken;
    }

    /**
     * 获取会话模式
     */
    @Deprecated
    public String getSessionMode() {
        return sessionMode;
    }

    /**
     * 获取token
     */
    public String getToken() {
        return token;
    }

    public String getTurnClusterUrl() {
        if (disasterRecovery)
            return TURN_CLUSTER_URL_BACKUP;

        // Without disaster mode, an empty custom cluster URL falls back to the default cluster.
        return TextUtils.isEmpty(customTurnClusterServerUrl) ? TURN_CLUSTER_URL : customTurnClusterServerUrl;
    }

    public String getTurnServerFixedIP() {
        return customTurnServerFixedIP;
    }

    public String getUid() {
        return uid;
    }

    public VideoCodecPriority getVideoCodecPriority() {
        return videoCodecPriority;
    }

    boolean isAudioDumpEnable() {
        return enableAudioDump;
    }

    boolean isAudioHwEffectEnable() {
        return enableAudioHwEffect;
    }

    boolean isAudioOpenSLESFeatureEnable() {
        return enableAudioOpenSLESFeature;
    }

    boolean isAutoResizeEnable() {
        return enableAutoResize;
    }

    public boolean isDebug() {
        return isDebug;
    }

    boolean isDisableVoIPMode() {
        return disableVoIPMode;
    }

    boolean isManualQPEnable() {
        return enableManualQP;
    }

    boolean isNeedPingback() {
        return needPingback;
    }

    boolean isUseBreakpad() {
        return useBreakpad;
    }

    @Deprecated
    boolean isUseSipTcp() {
        return useSipTcp;
    }

    @Override
    public void onDisasterOccurred() {
        Log.w(TAG, "Disaster : switch rtc env.");
        // Switches the MCU and TURN cluster lookups to backup hosts, then requests a new TURN
        // server from the backup cluster using the context saved by configure.
        disasterRecovery = true;
        turnServerAlloc(context);
    }

    /**
     * 设置appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAudioDumpEnable(boolean enable) {
        this.enableAudioDump = enable;
    }

    public void setAudioHwEffectEnable(boolean enable) {
        this.enableAudioHwEffect = enable;
    }

    public void setAudioOpenSLESFeatureEnable(boolean enable) {
        this.enableAudioOpenSLESFeature = enable;
    }

    /**
     * 设置authcookie
     */
    public void setAuthcookie(String authcookie) {
        this.authcookie = authcookie;
    }

    public void setAutoResizeEnable(boolean enable) {
        this.enableAutoResize = enable;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setConfIdMappingListener(IRTCConfIdMapping mappingListener) {
        this.confIdMappingListener = mappingListener;
    }

    public void setCustomMcu2ServerUrl(String customMcu2ServerUrl) {
        this.customMcu2ServerUrl = customMcu2ServerUrl;
    }

    /**
     * 设置mcu服务器地址
     */
    public void setCustomMcuServerUrl(String customMcuServerUrl) {
        this.customMcuServerUrl = customMcuServerUrl;
    }

    /**
     * 设置Qiju服务器地址
     */
    public void setCustomQijuServerUrl(String customQijuServerUrl) {
        this.customQijuServerUrl = customQijuServerUrl;
    }

    /**
     * 设置sip集群的地址
     */
    @Deprecated
    public void setCustomSipClusterUrl(String customSipClusterUrl) {
        this.customSipClusterUrl = customSipClusterUrl;
    }

    /**
     * 自定义的TurnClusterServerUrl
     */
    public void setCustomTurnClusterServerUrl(String customTurnClusterServerUrl) {
        this.customTurnClusterServerUrl = customTurnClusterServerUrl;
    }

    /**
     * 定制的turn服务器IP， 设置之后跳过自动分配TurnServer的过程。
     */
    @Deprecated
    public void setCustomTurnServerFixedIP(String turnServerUrl) {
        customTurnServerFixedIP = turnServerUrl;
    }

    public void setDisableVoIPMode(boolean disableVoIPMode) {
        this.disableVoIPMode = disableVoIPMode;
    }

    /**
     * 是否删除Native运行产生的文件
     * 开发调试下可以使用，一般线上都要删除
     */
    public void setDoDeleteNativeLog(boolean doDeleteNativeLog) {
        this.doDeleteNativeLog = doDeleteNativeLog;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Sets the priority and both hardware preferences together; pass HW_SUPPORT_USE_DEFAULT to
     * leave one at its default.
     */
    public void setHardwareVideoCodecPreferred(RTCConfig.VideoCodecPriority priority, int peerHardwarePreferred, int groupHardwarePreferred) {
        this.videoCodecPriority = priority;
        this.peerVideoHardwarePreferred = peerHardwarePreferred;
        this.groupVideoHardwarePreferred = groupHardwarePreferred;
    }

    /**
     * 是否是调试阶段，调试时使用调试服务器地址
     */
    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * 设置log级别
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * 设置log存储的根目录
     */
    public void setLogRootdir(String logRootdir) {
        this.logRootdir = logRootdir;
    }

    public void setManualQPEnable(boolean enable) {
        this.enableManualQP = enable;
    }

    /**
     * 设置用于调节mic灵敏度的系数，默认为1
     */
    @Deprecated
    public void setMicVolumeScale(int scale) {
        this.customMicScale = scale;
    }

    /**
     * 若服务端需要pingback打点，则设为true
     */
    public void setNeedPingback(boolean needPingback) {
        this.needPingback = needPingback;
    }

    public void setSelfCallMode(SelfCallMode mode) {
        this.selfCallMode = mode;
    }

    /**
     * 设置服务器token
     */
    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    /**
     * 设置token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 设置uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 是否使用breakpad获取native层的Crash信息
     */
    public void setUseBreakpad(boolean useBreakpad) {
        this.useBreakpad = useBreakpad;
    }

    /**
     * 是否使用Sip的TCP协议，默认false
     */
    @Deprecated
    public void setUseSipTcp(boolean useSipTcp) {
        this.useSipTcp = useSipTcp;
    }

    void setUseSoDownload(boolean useSoDownload) {
        this.useSoDownload = useSoDownload;
    }

    public void setUseZoomAI(boolean useZoomAI) {
        this.useZoomAI = useZoomAI;
    }

    public synchronized void uploadLogFile(Context context) {
        if (!TextUtils.isEmpty(logRootdir)) {
            // Java logs are read from ROOT_STORAGE_DIR/logRootdir/hydra_log, and DataLogger also
            // uploads from logRootdir; both run only when logRootdir is set.
            String logFileDir = Cons.ROOT_STORAGE_DIR + File.separator + logRootdir + File.separator + "hydra_log";
            LogUtil.uploadLogFile(context, logFileDir, true);

            DataLogger.uploadLogs(context, logRootdir, false);
        }

        // Native crash dumps are sent from the directory initBreakpad uses, passing
        // doDeleteNativeLog where the Java log upload passes true.
        if (useBreakpad) {
            String nativeLogFileDir = Cons.ROOT_STORAGE_DIR + File.separator + logRootdir + File.separator + "native_crash";
            LogUtil.uploadLogFile(context, nativeLogFileDir, doDeleteNativeLog);
        }
    }
}
