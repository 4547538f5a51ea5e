/*
 * Two scheduling modes, Manual and Automatic, with no attached values.
 */
package com.brivono.fs.trframework;

enum ScheduleMode {

    Manual,

    Automatic,
}
