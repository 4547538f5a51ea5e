/*
 * Lifecycle states in which a reservation can be reported.
 */
package com.allatro.mobilesdk.digitalkey.api

enum class AllatroReservationState { PENDING, RESERVED, PRE_CHECKED_IN, CHECKED_IN, CHECKED_OUT, ARCHIVED, CANCELED }
