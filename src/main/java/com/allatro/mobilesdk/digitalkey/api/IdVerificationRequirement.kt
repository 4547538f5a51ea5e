package com.allatro.mobilesdk.digitalkey.api

/** What check-in asks of the guest's ID: nothing, a validated (matched) document, or only its capture. */
enum class IdVerificationRequirement { NOT_REQUIRED, VALIDATE, CAPTURE }
