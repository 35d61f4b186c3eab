/*
 * Abstract base for stanzas that holds addressing, language, an error and a free-form attribute
 * map, and defines value equality over them. Subclasses supply the element name and may override
 * getExtension, which returns null here. Static state (UTC date format, id prefix and counter,
 * default id) is shared by every instance.
 */
package com.iqiyi.f.stanza;

import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.connector.Payload;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * "primary building blocks" in XMPP communication.
 */
public abstract class Stanza {

    // The date format for date&time strings, specialized for UTC.
    public final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        // Without this the format would render times in the device's default zone while still
        // appending a literal Z.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Read once when the class loads, so a later change of the default locale does not update it.
     */
    protected static final String LANGUAGE = Locale.getDefault().getLanguage().toLowerCase();

    // Default stanza id.
    private static String defaultStanzaId = null;
    /**
     * Computed once per class load, so every stanza in the process shares the same prefix.
     */
    private static String idPrefix = NetworkUtils.randomString(5) + "-";
    private static long idCounter = 0;

    private final Map<String, Object> attributes = new HashMap<String, Object>();
    // Packet ID
    private String stanzaId = defaultStanzaId;
    private String to = null;
    private String from = null;

    private String xmlLang = null;          // 错误内容描述字段可按language返回值
    private StanzaError error = null;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Stanza stanza = (Stanza) o;

        // Every field that hashCode uses is compared here, which keeps equal stanzas hashing
        // alike; the getClass check means stanzas of two different subclasses never compare equal
        // even with identical fields.
        if (error != null ? !error.equals(stanza.error) : stanza.error != null) return false;
        if (xmlLang != null ? !xmlLang.equals(stanza.xmlLang) : stanza.xmlLang != null) return false;
        if (to != null ? !to.equals(stanza.to) : stanza.to != null) return false;
        if (attributes != null ? !attributes.equals(stanza.attributes) : stanza.attributes != null)
            return false;
        if (from != null ? !from.equals(stanza.from) : stanza.from != null) return false;
        if (stanzaId != null ? !stanzaId.equals(stanza.stanzaId) : stanza.stanzaId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = stanzaId != null ? stanzaId.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (xmlLang != null ? xmlLang.hashCode() : 0);
        result = 31 * result + (attributes.hashCode());
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    public abstract String getElementName();

    public Payload getExtension(){
        return null;
    }
}
