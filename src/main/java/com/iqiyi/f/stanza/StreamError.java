package com.iqiyi.f.stanza;

/*
 * Stream-level error: a condition and an optional text.
 */
public class StreamError {

    private String condition;
    private String text;

    /**
     * Returns the stream error as text.
     *
     * @return the stream error as text.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // The condition is printed even when null, giving "stream:error (null)". The text is
        // appended only when present.
        buf.append("stream:error (").append(condition).append(")");
        if (text != null) {
            buf.append(" text: ").append(text);
        }
        return buf.toString();
    }
}
