package com.velreren.net.core;

import com.velreren.b.a.resource.FileManifest;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A request body made from a FileManifest: POST_FILE_BODY sends its files and properties as
 * multipart form data (each file under its name, with its value as file name).
 */
public class FileRequestBody {
    public enum BodyType {
        POST_FILE_BODY
    }

    private final FileManifest manifest;
    private final String contentType;
    private final BodyType bodyType;

    public FileRequestBody(FileManifest manifest, String contentType, BodyType bodyType) {
        this.manifest = manifest;
        this.contentType = contentType;
        this.bodyType = bodyType;
    }

    public String getContentType() {
        return contentType;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    /**
     * The multipart body; extra form fields (the request's params) are added after the manifest's
     * own properties.
     */
    RequestBody toRequestBody(Map<String, String> extraFields) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        if (manifest != null && manifest.getProperties() != null) {
            for (Map.Entry<String, String> entry : manifest.getProperties().entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
                parts++;
            }
        }
        if (extraFields != null) {
            for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                parts++;
            }
        }
        if (manifest != null && manifest.getFiles() != null) {
            for (FileManifest.FileEntry file : manifest.getFiles()) {
                builder.addFormDataPart(file.getName(), file.getValue(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getFile()));
                parts++;
            }
        }
        // A multipart body needs at least one part; with nothing to send the body is an empty form.
        return parts == 0 ? new FormBody.Builder().build() : builder.build();
    }
}
