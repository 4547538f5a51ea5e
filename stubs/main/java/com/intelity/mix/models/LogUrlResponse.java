// Stand-in for the generated model of the log service ("mix"): the URL a log is to be PUT to.
package com.intelity.mix.models;

public class LogUrlResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
