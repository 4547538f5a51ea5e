/* Stand-in for Fetch2's OkHttp downloader (not served by any registry): holds the OkHttp client downloads go through. */
package com.tonyodev.fetch2okhttp;

import okhttp3.OkHttpClient;

public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        // A null client stays null here; Fetch2's OkHttpDownloader builds a default OkHttpClient
        // instead.
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
