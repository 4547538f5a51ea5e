/*
 * Lifecycle states of a file as seen through the API.
 */
package com.telmerex.mobile.sdk.api.model;

public enum DeploymentState
{
    deployed("deployed"),
    available("available"),
    removed("removed"),
    deployInProgress("deployInProgress"),
    removeInProgress("removeInProgress"),
    rejected("rejected"),
    requestAdd("requestAdd"),
    requestRemove("requestRemove");

    private String value;

    DeploymentState(String value) {
        this.value = value;
    }

    /**
     * Each value string equals its constant's name, so valueOf on it returns the same constant.
     */
    public String getValue() {
        return value;
    }
};
