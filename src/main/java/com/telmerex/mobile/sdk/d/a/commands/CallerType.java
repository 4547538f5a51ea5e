/*
 * Caller kinds a command may name; CommandHandler.dispatch accepts only LC.
 */
package com.telmerex.mobile.sdk.d.a.commands;

public enum CallerType {
    LC,
    SDK
}
