// Stand-in for the in-house QYNetwork library's StringBody (the library is not served).
package org.velreren.net.entity;

public class StringBody {
    private final String content;
    private String contentType = "text/plain; charset=UTF-8";

    public StringBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
