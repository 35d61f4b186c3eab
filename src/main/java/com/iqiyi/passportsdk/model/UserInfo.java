/*
 * Models a user for passing between Android components. UserInfo carries identity strings, a login
 * status, a per-day download count, a cookie, a map of LoginAccount records and one LoginResponse,
 * which in turn holds four single VIP objects and a list of VipListBean entries. Each Parcelable
 * type here writes its fields in a fixed order and reads them back in that same order in its
 * Parcel constructor, so the two must change together. Copies go through cloneUserInfo, which
 * shallow-clones UserInfo and then has LoginResponse.copyResponse duplicate the VIP objects and
 * list elements; strings and accountMap stay shared. Several fields are left out of writeToParcel
 * and come back at their defaults after a Parcel round trip.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfo implements Parcelable, Cloneable {

    /**
     * Status is parceled as its ordinal (LOGOUT 0, LOGIN 1, LOGOUT_FROMUSER 2, LOGOUT_LOGOUT 3),
     * so writer and reader depend on this constant order; inserting a constant before LOGIN would
     * make a parcel holding 1 decode as the new constant.
     */
    public enum UserStatus {
        /** 未登录 */
        LOGOUT,
        /** 已登录 */
        LOGIN,
        /** 手动退出登录的 */
        LOGOUT_FROMUSER,
        LOGOUT_LOGOUT
    }

    /**
     * The parcel order is not the declaration order: userType, uname, uid, token, lastUname,
     * avatarUrl, cookie, status, loginResponse, currentDayDownloadCount, then accountMap.
     */
    private int userType;
    private String uname;
    private String uid;
    private String token;
    private String lastUname;
    private String avatarUrl;
    private int currentDayDownloadCount;

    /**
     * A new UserInfo starts logged out; a parcel holding -1, or setUserStatus(null), leaves this
     * null.
     */
    private UserStatus userStatus = UserStatus.LOGOUT;

    /**
     * Null until setLoginResponse is called; cloneUserInfo gives the copy its own response through
     * copyResponse instead of sharing this one.
     */
    private LoginResponse loginResponse;

    /**
     * The no-argument constructor creates an empty map; the Parcel constructor replaces it with
     * whatever readSerializable returns, so it is null when null was written. A clone shares this
     * same map object with the original.
     */
    public HashMap<String, LoginAccount> accountMap = null;

    /**
     * Has a setter but no getter in this class; it still travels through the parcel, written right
     * after avatarUrl.
     */
    private String cookie;

    /**
     * Goes through cloneUserInfo, which catches every Exception, so the declared
     * CloneNotSupportedException cannot escape from this method.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        return cloneUserInfo();
    }
    /**
     * Creates the empty account map; other fields keep their defaults, so strings are null, counts
     * 0 and userStatus LOGOUT.
     */
    public UserInfo() {
        accountMap = new HashMap<>();
    }

    /**
     * Reads in exactly the order writeToParcel writes; a single read out of step would shift every
     * later value into the wrong field. The accountMap cast matches what writeToParcel stores,
     * since that field is declared as a HashMap.
     */
    protected UserInfo(Parcel in) {
        userType = in.readInt();
        uname = in.readString();
        uid = in.readString();
        token = in.readString();
        lastUname = in.readString();
        avatarUrl = in.readString();
        cookie = in.readString();
        int tmpUserStatus = in.readInt();
        // -1 marks a null status; any other value indexes values(), e.g. 2 gives LOGOUT_FROMUSER.
        // A value outside 0 to 3 would throw ArrayIndexOutOfBoundsException.
        userStatus = tmpUserStatus == -1 ? null : UserStatus.values()[tmpUserStatus];
        // The class loader lets readParcelable find LoginResponse.CREATOR; a null response written
        // by writeParcelable comes back as null.
        loginResponse = in.readParcelable(LoginResponse.class.getClassLoader());
        currentDayDownloadCount = in.readInt();
        // Java serialization rebuilds the map together with its LoginAccount values, which works
        // because LoginAccount implements Serializable.
        accountMap = (HashMap<String, LoginAccount>) in.readSerializable();
    }

    public void setUserStatus(UserStatus status) {
        userStatus = status;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public String getLastUname() {
        return lastUname;
    }

    public void setLastUname(String lastUname) {
        this.lastUname = lastUname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setCookie(String cookie){
        this.cookie = cookie;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
        this.currentDayDownloadCount = currentDayDownloadCount;
    }

    /**
     * Only lastUname, status, loginResponse and the download count are printed; uid, uname, token,
     * cookie and accountMap are left out.
     */
    @Override
    public String toString() {
        return "UserInfo [mLastUname=" + lastUname + ", userStatus=" + userStatus
                + ", mLoginResponse=" + loginResponse + ", currentDayDownloadCount="
                + currentDayDownloadCount + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor: cookie follows avatarUrl, the status
     * goes as an ordinal, and accountMap goes last as one serialized object. The flags are passed
     * on only to the nested LoginResponse.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userType);
        dest.writeString(uname);
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(lastUname);
        dest.writeString(avatarUrl);
        dest.writeString(cookie);
        // Ordinals start at 0, so -1 can mark null; e.g. LOGIN is written as 1.
        dest.writeInt(userStatus == null ? -1 : userStatus.ordinal());
        dest.writeParcelable(loginResponse, flags);
        dest.writeInt(currentDayDownloadCount);
        dest.writeSerializable(accountMap);
    }

    /**
     * Object.clone works because UserInfo implements Cloneable; it copies primitives by value and
     * shares every reference, including accountMap and the strings. The loginResponse reference is
     * then replaced by its own copy. The original object is returned only if copyInfo stayed null.
     */
    public UserInfo cloneUserInfo() {
        UserInfo copyInfo = null;
        try {
            Object obj = super.clone();
            if (obj instanceof UserInfo) {
                copyInfo = (UserInfo) obj;
                LoginResponse copyResponse = null;
                // With a null loginResponse this call throws a NullPointerException, which is
                // caught and printed; copyInfo was already set, so the shallow copy is still
                // returned with a null response.
                copyResponse = getLoginResponse().copyResponse();
                copyInfo.setLoginResponse(copyResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyInfo == null ? this : copyInfo;
    }
    /**
     * The Parcelable framework looks up this static field by name when it rebuilds a UserInfo;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }
        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Carries a login result's codes, profile strings and VIP data. Field initializers run before
     * any constructor body, so the defaults declared further down (code, errorDesc, the empty
     * vipList and others) are in place when either constructor starts, and the Parcel constructor
     * then overwrites the parceled ones.
     */
    public static class LoginResponse implements Parcelable, Cloneable{

        public String code = "A00000";

        public String msg = "";

        public String detail = "";


        /**
         * Delegates to copyResponse, which catches every Exception, so this returns a copy with
         * duplicated VIP objects, or this instance if Object.clone failed.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyResponse();
        }

        /**
         * Leaves every field at its declared default; vipList starts as an empty list.
         */
        public LoginResponse() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the parceled fields in the order the Parcel constructor reads them. The fields
         * from phone through agentType, and loginCount, are not written, so after a round trip
         * they return to their defaults (phone "", needCode 0, loginCount 0). The VIP objects are
         * written with flags 0 whatever flags were passed in.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(code);
            dest.writeString(msg);
            dest.writeString(detail);
            dest.writeString(errorDesc);
            // Booleans go as one byte each, 1 for true and 0 for false; the reader treats any
            // non-zero byte as true.
            dest.writeByte((byte) (isNewUser ? 1 : 0));
            dest.writeByte((byte) (isBound ? 1 : 0));
            dest.writeByte((byte) (isSecure ? 1 : 0));
            dest.writeString(userIcon);
            dest.writeString(passportId);
            dest.writeInt(vipLevel);
            dest.writeInt(vipStatus);
            dest.writeString(uid);
            dest.writeString(uname);
            dest.writeString(cookieQencry);
            // writeParcelable stores each VIP object's class name along with its contents, and the
            // reader passes the matching class loader so that class's CREATOR can be found.
            dest.writeParcelable(vip, 0);
            dest.writeParcelable(tennisVip, 0);
            dest.writeParcelable(funVip, 0);
            dest.writeParcelable(sportVip, 0);
            // writeTypedList writes the list size and then each element through
            // VipListBean.writeToParcel.
            dest.writeTypedList(vipList);
            dest.writeString(sessionId);
            dest.writeString(token);
            dest.writeString(mobile);
            dest.writeString(email);
            dest.writeString(nickname);
            dest.writeString(accountType);
            dest.writeString(regionCode);
            dest.writeString(birthday);
            dest.writeString(gender);
            dest.writeString(city);
            dest.writeString(province);
            dest.writeString(country);
            dest.writeString(language);
            dest.writeString(timezone);
            dest.writeString(deviceId);
            dest.writeString(loginIp);
            dest.writeString(loginTime);
            dest.writeString(expireTime);
            dest.writeString(refreshToken);
            dest.writeString(scope);
            dest.writeString(clientId);
            dest.writeString(authorizeCode);
            dest.writeString(pwdSet);
            dest.writeString(qqOpenId);
            dest.writeString(thirdOpenId);
            dest.writeString(weiboOpenId);
            dest.writeString(signature);
            dest.writeInt(errorCount);
            dest.writeString(remark);
            dest.writeString(extraInfo);
        }

        /**
         * The field initializers have already run when this body starts, so vipList is the empty
         * list that readTypedList fills, and the unparceled fields keep their declared defaults.
         */
        protected LoginResponse(Parcel in) {


            code = in.readString();
            msg = in.readString();
            detail = in.readString();
            errorDesc = in.readString();
            isNewUser = in.readByte() != 0;
            isBound = in.readByte() != 0;
            isSecure = in.readByte() != 0;
            userIcon = in.readString();
            passportId = in.readString();
            vipLevel = in.readInt();
            vipStatus = in.readInt();
            uid = in.readString();
            uname = in.readString();
            cookieQencry = in.readString();
            // The VIP slots are read in the order vip, tennisVip, funVip, sportVip; this differs
            // from the field declaration order but matches writeToParcel.
            vip = in.readParcelable(Vip.class.getClassLoader());
            tennisVip = in.readParcelable(TennisVip.class.getClassLoader());
            funVip = in.readParcelable(FunVip.class.getClassLoader());
            sportVip = in.readParcelable(SportVip.class.getClassLoader());
            // Fills the list created by the field initializer, building each element through
            // VipListBean.CREATOR.
            in.readTypedList(vipList, VipListBean.CREATOR);
            sessionId = in.readString();
            token = in.readString();
            mobile = in.readString();
            email = in.readString();
            nickname = in.readString();
            accountType = in.readString();
            regionCode=in.readString();
            birthday = in.readString();
            gender = in.readString();
            city = in.readString();
            province = in.readString();
            country = in.readString();
            language = in.readString();
            timezone = in.readString();
            deviceId = in.readString();
            loginIp = in.readString();
            loginTime = in.readString();
            expireTime = in.readString();
            refreshToken = in.readString();
            scope = in.readString();
            clientId = in.readString();
            authorizeCode = in.readString();
            pwdSet = in.readString();
            qqOpenId = in.readString();
            thirdOpenId = in.readString();
            weiboOpenId = in.readString();
            signature = in.readString();
            errorCount = in.readInt();
            remark = in.readString();
            extraInfo = in.readString();
        }

        /**
         * readParcelable in UserInfo's Parcel constructor finds this field to rebuild the nested
         * response.
         */
        public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
            @Override
            public LoginResponse createFromParcel(Parcel in) {
                return new LoginResponse(in);
            }

            @Override
            public LoginResponse[] newArray(int size) {
                return new LoginResponse[size];
            }
        };

        public String errorDesc = "";

        public FunVip funVip;
        public SportVip sportVip;

        public boolean isNewUser = false;

        public boolean isBound = false;

        public boolean isSecure = false;

        public String userIcon = "";

        public String passportId = "";

        public int vipLevel;
        public int vipStatus;
        /**
         * Private, unlike its neighbours, so code outside this class reaches it through getUid and
         * setUid; it is a separate field from UserInfo's own uid.
         */
        private String uid;
        public String uname;

        public String cookieQencry = "";

        public TennisVip tennisVip;
        public Vip vip;

        /**
         * The initial capacity of 4 only sizes the backing array; the list itself starts empty.
         */
        public List<VipListBean> vipList = new ArrayList<>(4);

        public String sessionId;

        public String token;

        public String mobile;

        /** Read from the login answer's data and userinfo (LoginResponseParser); not parceled. */
        public String phone = "";
        /**
         * Like phone, this and every field down to agentType are left out of writeToParcel and the
         * Parcel constructor; copyResponse carries them over only through the shallow clone.
         */
        public String areaCode = "";
        public boolean guideToBindPhone;
        public boolean needUpMsg;
        public boolean recommendQrcode;
        public String masterDevice = "";
        public int needCode;
        public int imgType;
        public String privilegeContent;
        public String chooseContent;
        public String acceptNotice;
        public String bindType;
        /** Bind and login state a third-party login answered with (helper.LoginHelper). */
        public int bindState;
        public int accountState;
        public String bindToken;
        public String loginState;
        public int insecureAccount;
        public String userAreaCode;
        public String edu;
        public String selfIntro;
        public String realName;
        public String work;
        public String activated;
        public String ptid;
        public String agentType;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return "LoginResponse [uid=" + uid + ", uname=" + uname + ", cookie_qencry="
                    + cookieQencry + ", vip=" + vip + ", accountType=" + accountType
                    + ", tennisVip=" + tennisVip + ", funVip=" + funVip + ", sportVip= " + sportVip + "]";
        }

        /**
         * Shallow clone, then each VIP object and each list element is copied. If vip, tennisVip,
         * funVip or sportVip is null, it stays null in the copy and the other fields are still
         * copied. The original is returned only when super.clone fails.
         */
        public LoginResponse copyResponse() {
            LoginResponse copyResponse = null;
            try {
                // Object.clone copies primitives by value and shares references, so the lines
                // below only replace the VIP objects and the list, which would otherwise stay
                // shared with the original.
                Object obj = super.clone();
                if (obj instanceof LoginResponse) {
                    copyResponse = (LoginResponse) obj;
                    copyResponse.vip = vip == null ? null : vip.copyVip();
                    copyResponse.tennisVip = tennisVip == null ? null : tennisVip.copyVip();
                    copyResponse.funVip = funVip == null ? null : funVip.copyVip();
                    copyResponse.sportVip = sportVip == null ? null : sportVip.copyVip();
                    // A null or empty list is not copied: the copy holds the same list object as
                    // the original, so an element added to one later shows in both.
                    if (vipList != null && vipList.size() != 0) {
                        List<VipListBean> copyList = new ArrayList<>();
                        for (VipListBean bean : vipList) {
                            // Each element goes through copyBean, so the copy's beans are separate
                            // objects that hold the same string values.
                            copyList.add(bean.copyBean());
                        }
                        copyResponse.vipList = copyList;
                    } else {
                        copyResponse.vipList = vipList;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return copyResponse == null ? this : copyResponse;
        }

        public String accountType ="0";

        public String regionCode;

        public String gender;
        public String clientId;
        public String city;
        public String scope;
        public String deviceId;
        public String nickname;
        public String province;
        public int errorCount;

        public String loginTime;
        public String country;
        public String language;
        public String remark;
        public String signature;
        public String email;
        public String thirdOpenId;
        public String refreshToken;
        /**
         * Not parceled, so a LoginResponse read from a Parcel has loginCount 0.
         */
        public int loginCount = 0;
        public String qqOpenId;
        public String timezone;
        public String weiboOpenId;
        public String extraInfo;
        public String authorizeCode;
        public String expireTime;
        public String loginIp;
        public String pwdSet;
        public String birthday;
    }

    /**
     * Parcels name and channel, with channel written before vipTag, whereas FunVip, SportVip and
     * TennisVip write channel last. The inherited couponCode, renewUrl, renewText, pendingFlag,
     * expireCache and surplus are not parceled.
     */
    public static class Vip extends VipInfo implements Parcelable, Cloneable {

        /**
         * copyVip catches CloneNotSupportedException, so the declared exception is not thrown from
         * here.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyVip();
        }

        /**
         * Prints every parceled field except vipTag.
         */
        @Override
        public String toString() {
            return "Vip [code=" + code + ", msg=" + msg + ", level=" + level + ", status="
                    + status + ", pay_type=" + payType + ", name=" + name + ", v_type=" + vType
                    + ", type=" + type + ", deadline=" + deadline + ", channel=" + channel + ", autoRenew" + autoRenew + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(msg);
            dest.writeString(level);
            dest.writeString(status);
            dest.writeString(payType);
            dest.writeString(name);
            dest.writeString(vType);
            dest.writeString(type);
            dest.writeString(deadline);
            dest.writeString(channel);
            dest.writeString(vipTag);
            dest.writeString(autoRenew);
        }

        public Vip() {
            super();
        }

        /**
         * super() runs VipInfo's implicit constructor, which leaves every field null before the
         * reads below.
         */
        protected Vip(Parcel in) {
            super();
            code = in.readString();
            msg = in.readString();
            level = in.readString();
            status = in.readString();
            payType = in.readString();
            name = in.readString();
            vType = in.readString();
            type = in.readString();
            deadline = in.readString();
            channel = in.readString();
            vipTag = in.readString();
            autoRenew = in.readString();
        }

        public static final Creator<Vip> CREATOR = new Creator<Vip>() {
            @Override
            public Vip createFromParcel(Parcel in) {
                return new Vip(in);
            }

            @Override
            public Vip[] newArray(int size) {
                return new Vip[size];
            }
        };

        /**
         * super.clone() resolves to Object.clone because VipInfo does not override it, and it
         * succeeds because Vip implements Cloneable. Sharing references is enough because every
         * field is an immutable String. The original is returned only when the clone fails.
         */
        public Vip copyVip() {
            Vip vipBean = null;
            try {
                Object obj = super.clone();
                if (obj instanceof Vip) {
                    vipBean = (Vip)obj;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return vipBean == null ? this : vipBean;
        }
    }

    /**
     * Same fields as Vip, but parceled with channel last, after vipTag and autoRenew; its writer
     * and reader agree on that order.
     */
    public static class FunVip extends VipInfo implements Parcelable, Cloneable {
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyVip();
        }

        @Override
        public String toString() {
            return "FunVip [code=" + code + ", msg=" + msg + ", level=" + level + ", status="
                    + status + ", pay_type=" + payType + ", name=" + name + ", v_type=" + vType
                    + ", type=" + type + ", deadline=" + deadline + ", channel=" + channel + ", autoRenew" + autoRenew + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(msg);
            dest.writeString(level);
            dest.writeString(status);
            dest.writeString(payType);
            dest.writeString(name);
            dest.writeString(vType);
            dest.writeString(type);
            dest.writeString(deadline);
            dest.writeString(vipTag);
            dest.writeString(autoRenew);
            dest.writeString(channel);
        }

        public FunVip() {
            super();
        }

        protected FunVip(Parcel in) {
            super();

            code = in.readString();
            msg = in.readString();
            level = in.readString();
            status = in.readString();
            payType = in.readString();
            name = in.readString();
            vType = in.readString();
            type = in.readString();
            deadline = in.readString();
            vipTag = in.readString();
            autoRenew = in.readString();
            channel = in.readString();
        }

        public static final Creator<FunVip> CREATOR = new Creator<FunVip>() {
            @Override
            public FunVip createFromParcel(Parcel in) {
                return new FunVip(in);
            }

            @Override
            public FunVip[] newArray(int size) {
                return new FunVip[size];
            }
        };

        /**
         * A shallow Object.clone, as in Vip.copyVip; copyResponse calls it for the funVip slot.
         */
        public FunVip copyVip() {
            FunVip vipBean = null;
            try {
                Object obj = super.clone();
                if (obj instanceof FunVip) {
                    vipBean = (FunVip)obj;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return vipBean == null ? this : vipBean;
        }
    }

    /**
     * Parcel layout matches FunVip's. Its clone and copyVip are protected rather than public, and
     * copyResponse can still call copyVip because both classes sit in the same package.
     */
    public static class SportVip extends VipInfo implements Parcelable, Cloneable {
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copyVip();
        }

        @Override
        public String toString() {
            return "SportVip [code=" + code + ", msg=" + msg + ", level=" + level + ", status="
                    + status + ", pay_type=" + payType + ", name=" + name + ", v_type=" + vType
                    + ", type=" + type + ", deadline=" + deadline + ", channel=" + channel + ", autoRenew" + autoRenew + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(msg);
            dest.writeString(level);
            dest.writeString(status);
            dest.writeString(payType);
            dest.writeString(name);
            dest.writeString(vType);
            dest.writeString(type);
            dest.writeString(deadline);
            dest.writeString(vipTag);
            dest.writeString(autoRenew);
            dest.writeString(channel);
        }

        public SportVip() {
            super();
        }

        protected SportVip(Parcel in) {
            super();
            code = in.readString();
            msg = in.readString();
            level = in.readString();
            status = in.readString();
            payType = in.readString();
            name = in.readString();
            vType = in.readString();
            type = in.readString();
            deadline = in.readString();
            vipTag = in.readString();
            autoRenew = in.readString();
            channel = in.readString();
        }

        public static final Creator<SportVip> CREATOR = new Creator<SportVip>() {
            @Override
            public SportVip createFromParcel(Parcel in) {
                return new SportVip(in);
            }

            @Override
            public SportVip[] newArray(int size) {
                return new SportVip[size];
            }
        };

        protected SportVip copyVip() {
            SportVip vipBean = null;
            try {
                Object obj = super.clone();
                if (obj instanceof SportVip) {
                    vipBean = (SportVip) obj;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return vipBean == null ? this : vipBean;
        }
    }

    /**
     * Parcel layout and copying match FunVip's; copyResponse copies the tennisVip slot through
     * copyVip.
     */
    public static class TennisVip extends VipInfo implements Parcelable, Cloneable {
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyVip();
        }

        @Override
        public String toString() {
            return "TennisVip [code=" + code + ", msg=" + msg + ", level=" + level + ", status="
                    + status + ", pay_type=" + payType + ", name=" + name + ", v_type=" + vType
                    + ", type=" + type + ", deadline=" + deadline + ", channel=" + channel + ", autoRenew" + autoRenew + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(msg);
            dest.writeString(level);
            dest.writeString(status);
            dest.writeString(payType);
            dest.writeString(name);
            dest.writeString(vType);
            dest.writeString(type);
            dest.writeString(deadline);
            dest.writeString(vipTag);
            dest.writeString(autoRenew);
            dest.writeString(channel);
        }

        public TennisVip() {
            super();
        }

        protected TennisVip(Parcel in) {
            super();
            code = in.readString();
            msg = in.readString();
            level = in.readString();
            status = in.readString();
            payType = in.readString();
            name = in.readString();
            vType = in.readString();
            type = in.readString();
            deadline = in.readString();
            vipTag = in.readString();
            autoRenew = in.readString();
            channel = in.readString();
        }

        public static final Creator<TennisVip> CREATOR = new Creator<TennisVip>() {
            @Override
            public TennisVip createFromParcel(Parcel in) {
                return new TennisVip(in);
            }

            @Override
            public TennisVip[] newArray(int size) {
                return new TennisVip[size];
            }
        };


        public TennisVip copyVip() {
            TennisVip vipBean = null;
            try {
                Object obj = super.clone();
                if (obj instanceof TennisVip) {
                    vipBean = (TennisVip) obj;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return vipBean == null ? this : vipBean;
        }
    }

    /**
     * One entry of LoginResponse.vipList. Unlike the single VIP types it parcels couponCode,
     * renewUrl and renewText but not name or channel. Its own yearExpire, paidSign and superscript
     * are not parceled either, so they come back null after a round trip. It is the only type here
     * that overrides equals.
     */
    public static class VipListBean extends VipInfo implements Parcelable, Cloneable {
        /** The user table's stored VIP list fields (key_year_expire, key_paid_sign, key_superscript). */
        public String yearExpire;
        public String paidSign;
        public String superscript;

        /**
         * Protected and delegating to copyBean, which copyResponse calls directly for each list
         * element.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copyBean();
        }

        /**
         * Prints name and channel even though writeToParcel leaves them out, so a bean read from a
         * Parcel shows null for both.
         */
        @Override
        public String toString() {
            return "VipListBean [code=" + code + ", msg=" + msg + ", level=" + level + ", status="
                    + status + ", pay_type=" + payType + ", name=" + name + ", v_type=" + vType
                    + ", type=" + type + ", deadline=" + deadline + ", channel=" + channel + ", autoRenew" + autoRenew + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Thirteen strings in this order; the Parcel constructor reads the same thirteen in the
         * same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(msg);
            dest.writeString(level);
            dest.writeString(status);
            dest.writeString(payType);
            dest.writeString(vType);
            dest.writeString(type);
            dest.writeString(deadline);
            dest.writeString(vipTag);
            dest.writeString(autoRenew);
            dest.writeString(couponCode);
            dest.writeString(renewUrl);
            dest.writeString(renewText);
        }

        public VipListBean() {
            super();
        }

        protected VipListBean(Parcel in) {
            super();
            code = in.readString();
            msg = in.readString();
            level = in.readString();
            status = in.readString();
            payType = in.readString();
            vType = in.readString();
            type = in.readString();
            deadline = in.readString();
            vipTag = in.readString();
            autoRenew = in.readString();
            couponCode = in.readString();
            renewUrl = in.readString();
            renewText = in.readString();
        }

        public static final Creator<VipListBean> CREATOR = new Creator<VipListBean>() {
            @Override
            public VipListBean createFromParcel(Parcel in) {
                return new VipListBean(in);
            }

            @Override
            public VipListBean[] newArray(int size) {
                return new VipListBean[size];
            }
        };


        /**
         * A shallow Object.clone; sharing is enough because every field, inherited or declared
         * here, is a String.
         */
        protected VipListBean copyBean() {
            VipListBean vipListBean = null;
            try {
                Object obj = super.clone();
                if (obj instanceof VipListBean) {
                    vipListBean = (VipListBean)obj;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return vipListBean == null ? this : vipListBean;
        }

        /**
         * Compares eleven string fields: autoRenew, level, couponCode, status, payType, vType,
         * type, deadline, vipTag, renewUrl and renewText. code, msg, name, channel and the
         * remaining fields are ignored, so two beans that differ only in msg are equal. An
         * instance of a subclass also passes the instanceof test.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o instanceof VipListBean) {
                VipListBean vipListBean = (VipListBean) o;
                // Each check is null-safe: two nulls count as equal, while one null against a
                // value does not.
                if ((autoRenew != null) ? !autoRenew.equals(vipListBean.autoRenew) : vipListBean.autoRenew != null)
                    return false;
                if ((level != null) ? !level.equals(vipListBean.level) : vipListBean.level != null)
                    return false;
                if ((couponCode != null) ? !couponCode.equals(vipListBean.couponCode) : vipListBean.couponCode != null)
                    return false;
                if ((status != null) ? !status.equals(vipListBean.status) : vipListBean.status != null)
                    return false;
                if ((payType != null) ? !payType.equals(vipListBean.payType) : vipListBean.payType != null)
                    return false;
                if ((vType != null) ? !vType.equals(vipListBean.vType) : vipListBean.vType != null)
                    return false;
                if ((type != null) ? !type.equals(vipListBean.type) : vipListBean.type != null)
                    return false;
                if ((deadline != null) ? !deadline.equals(vipListBean.deadline) : vipListBean.deadline != null)
                    return false;
                if ((vipTag != null) ? !vipTag.equals(vipListBean.vipTag) : vipListBean.vipTag != null)
                    return false;
                if ((renewUrl != null) ? !renewUrl.equals(vipListBean.renewUrl) : vipListBean.renewUrl != null)
                    return false;
                // The last field's check is negated, so a match on renewText returns true.
                return !((renewText != null) ? !renewText.equals(vipListBean.renewText) : vipListBean.renewText != null);
            }
            return false;

        }
    }

    /**
     * Common string fields of every VIP type. It is neither Parcelable nor Cloneable itself, so
     * each subclass chooses which of these fields it parcels, and each must implement Cloneable
     * for Object.clone to succeed. No subclass parcels pendingFlag, expireCache or surplus.
     */
    public static class VipInfo {
        /** "1" while a VIP payment is pending confirmation (UserInfoHelper). */
        public String pendingFlag;
        /** The cached expiry, a positive number while the pending VIP counts. */
        public String expireCache;
        public String code;
        public String msg;
        public String level;
        public String status;
        public String payType;
        public String name;
        public String vType;
        public String type;
        public String deadline;
        public String vipTag;
        public String autoRenew;
        public String channel;
        public String couponCode;
        public String renewUrl;
        public String renewText;
        /** The remaining VIP days, as the user table stores them. */
        public String surplus;
    }

    // Used by PhoneAccountActivity: the area code of the account's last login ("" without one), kept in uname
    // (UserTable's area_code column), which a logout carries over.
    public String getAreaCode() {
        return uname == null ? "" : uname;
    }
}
