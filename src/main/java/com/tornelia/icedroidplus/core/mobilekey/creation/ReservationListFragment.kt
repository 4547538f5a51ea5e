/*
 * Shows the stored reservations split into a current section and a past section, and keeps them in
 * step with the SDK. Two Rx chains run for the life of the view. The first observes the persisted
 * reservations on the io scheduler and redraws on the main thread. The second fetches the active
 * list from the SDK and writes it to the persister. Both are held in one CompositeDisposable that
 * is cleared in onDestroyView. Row taps, import and logout all go to the host listener set in
 * onAttach.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.ButtonPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Instant

/**
 * The signed-in user's reservations, current ones above past ones, as stored on the device; on
 * each start the list is refreshed from the SDK. From here the user opens a reservation, imports
 * one, or logs out.
 */
class ReservationListFragment : Fragment() {

    private lateinit var listener: ReservationListFragmentListener
    private val subscriptions = CompositeDisposable()
    /**
     * Shared by both sections; the section passed in resolves the position to its own reservation.
     */
    private val onItemClick = { section: ReservationsSection, position: Int ->
        listener.onReservationSelected(section.getItem(position).id)
    }
    private val currentSection = CurrentReservationsSection(onItemClick)
    private val pastSection = PastReservationsSection(onItemClick)
    /**
     * The order of this list is the display order: current first, then past.
     */
    private val adapter = ReservationsAdapter(listOf(currentSection, pastSection))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_reservation_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.reservationList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ReservationListFragment.adapter
        }
        view.findViewById<ActiveButtonPlus>(R.id.importReservationButton).apply {
            text = context.getIceDescription("reservationListImportButton")
            background = IceThemeUtils(context).rectRoundCornerActiveColor(context)
            setOnClickListener { listener.onImportReservationSelected() }
        }
        view.findViewById<ButtonPlus>(R.id.logoutButton).apply {
            text = context.getIceDescription("logoutButton")
            setOnClickListener { listener.onLogoutSelected() }
        }
        val glue = IceApp.get(requireContext()).iceAllatroGlue
        // Each emission replaces the data of both sections through showReservations; read errors
        // are only logged.
        glue.mobileKeyStatePersister.observeAllReservations()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showReservations(it) }, { glue.logger.error("Failed to read reservations", it) })
            .addTo(subscriptions)
        // Obtains the SDK, fetches its active reservations and persists them. Nothing is shown
        // from this chain, and errors are only logged.
        glue.sdk
            .flatMap { it.getActiveReservationsList() }
            .flatMapCompletable { glue.mobileKeyStatePersister.persistReservations(it) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { glue.logger.error("Failed to refresh reservations", it) })
            .addTo(subscriptions)
    }

    private fun showReservations(reservations: List<Reservation>) {
        val now = Instant.now()
        // A reservation counts as past when its state is checked out, canceled or archived, or
        // when its check-out time is already before now. For example, an open reservation whose
        // check-out was an hour ago goes to the past section.
        val (past, current) = reservations.partition { it.state in PAST_STATES || it.checkOutTime.isBefore(now) }
        currentSection.setData(current)
        pastSection.setData(past)
        // A full redraw, because both sections can change size at the same time.
        adapter.notifyDataSetChanged()
        // Checks the unsplit list, so the empty note shows only when neither section has any rows.
        requireView().findViewById<View>(R.id.reservationListEmpty).visibility =
            if (reservations.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        activity?.let { MobileKeyEventHandler.getInstance().onReservationListScreen(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses clear rather than dispose, so the same container can take the subscriptions of the
        // next view.
        subscriptions.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReservationListFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ReservationListFragmentListener")
        }
    }

    /** Lays the sections one after the other: each one's header row, then its reservations. */
    private class ReservationsAdapter(private val sections: List<ReservationsSection>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * An empty section contributes 0 rows, so it takes no space at all.
         */
        override fun getItemCount(): Int = sections.sumOf { it.rowCount }

        override fun getItemViewType(position: Int): Int =
            if (locate(position).second < 0) R.layout.item_reservation_section_header else R.layout.item_reservation

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (section, index) = locate(position)
            // Header rows are bound without an index.
            if (index < 0) section.onBindHeaderViewHolder(holder) else section.onBindItemViewHolder(holder, index)
        }

        /** The section a row belongs to and the row's reservation index in it (-1 for the header). */
        private fun locate(position: Int): Pair<ReservationsSection, Int> {
            var start = 0
            for (section in sections) {
                // The first row of each section gets -1. With a current section of 3 rows (a
                // header plus two reservations), position 2 gives index 1, and position 3 starts
                // the next section at -1.
                if (position < start + section.rowCount) return section to position - start - 1
                start += section.rowCount
            }
            throw IndexOutOfBoundsException("No row $position")
        }
    }

    interface ReservationListFragmentListener {
        fun onReservationSelected(reservationId: String)

        fun onImportReservationSelected()

        fun onLogoutSelected()
    }

    companion object {
        /**
         * States that always put a reservation in the past section, whatever its dates.
         */
        private val PAST_STATES = setOf(
            AllatroReservationState.CHECKED_OUT,
            AllatroReservationState.CANCELED,
            AllatroReservationState.ARCHIVED
        )
    }
}
