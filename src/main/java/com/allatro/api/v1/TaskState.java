/*
 * Lists the states a task passes through, from PENDING to SUCCESS, FAILURE or REVOKED.
 */
package com.allatro.api.v1;

/**
 * State of a backend task (asynchronous check-in/out, ID match) as the task endpoint reports it.
 */
public enum TaskState {
    PENDING,
    RECEIVED,
    STARTED,
    RETRY,
    SUCCESS,
    FAILURE,
    REVOKED
}
