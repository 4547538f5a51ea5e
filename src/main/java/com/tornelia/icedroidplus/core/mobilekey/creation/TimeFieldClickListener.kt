package com.tornelia.icedroidplus.core.mobilekey.creation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import com.tornelia.android.widget.PopupWindowPlus
import com.tornelia.android.widget.TimePicker
import com.tornelia.icedroidplus.core.R

// expedited check-in window popup opener
internal class TimeFieldClickListener(private val fragment: ReservationDetailsFragment) : View.OnClickListener {
    /**
     * Builds a new popup on every tap and stores it on the fragment, so dismiss always acts on the
     * most recent popup.
     */
    override fun onClick(view: View?) {
        // close the soft input
        fragment.hideNotesSoftInput()

        // update the UI
        fragment.updateExpeditedCheckInDateTimeView()

        // show popup with TimePicker
        val popupView = fragment.layoutInflater.inflate(R.layout.time_picker_popup_layout, null, false)
        val popupWidth = fragment.resources.getInteger(R.integer.time_picker_popup_width)
        val popupHeight = fragment.resources.getInteger(R.integer.time_picker_popup_height)
        // The size comes from an integer resource in dp, converted to pixels and capped to the
        // window, e.g. 400dp at density 2.0 is 800px, limited to 720 on a 720px-wide window.
        val adjustedPopupWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            popupWidth.toFloat(),
            fragment.resources.displayMetrics
        ).toInt().coerceAtMost(fragment.requireActivity().window.decorView.width)

        val adjustedPopupHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            popupHeight.toFloat(),
            fragment.resources.displayMetrics
        ).toInt().coerceAtMost(fragment.requireActivity().window.decorView.height)

        // set up the popup window
        fragment.popupWindow = PopupWindowPlus(
            popupView,
            adjustedPopupWidth, adjustedPopupHeight, true
        )

        // the picker
        val picker = popupView.findViewById<TimePicker>(R.id.timePickerPopupLayout_timePicker)
        // build() comes before any setTime or restriction call below.
        picker.build()
        val time = fragment.hotelCheckInDateTime

        // dismiss when the outside area is touched
        picker.outsideArea.setOnClickListener {
            fragment.popupWindow?.dismiss()
        }

        // are the times restricted?
        if (time == null) {
            // Without a hotel check-in time, any time on the window's own day is allowed, from
            // 00:00 to 23:59.
            picker.setTime(fragment.expeditedCheckInWindow)
            picker.restrictedStartTime = fragment.expeditedCheckInWindow.withTimeAtStartOfDay()
            picker.restrictedEndTime = fragment.expeditedCheckInWindow
                .withHourOfDay(23).withMinuteOfHour(59)
        } else {
            // limit the restriction to the hotel check-in time up to 23:59 of that day
            picker.setTime(time.withTime(fragment.expeditedCheckInWindow.toLocalTime()))
            picker.restrictedStartTime = time
            picker.restrictedEndTime = time.withHourOfDay(23).withMinuteOfHour(59)
        }

        // Applied only after both bounds are set so the restriction uses the final start and end.
        picker.setTimeRestrictions()
        picker.doneButton.setOnClickListener {
            // set the expedited check-in date & time
            fragment.expeditedCheckInWindow = picker.dateTime

            // close the popup
            fragment.popupWindow?.dismiss()

            // update the UI
            fragment.updateExpeditedCheckInDateTimeView()
        }

        // modify the popup to dismiss when touched outside
        fragment.popupWindow?.apply {
            // transparent background
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Outside touches dismiss the popup; a background drawable is set because PopupWindow
            // handles outside touches only when it has one.
            isOutsideTouchable = true
            // Unclipped so the popup can be drawn at its full capped size even near the screen
            // edges.
            isClippingEnabled = false

            // show the popup
            showAtLocation(fragment.view, Gravity.CENTER, 0, 0)
        }
    }
}
