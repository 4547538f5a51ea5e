/* Stand-in for Fetch2's download manager entry (not served by any registry): the called member, which keeps the default configuration. */
package com.tonyodev.fetch2;

public interface Fetch {

    final class Impl {
        private static volatile FetchConfiguration defaultConfiguration;

        private Impl() {
        }

        public static void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            defaultConfiguration = configuration;
        }
    }
}
