/*
 * States of a file in the model layer, with an unknown state and underscored names, unlike the
 * camel case of DeploymentState.
 */
package com.telmerex.mobile.sdk.model.file;

/**
 * Indicates the state of a file
 */
public enum FileState {
    unknown("unknown"),

    available("available"),

    deploy_in_progress("deploy_in_progress"),

    deployed("deployed"),

    remove_in_progress("remove_in_progress"),

    removed("removed"),

    request_add("request_add"),

    request_remove("request_remove"),

    rejected("rejected");

    private String value;

    FileState(String value) {
        this.value = value;
    }

    /**
     * Returns the value, which equals the constant's name.
     */
    @Override
    public String toString() {
        return value;
    }
}
