/*
 * Holds one chat message as Gson reads it from JSON. Each field is bound to a server key through
 * @SerializedName, and a key missing from the JSON keeps the declared default. The companion
 * predicates classify a message in two steps: itype must equal a MsgType label, then msgContent is
 * read as a JSON object and businessType (plus groupMsgType for groups) decides the kind. equals
 * and hashCode cover the same fifteen fields, so equal messages hash alike.
 */
package com.iqiyi.cola.chatsdk

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.annotations.SerializedName

class IMMessage {
    companion object {

        /**
         * 是否为群组消息数据
         */
        fun isGroupMsg(iMMessage: IMMessage): Boolean {
            // A null itype, or any itype other than custom, goes straight to false, since no
            // MsgType label is null.
            if (iMMessage.msgType == MsgType.MSG_TYPE_CUSTOM.label) {
                // The !! changes nothing because message is non-null. The real precondition is
                // that msgContent is a JSON object: asJsonObject throws IllegalStateException on
                // the JsonNull default or on a primitive, and the same holds for every predicate
                // below.
                val customMessage = iMMessage.message!!
                if (customMessage.asJsonObject.has("businessType")) {
                    // asInt accepts a number or a numeric string. Example:
                    // {"businessType":10,"groupMsgType":"1"} returns true, groupMsgType "3"
                    // returns false, and businessType 26 returns false.
                    if (customMessage.asJsonObject.get("businessType").asInt == 10) {
                        // When businessType is 10, groupMsgType must be present, because get
                        // yields null for a missing key and asString is then called on that null.
                        val groupMsgType = customMessage.asJsonObject.get("groupMsgType").asString
                        return groupMsgType == "2" || groupMsgType == "1"
                    }
                }
            }
            return false
        }

        fun isGiftMsg(iMMessage: IMMessage): Boolean {
            // Only itype gift combined with businessType 26 passes. businessType 26 under another
            // itype, or no businessType at all, returns false.
            if (iMMessage.msgType == MsgType.MSG_TYPE_GIFT.label) {
                val message = iMMessage.message!!
                if (message.asJsonObject.has("businessType")) {
                    return message.asJsonObject.get("businessType").asInt == 26
                }
            }
            return false
        }

        /**
         * Activity messages are split by businessType: 28 here, 18 or 19 in isActivityAlertMsg,
         * and 30 in isActivityRewardMsg. Any other value matches none of the three.
         */
        fun isActivityMsg(iMMessage: IMMessage): Boolean {
            if (iMMessage.msgType == MsgType.MSG_TYPE_ACTIVITY.label) {
                val message = iMMessage.message!!
                if (message.asJsonObject.has("businessType")) {
                    return message.asJsonObject.get("businessType").asInt == 28
                }
            }
            return false
        }

        fun isActivityAlertMsg(iMMessage: IMMessage): Boolean {
            if (iMMessage.msgType == MsgType.MSG_TYPE_ACTIVITY.label) {
                val message = iMMessage.message!!
                if (message.asJsonObject.has("businessType")) {
                    val businessType = message.asJsonObject.get("businessType").asInt
                    return businessType == 18 || businessType == 19
                }
            }
            return false
        }

        fun isActivityRewardMsg(iMMessage: IMMessage): Boolean {
            if (iMMessage.msgType == MsgType.MSG_TYPE_ACTIVITY.label) {
                val message = iMMessage.message!!
                if (message.asJsonObject.has("businessType")) {
                    return message.asJsonObject.get("businessType").asInt == 30
                }
            }
            return false
        }

        /**
         * Being pulled into a group: a custom businessType 10 message with groupMsgType "2" (the
         * one the chat listener also rings for). Its colaIds name the members added.
         */
        fun isGroupInvite(iMMessage: IMMessage): Boolean {
            if (iMMessage.msgType == MsgType.MSG_TYPE_CUSTOM.label) {
                // Same entry test as isGroupMsg, but only groupMsgType "2" counts, so every
                // message accepted here is also accepted by isGroupMsg, but not the reverse.
                val customMessage = iMMessage.message!!.asJsonObject
                if (customMessage.has("businessType") && customMessage.get("businessType").asInt == 10) {
                    // The safe call turns a missing groupMsgType key into false instead of a
                    // failure.
                    return customMessage.get("groupMsgType")?.asString == "2"
                }
            }
            return false
        }

        /** The in-app side of isGroupInvite: the same message, shown when it reaches the screen. */
        fun isGroupIn(iMMessage: IMMessage): Boolean = isGroupInvite(iMMessage)

        /**
         * A picture, the one plain chat content (text, picture, voice) the plain-chat notifications
         * leave out: they post texts (words under "text") and voice notes (carrying "duration").
         * Its msgContent carries "msg".
         */
        fun isChatMessage(iMMessage: IMMessage): Boolean {
            // Reads only itype and never msgContent, so unlike the other predicates it cannot
            // throw on a non-object msgContent.
            return iMMessage.msgType == MsgType.MSG_TYPE_IMG.label
        }

        /** Activity businessType 18/19: the VIP notice ("title", "bannerMsg"). */
        fun isVipMessage(iMMessage: IMMessage): Boolean = isActivityAlertMsg(iMMessage)

        /**
         * Identical to isVipMessage: both delegate to isActivityAlertMsg, so changing that method
         * changes both.
         */
        fun isVip(iMMessage: IMMessage): Boolean = isActivityAlertMsg(iMMessage)

        /** Activity businessType 28: a notice that jumps to a page (route path "jump"). */
        fun isJumpMessage(iMMessage: IMMessage): Boolean = isActivityMsg(iMMessage)

        /** Activity businessType 28, shown in the app as the war-band (fighting team) notice. */
        fun isWarBand(iMMessage: IMMessage): Boolean = isActivityMsg(iMMessage)

        /** Activity businessType 30: the weekly competition reward. */
        fun isWeeklyCompetition(iMMessage: IMMessage): Boolean = isActivityRewardMsg(iMMessage)
    }

