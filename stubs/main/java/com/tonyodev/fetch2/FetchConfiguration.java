/* Stand-in for Fetch2's configuration (not served by any registry): the called builder members, holding the download settings. */
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public final class FetchConfiguration {
    public final Context appContext;
    public final int concurrentLimit;
    public final int maxAutoRetryAttempts;
    public final boolean retryOnNetworkGain;
    public final OkHttpDownloader httpDownloader;

    private FetchConfiguration(Builder builder) {
        appContext = builder.context;
        concurrentLimit = builder.concurrentLimit;
        maxAutoRetryAttempts = builder.maxAutoRetryAttempts;
        retryOnNetworkGain = builder.retryOnNetworkGain;
        httpDownloader = builder.httpDownloader;
    }

    public static final class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private int maxAutoRetryAttempts;
        private boolean retryOnNetworkGain;
        /**
         * Stays null unless set; Fetch2's builder falls back to its HttpUrlConnectionDownloader.
         */
        private OkHttpDownloader httpDownloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * No check on the limit here; Fetch2's builder throws a FetchException for a negative one.
         */
        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            maxAutoRetryAttempts = attempts;
            return this;
        }

        public Builder enableRetryOnNetworkGain(boolean enabled) {
            retryOnNetworkGain = enabled;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            httpDownloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
