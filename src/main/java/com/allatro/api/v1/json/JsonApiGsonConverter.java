package com.allatro.api.v1.json;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedOutput;

/**
 * Converts Java objects to and from JSON.
 * <p/>
 * Output bodies are wrapped in a JsonApiTypedOutput object so that they
 * report the configured media type, by default the JSON API mime type
 * <code>application/vnd.api+json</code>.
 *
 * @see GsonConverter
 */
public class JsonApiGsonConverter extends GsonConverter {
    /**
     * Charset used when the caller gives none; it is passed to Gson for encoding and also appended
     * to the reported mime type.
     */
    public static final String CHAR_SET_UTF_8 = "UTF-8";
    private static final String MEDIA_TYPE_VND_API_JSON = "application/vnd.api+json";

    /**
     * Kept here as well as in the parent so the wrapper can put the same charset into the mime
     * type it reports.
     */
    private String charset;

    private String mediaType;

    public JsonApiGsonConverter(Gson gson) {
        this(gson, CHAR_SET_UTF_8);
    }

    public JsonApiGsonConverter(Gson gson, String charset) {
        this(gson, charset, MEDIA_TYPE_VND_API_JSON);
    }

    /**
     * The charset goes to the parent, which encodes the body with it, and into the mime type, so
     * the declared and actual encodings always agree.
     */
    public JsonApiGsonConverter(Gson gson, String charset, String mediaType) {
        super(gson, charset);
        this.charset = charset;
        this.mediaType = mediaType;
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Lets the parent serialize the object, then only replaces the reported mime type; the
        // bytes and length stay the parent's.
        return new JsonApiTypedOutput(super.toBody(object), charset, mediaType);
    }

    /**
     * Wrap the Object returned from the GSON converter to report the
     * configured mime type.
     */
    private static class JsonApiTypedOutput implements TypedOutput {
        private final TypedOutput core;
        private final String mimeType;

        JsonApiTypedOutput(TypedOutput core, String charset, String mediaType) {
            this.core = core;
            // For example, "application/vnd.api+json" and "UTF-8" give "application/vnd.api+json;
            // charset=UTF-8".
            mimeType = mediaType + "; charset=" + charset;
        }

        @Override
        public String fileName() {
            return core.fileName();
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            return core.length();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            core.writeTo(out);
        }
    }
}