    @SerializedName("nickName")
    val nickName: String? = null

    /**
     * Defaults to JsonNull rather than null, so message is never null, but the predicates'
     * asJsonObject call throws on that default.
     */
    @SerializedName("msgContent")
    val message: JsonElement = JsonNull.INSTANCE

    @SerializedName("userIcon")
    val userIcon: String? = null

    @SerializedName("chatRoomId")
    val chatRoomId: Long = 0L

    @SerializedName("msgId")
    val msgId: Long = 0L

    /**
     * The JSON keys from and to are read into sender and receiver; toString prints them back under
     * the JSON names.
     */
    @SerializedName("from")
    val sender: Long = 0L

    @SerializedName("to")
    val receiver: Long = 0L

    @SerializedName("msgAddTime")
    val msgAddTime: Long = 0L

    @SerializedName("msgCount")
    val msgCount: Int = 0

    @SerializedName("storeId")
    val storeId: Long = 0L

    @SerializedName("sex")
    val sex: Int = 0

    /**
     * Raw itype string, compared against MsgType labels; it is null when the key is absent.
     */
    @SerializedName("itype")
    val msgType: String? = null

    @SerializedName("chatRoomName")
    val chatRoomName: String? = null

    @SerializedName("chatRoomType")
    val chatRoomType: Int = 0

    @SerializedName("pushType")
    private val pushType: Int = 0

    /**
     * Leaves out storeId and pushType, so two messages that equals tells apart can print
     * identically.
     */
    override fun toString(): String {
        return "IMMessage(nickName='$nickName', message=$message, userIcon='$userIcon', chatRoomId=$chatRoomId, msgId=$msgId, from=$sender, to=$receiver, msgAddTime=$msgAddTime, msgCount=$msgCount, sex=$sex, itype='$msgType', chatRoomName=$chatRoomName, chatRoomType=$chatRoomType)"
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is IMMessage -> return false
            else -> {
                // message compares by JSON content through JsonElement equality, and the nullable
                // strings compare with ==, which treats two nulls as equal.
                return nickName == other.nickName &&
                        message == other.message &&
                        userIcon == other.userIcon &&
                        chatRoomId == other.chatRoomId &&
                        msgId == other.msgId &&
                        sender == other.sender &&
                        receiver == other.receiver &&
                        msgAddTime == other.msgAddTime &&
                        msgCount == other.msgCount &&
                        storeId == other.storeId &&
                        sex == other.sex &&
                        msgType == other.msgType &&
                        chatRoomName == other.chatRoomName &&
                        chatRoomType == other.chatRoomType &&
                        pushType == other.pushType
            }
        }
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value returns 0 for null, so a null nickName, userIcon,
        // msgType or chatRoomName adds 0 instead of throwing. For example, a null nickName starts
        // result at 0.
        var result = nickName.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + userIcon.hashCode()
        result = 31 * result + chatRoomId.hashCode()
        result = 31 * result + msgId.hashCode()
        result = 31 * result + sender.hashCode()
        result = 31 * result + receiver.hashCode()
        result = 31 * result + msgAddTime.hashCode()
        // Int fields are added as their raw value, while Long fields go through hashCode, which
        // folds the high and low 32 bits together; msgId 5 contributes 5.
        result = 31 * result + msgCount
        result = 31 * result + storeId.hashCode()
        result = 31 * result + sex
        result = 31 * result + msgType.hashCode()
        result = 31 * result + chatRoomName.hashCode()
        result = 31 * result + chatRoomType
        result = 31 * result + pushType
        return result
    }

}
