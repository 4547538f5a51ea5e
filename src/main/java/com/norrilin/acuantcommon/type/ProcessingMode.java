/*
 * Lists three processing modes: default, data capture and authentication.
 */
package com.norrilin.acuantcommon.type;

public enum ProcessingMode {
    Default,
    DataCapture,
    Authentication
}
