package com.allatro.mobilesdk.digitalkey.api

/** State of a check-in, check-out or ID match as the SDK reports it. */
enum class TaskState { NOT_STARTED, IN_PROGRESS, IN_PROGRESS_FOR_LONG_TIME, SUCCESS, ERROR }
