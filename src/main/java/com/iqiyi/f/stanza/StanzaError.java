/*
 * Models a stanza error as a condition name, a numeric code, an error type and optional text. Each
 * constructor passes its condition to applyCondition, which looks the condition up in a static
 * table to fill in the code and type; the text is set afterwards. ErrorCondition supplies the
 * named conditions used as table keys, and toString joins name, code and text for display.
 */
package com.iqiyi.f.stanza;

import java.util.HashMap;
import java.util.Map;

/*
 * 错误包文
 */
public class StanzaError {
    /**
     * Stays 0 when the condition has no table entry.
     */
    private int code;               // 错误码
    /**
     * Stays null when the condition has no table entry.
     */
    private ErrorType type;
    private String conditionName;   // 意图
    private String text;            // 原文


    /**
     * Creates a new error with no text and the specified condition.
     */
    public StanzaError(StanzaError.ErrorCondition condition) {
        // A null condition fails inside applyCondition with a NullPointerException once
        // condition.toString() is reached.
        applyCondition(condition);
        this.text = null;
    }

    /**
     * Creates a new error with the specified text and condition.
     */
    public StanzaError(StanzaError.ErrorCondition condition, String msg) {
        // msg is stored as given, so a null msg gives the same result as the one-argument
        // constructor.
        applyCondition(condition);
        this.text = msg;
    }

    private void applyCondition(StanzaError.ErrorCondition condition) {
        // ErrorCondition does not override equals or hashCode, so the map matches by identity:
        // only the shared constants are found, and a new ErrorCondition("forbidden") returns null
        // even though its text matches.
        ConditionTable errorConditionTable = ConditionTable.lookup(condition);
        // The name comes from the condition itself, so it is set even when the lookup found
        // nothing.
        this.conditionName = condition.toString();
        // Without an entry, type keeps null and code keeps 0, which toString shows as "(0)".
        if(errorConditionTable != null){
            this.type = errorConditionTable.getType();
            this.code = errorConditionTable.getCode();
        }
    }

