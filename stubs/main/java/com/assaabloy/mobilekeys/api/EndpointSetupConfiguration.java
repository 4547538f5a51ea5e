// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api;

/** Options of an endpoint setup; the defaults are all there is. */
public class EndpointSetupConfiguration {

    private EndpointSetupConfiguration() {
    }

    public static class Builder {
        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration();
        }
    }
}
