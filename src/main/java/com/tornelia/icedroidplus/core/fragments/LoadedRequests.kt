package com.tornelia.icedroidplus.core.fragments

import com.tornelia.icedroidplus.core.domain.RequestInfo

/**
 * The guest's requests as last loaded; loaded is false when the last load failed.
 */
data class LoadedRequests(val requests: List<RequestInfo>, val loaded: Boolean)