    @Override
    public String toString() {
        // For FORBIDDEN with text "denied" this yields "forbidden(403) denied"; with no text it
        // yields "forbidden(403)", and a condition absent from the table gives "name(0)".
        StringBuilder sb = new StringBuilder();
        if(conditionName != null){
            sb.append(conditionName);
        }
        // The code is always appended, even when no table entry ever set it.
        sb.append("(").append(code).append(")");
        if(text != null){
            sb.append(" ");
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * The table assigns only WAIT, CANCEL, MODIFY and AUTH, so CONTINUE and NOTINMUC are never set
     * by the constructors here.
     */
    public enum ErrorType {
        WAIT,
        CANCEL,
        MODIFY,
        AUTH,
        CONTINUE,
        NOTINMUC
    }

    /**
     * Lookup row pairing a condition with its error type and numeric code; rows are created only
     * by buildConditions and are read through lookup and the two getters.
     */
    private static class ConditionTable {
        /**
         * Built when ConditionTable is first initialized, which happens on the first lookup from a
         * StanzaError constructor.
         */
        private static Map<ErrorCondition, ConditionTable> CONDITIONS = buildConditions();

        private ErrorCondition condition;
        private ErrorType type;
        private int code;

        private ConditionTable(ErrorCondition condition, ErrorType type, int code) {
            this.code = code;
            this.type = type;
            this.condition = condition;
        }

        /**
         * Codes are not unique: 400 is shared by BAD_REQUEST, JID_MALFORMED and
         * UNEXPECTED_REQUEST, and 404 by ITEM_NOT_FOUND, RECIPIENT_UNAVAILABLE and
         * REMOTE_SERVER_NOT_FOUND, so only conditionName tells them apart.
         */
        private static Map<ErrorCondition, ConditionTable> buildConditions() {
            Map<ErrorCondition, ConditionTable> conditionMap = new HashMap<>(25);

            // Each key must be the same constant object later passed to the constructor, since
            // lookups compare by identity.
            conditionMap.put(ErrorCondition.INTERNAL_SERVER_ERROR, new ConditionTable(ErrorCondition.INTERNAL_SERVER_ERROR, ErrorType.WAIT, 500));
            conditionMap.put(ErrorCondition.FORBIDDEN, new ConditionTable(ErrorCondition.FORBIDDEN, ErrorType.AUTH, 403));
            conditionMap.put(ErrorCondition.BAD_REQUEST, new ConditionTable(ErrorCondition.BAD_REQUEST, ErrorType.MODIFY, 400));
            conditionMap.put(ErrorCondition.ITEM_NOT_FOUND, new ConditionTable(ErrorCondition.ITEM_NOT_FOUND, ErrorType.CANCEL, 404));
            conditionMap.put(ErrorCondition.CONFLICT, new ConditionTable(ErrorCondition.CONFLICT, ErrorType.CANCEL, 409));
            conditionMap.put(ErrorCondition.FEATURE_NOT_IMPLEMENTED, new ConditionTable(ErrorCondition.FEATURE_NOT_IMPLEMENTED, ErrorType.CANCEL, 501));
            conditionMap.put(ErrorCondition.GONE, new ConditionTable(ErrorCondition.GONE, ErrorType.MODIFY, 302));
            conditionMap.put(ErrorCondition.JID_MALFORMED, new ConditionTable(ErrorCondition.JID_MALFORMED, ErrorType.MODIFY, 400));
            conditionMap.put(ErrorCondition.NOT_ACCEPTABLE, new ConditionTable(ErrorCondition.NOT_ACCEPTABLE, ErrorType.MODIFY, 406));
            conditionMap.put(ErrorCondition.NOT_ALLOWED, new ConditionTable(ErrorCondition.NOT_ALLOWED, ErrorType.CANCEL, 405));
            conditionMap.put(ErrorCondition.NOT_AUTHORIZED, new ConditionTable(ErrorCondition.NOT_AUTHORIZED, ErrorType.AUTH, 401));
            conditionMap.put(ErrorCondition.PAYMENT_REQUIRED, new ConditionTable(ErrorCondition.PAYMENT_REQUIRED, ErrorType.AUTH, 402));
            conditionMap.put(ErrorCondition.RECIPIENT_UNAVAILABLE, new ConditionTable(ErrorCondition.RECIPIENT_UNAVAILABLE, ErrorType.WAIT, 404));
            conditionMap.put(ErrorCondition.REDIRECT, new ConditionTable(ErrorCondition.REDIRECT, ErrorType.MODIFY, 302));
            conditionMap.put(ErrorCondition.REGISTRATION_REQUIRED, new ConditionTable(ErrorCondition.REGISTRATION_REQUIRED, ErrorType.AUTH, 407));
            conditionMap.put(ErrorCondition.REMOTE_SERVER_NOT_FOUND, new ConditionTable(ErrorCondition.REMOTE_SERVER_NOT_FOUND, ErrorType.CANCEL, 404));
            conditionMap.put(ErrorCondition.REMOTE_SERVER_TIMEOUT, new ConditionTable(ErrorCondition.REMOTE_SERVER_TIMEOUT, ErrorType.WAIT, 504));
            conditionMap.put(ErrorCondition.REMOTE_SERVER_ERROR, new ConditionTable(ErrorCondition.REMOTE_SERVER_ERROR, ErrorType.CANCEL, 502));
            conditionMap.put(ErrorCondition.RESOURCE_CONSTRAINT, new ConditionTable(ErrorCondition.RESOURCE_CONSTRAINT, ErrorType.WAIT, 500));
            conditionMap.put(ErrorCondition.SERVICE_UNAVAILABLE, new ConditionTable(ErrorCondition.SERVICE_UNAVAILABLE, ErrorType.CANCEL, 503));
            conditionMap.put(ErrorCondition.SUBSCRIPTION_REQUIRED, new ConditionTable(ErrorCondition.SUBSCRIPTION_REQUIRED, ErrorType.AUTH, 407));
            conditionMap.put(ErrorCondition.UNDEFINED_CONDITION, new ConditionTable(ErrorCondition.UNDEFINED_CONDITION, ErrorType.WAIT, 500));
            conditionMap.put(ErrorCondition.UNEXPECTED_REQUEST, new ConditionTable(ErrorCondition.UNEXPECTED_REQUEST, ErrorType.WAIT, 400));
            conditionMap.put(ErrorCondition.REQUEST_TIMEOUT, new ConditionTable(ErrorCondition.REQUEST_TIMEOUT, ErrorType.CANCEL, 408));
            // NETWORK_UNREACHABLE is marked in ErrorCondition as a client-side condition; it is
            // mapped here like the others so it still gets a type and code.
            conditionMap.put(ErrorCondition.NETWORK_UNREACHABLE, new ConditionTable(ErrorCondition.NETWORK_UNREACHABLE, ErrorType.WAIT, 505));

            return conditionMap;
        }

        /**
         * Returns null for any condition not put above, including null itself.
         */
        protected static ConditionTable lookup(ErrorCondition condition) {
            return CONDITIONS.get(condition);
        }

        protected ErrorType getType() {
            return type;
        }

        protected int getCode() {
            return code;
        }
    }


    /**
     * Named error conditions compared by identity; the public constructor allows new instances,
     * but those have no table entry and get no code or type.
     */
    public static class ErrorCondition {

        public final static StanzaError.ErrorCondition INTERNAL_SERVER_ERROR = new StanzaError.ErrorCondition("internal-server-error");
        public final static StanzaError.ErrorCondition FORBIDDEN = new StanzaError.ErrorCondition("forbidden");
        public final static StanzaError.ErrorCondition BAD_REQUEST = new StanzaError.ErrorCondition("bad-request");
        public final static StanzaError.ErrorCondition CONFLICT = new StanzaError.ErrorCondition("conflict");
        public final static StanzaError.ErrorCondition FEATURE_NOT_IMPLEMENTED = new StanzaError.ErrorCondition("feature-not-implemented");
        public final static StanzaError.ErrorCondition GONE = new StanzaError.ErrorCondition("gone");
        public final static StanzaError.ErrorCondition ITEM_NOT_FOUND = new StanzaError.ErrorCondition("item-not-found");
        public final static StanzaError.ErrorCondition JID_MALFORMED = new StanzaError.ErrorCondition("jid-malformed");
        public final static StanzaError.ErrorCondition NOT_ACCEPTABLE = new StanzaError.ErrorCondition("not-acceptable");
        public final static StanzaError.ErrorCondition NOT_ALLOWED = new StanzaError.ErrorCondition("not-allowed");
        public final static StanzaError.ErrorCondition NOT_AUTHORIZED = new StanzaError.ErrorCondition("not-authorized");
        public final static StanzaError.ErrorCondition PAYMENT_REQUIRED = new StanzaError.ErrorCondition("payment-required");
        public final static StanzaError.ErrorCondition RECIPIENT_UNAVAILABLE = new StanzaError.ErrorCondition("recipient-unavailable");
        public final static StanzaError.ErrorCondition REDIRECT = new StanzaError.ErrorCondition("redirect");
        public final static StanzaError.ErrorCondition REGISTRATION_REQUIRED = new StanzaError.ErrorCondition("registration-required");
        public final static StanzaError.ErrorCondition REMOTE_SERVER_ERROR = new StanzaError.ErrorCondition("remote-server-error");
        public final static StanzaError.ErrorCondition REMOTE_SERVER_NOT_FOUND = new StanzaError.ErrorCondition("remote-server-not-found");
        public final static StanzaError.ErrorCondition REMOTE_SERVER_TIMEOUT = new StanzaError.ErrorCondition("remote-server-timeout");
        public final static StanzaError.ErrorCondition RESOURCE_CONSTRAINT = new StanzaError.ErrorCondition("resource-constraint");
        public final static StanzaError.ErrorCondition SERVICE_UNAVAILABLE = new StanzaError.ErrorCondition("service-unavailable");
        public final static StanzaError.ErrorCondition SUBSCRIPTION_REQUIRED = new StanzaError.ErrorCondition("subscription-required");
        public final static StanzaError.ErrorCondition UNDEFINED_CONDITION = new StanzaError.ErrorCondition("undefined-condition");
        public final static StanzaError.ErrorCondition UNEXPECTED_REQUEST = new StanzaError.ErrorCondition("unexpected-request");

        /**
         * REQUEST_TIMEOUT and NETWORK_UNREACHABLE also have table entries, giving codes 408 and
         * 505.
         */
        public final static StanzaError.ErrorCondition REQUEST_TIMEOUT = new StanzaError.ErrorCondition("request-timeout");
        // network unreachable. (Client end. 手机端访问服务器时网络不可达)
        public final static StanzaError.ErrorCondition NETWORK_UNREACHABLE = new StanzaError.ErrorCondition("network-unreachable");

        /**
         * Returned unchanged by toString, which is what StanzaError stores as conditionName.
         */
        private String text;

        public ErrorCondition(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
