/*
 * Defines the header and ordering for the section of past reservations. The header takes its title
 * from the "reservationListSectionTitlePast" description and shows the separator that sets this
 * section apart. sortData orders by check-out time descending, then check-in time descending, then
 * hotel name ascending.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation

class PastReservationsSection(onItemClickListener: (ReservationsSection, Int) -> Unit): ReservationsSection(onItemClickListener) {
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.apply {
            (findViewById<TextViewPlus>(R.id.sectionTitle) as? TextView)?.text = getIceDescription("reservationListSectionTitlePast")
            findViewById<View>(R.id.pastSectionSeparator).visibility = View.VISIBLE
        }
    }

    override fun sortData(list: List<Reservation>): List<Reservation> {
        return list.sortedWith(Comparator { reservation1, reservation2 ->
            var result = compareValues(reservation2.checkOutTime, reservation1.checkOutTime)
            if (result == 0) {
                result = compareValues(reservation2.checkInTime, reservation1.checkInTime)
            }
            if (result == 0) {
                // Names are compared in normal order, so equal times fall back to alphabetical
                // hotel order.
                result = compareValues(reservation1.hotelName, reservation2.hotelName)
            }
            return@Comparator result
        })
    }
}
