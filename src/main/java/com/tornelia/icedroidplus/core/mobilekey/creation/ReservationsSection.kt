/*
 * Holds one sorted list of reservations and answers the adapter's questions about it: how many
 * rows it takes, which reservation sits at a given index, and how to bind a header or an item.
 * Subclasses supply the header binding and the sort order. setData runs the sort on every new
 * list, so getItem and binding always see the sorted order. The section keeps no reference to an
 * adapter, so the caller must notify the adapter after calling setData.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.parseHotelTimeZone
import com.tornelia.icedroidplus.core.mobilekey.util.printPeriodStringTo

/**
 * One titled group of the reservation list: a header and its reservations in the subclass's
 * order. An empty section shows nothing, not even its header. A tap on a reservation calls
 * onItemClickListener with the section and the reservation's position in it.
 */
abstract class ReservationsSection(private val onItemClickListener: (ReservationsSection, Int) -> Unit) {

    /**
     * Replaced as a whole by setData; it is never changed in place.
     */
    private var reservations: List<Reservation> = emptyList()

    fun setData(list: List<Reservation>) {
        reservations = sortData(list)
    }

    /**
     * The position is the index within the section, not counting the header.
     */
    fun getItem(position: Int): Reservation = reservations[position]

    /** Rows the section takes in the list: the header and one per reservation. */
    val rowCount: Int
        get() = if (reservations.isEmpty()) 0 else reservations.size + 1

    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)

    abstract fun sortData(list: List<Reservation>): List<Reservation>

    open fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reservation = reservations[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.reservationHotelName).text = reservation.hotelName
            findViewById<TextView>(R.id.reservationPeriod).text = printPeriodStringTo(
                reservation.checkInTime, reservation.checkOutTime, context, parseHotelTimeZone(reservation)
            )
            findViewById<TextView>(R.id.reservationGuestName).text = reservation.fullGuestName
            // The click captures the position the row was bound with, and the listener receives
            // that index.
            setOnClickListener { onItemClickListener(this@ReservationsSection, position) }
        }
    }
}
