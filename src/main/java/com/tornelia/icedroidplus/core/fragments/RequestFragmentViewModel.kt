/*
 * Loads the request list on a background thread and publishes it through LiveData for
 * RequestFragment to observe. Global users are served from the local database, after old rows are
 * pruned; everyone else is served by a web-service call keyed by the guest id. Each load that
 * finishes without throwing posts exactly one LoadedRequests. A failed service call re-posts the
 * previous list, so observers always leave their loading state.
 */
package com.tornelia.icedroidplus.core.fragments

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tornelia.icedroidplus.core.domain.GuestUserInfo
import com.tornelia.icedroidplus.core.domain.RequestInfo
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder
import com.tornelia.icedroidplus.core.global.utility.Utility
import com.tornelia.icedroidplus.core.utility.db.DatabaseClient

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.format.DateTimeFormatter

class RequestFragmentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The mutable value is private, and the read-only requests property exposes it to the
     * fragment.
     */
    private val _requests = MutableLiveData<LoadedRequests>()

    val requests: LiveData<LoadedRequests> = _requests

    fun loadRequests() {
        // Database and HTTP calls block, so they run on Dispatchers.IO, and results go out through
        // postValue because setValue may only be called on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // Global users read from the local database, others from the web service.
            if (GlobalSettings.getInstance().isGlobalUser) {
                val dao = DatabaseClient.getInstance(getApplication()).receiptDatabase.requestedInfoItemDao()

                // The cutoff is the current time minus 86,400,000 ms, which is exactly one day.
                dao.deleteStaleItems(
                    Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
                )

                val timeFormat: DateTimeFormatter = IceCalendarManager.getDateTimeFormatICS("h:mm a")
                val dateFormat: DateTimeFormatter = IceCalendarManager.getDateTimeFormatICS("MM.dd.yy")

                // Each stored row becomes a RequestInfo whose due date and due time are two
                // strings formatted from the same timestamp.
                _requests.postValue(
                    LoadedRequests(
                        dao.queryAll()
                            .map { requestedInfoItem ->
                                RequestInfo().apply {
                                    description = requestedInfoItem.description
                                    type = requestedInfoItem.type
                                    // The two patterns split one instant into a date part such as
                                    // two-digit month.day.year and a 12-hour clock time with an
                                    // AM/PM marker.
                                    dueDate = dateFormat.print(requestedInfoItem.dueDateTime.time)
                                    dueTime = timeFormat.print(requestedInfoItem.dueDateTime.time)
                                }
                            },
                        true
                    )
                )
            } else {
                val builder: JSONBuilder = JSONBuilder()
                builder.addField("guestId", GuestUserInfo.getInstance().guestUserId)
                // The body is a JSON object with a single guestId field, posted to the configured
                // base URL plus the API path.
                val serviceResponse: ServiceResponse = Utility.post(
                    GlobalSettings.getInstance().icsUrl + REQUESTED_INFO_API,
                    builder.toString()
                )
                if (serviceResponse.success()) {
                    _requests.postValue(
                        LoadedRequests(
                            RequestInfo.parseJson(serviceResponse.mResponse),
                            true
                        )
                    )
                } else {
                    // The list loaded last time is kept, or an empty list if there was none, and
                    // is sent with false so the screen stops loading without being cleared.
                    _requests.postValue(
                        LoadedRequests(
                            _requests.value?.requests ?: emptyList(),
                            false
                        )
                    )
                }
            }
        }
    }

    companion object {

        // API.
        private const val REQUESTED_INFO_API: String = "WSMyAccount.asmx/GetMyAccountOrderHistory"
    }
}
