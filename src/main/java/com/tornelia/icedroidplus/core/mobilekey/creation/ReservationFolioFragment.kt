/*
 * Hosts the folio screen: a list built from ReservationFolioAdapter sections, a pull-to-refresh
 * that asks the view model to reload, and a check-out button whose click goes to
 * FolioEmailClickListener. Screen state from ReservationFolioViewModel is rendered by
 * FolioStateObserver, which is handed this fragment along with its public helpers for enabling the
 * panel, showing dialogs and showing snackbars. The fragment requires a host that implements its
 * listener and an argument holding the reservation id; these are checked in onAttach and onCreate
 * respectively. The view model is built on first use with the application's state persister.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.checkbox.MaterialCheckBox
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.fragments.IceModalDialog
import com.tornelia.icedroidplus.core.mobilekey.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler
import com.tornelia.icedroidplus.core.mobilekey.util.parseHotelTimeZone
import com.tornelia.icedroidplus.core.mobilekey.util.printPeriodStringTo
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.api.BillItem
import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * The folio of a reservation, by day, with its balance; from here the guest checks out, with the
 * folio e-mailed first when the box is ticked.
 */
class ReservationFolioFragment : Fragment(R.layout.fragment_reservation_folio) {

    /**
     * The host activity's hook for starting check-out. onAttach refuses any context that does not
     * implement it.
     */
    interface ReservationFolioFragmentListener {
        fun requestCheckout()
    }

    companion object {
        const val FRAGMENT_TAG = "RESERVATION_FOLIO_FRAGMENT_TAG"
        private const val ARGS_RESERVATION_ID = "ARGS_RESERVATION_ID"

        val EMAIL_PATTERN: Pattern = Patterns.EMAIL_ADDRESS

        /**
         * Puts the id into the arguments, where it survives recreation; onCreate throws if the id
         * is missing.
         */
        fun createForReservationWithId(reservationId: String): ReservationFolioFragment {
            return ReservationFolioFragment().apply {
                arguments = Bundle().apply { putString(ARGS_RESERVATION_ID, reservationId) }
            }
        }
    }

    /** The reservation: hotel, guest and stay. */
    class ReservationSection(private val reservation: Reservation) : ReservationFolioAdapter.Section() {
        /**
         * This section always has a single row.
         */
        override val rowCount = 1

        override fun layoutOf(row: Int) = R.layout.item_folio_reservation

        override fun bind(view: View, row: Int) {
            view.findViewById<TextView>(R.id.folioHotelName).text = reservation.hotelName
            view.findViewById<TextView>(R.id.folioGuestName).text = reservation.fullGuestName
            // Times are printed in the hotel's time zone, parsed from the reservation, not in the
            // device's time zone.
            view.findViewById<TextView>(R.id.folioStayPeriod).text = printPeriodStringTo(
                reservation.checkInTime, reservation.checkOutTime, view.context, parseHotelTimeZone(reservation)
            )
        }
    }

    /** One day of the folio: its date, then its charges. */
    class FolioSection(private val billItems: List<BillItem>, private val date: String) : ReservationFolioAdapter.Section() {
        /**
         * One date header plus one row per charge, so a day with no charges still shows its date.
         */
        override val rowCount: Int
            get() = billItems.size + 1

        override fun layoutOf(row: Int) = if (row == 0) R.layout.item_folio_date else R.layout.item_folio_bill

        override fun bind(view: View, row: Int) {
            if (row == 0) {
                view.findViewById<TextView>(R.id.folioSectionDate).text = date
            } else {
                // Row 0 is the header, so charge rows are shifted by one: row 2 binds
                // billItems[1].
                val item = billItems[row - 1]
                // A missing description is shown as an empty string.
                view.findViewById<TextView>(R.id.folioItemDescription).text = item.itemDescription.orEmpty()
                view.findViewById<TextView>(R.id.folioItemAmount).text = item.amount.format()
            }
        }
    }

    /**
     * Set in onAttach; reading it before then throws.
     */
    lateinit var listener: ReservationFolioFragmentListener
    lateinit var logger: Logger
    /**
     * Set in onCreate from the arguments.
     */
    lateinit var reservationId: String
    /**
     * Created together with the fragment, so sections added before the view exists are kept and
     * shown once the list attaches.
     */
    val folioAdapter = ReservationFolioAdapter()
    /**
     * Built by DateFormatProvider on first read.
     */
    val dateFormat: SimpleDateFormat by lazy(DateFormatProvider)

    /**
     * Lazy, so requireActivity is only called after the fragment is attached. The factory passes
     * the application and the persister taken from IceApp. Because the provider is scoped to this
     * fragment, the view model outlives configuration changes.
     */
    val viewModel: ReservationFolioViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val application = requireActivity().application
                @Suppress("UNCHECKED_CAST")
                return ReservationFolioViewModel(application, IceApp.get(application).iceAllatroGlue.mobileKeyStatePersister) as T
            }
        }).get(ReservationFolioViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast plus the elvis operator turns a wrong host into an immediate failure
        // instead of a later cast error.
        listener = context as? ReservationFolioFragmentListener
            ?: throw RuntimeException("$context must implement ReservationFolioFragmentListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reservationId = arguments?.getString(ARGS_RESERVATION_ID)
            ?: throw IllegalStateException("Can't show the folio without reservation id")
        logger = IceApp.get(requireContext()).iceAllatroGlue.logger
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.folioList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = folioAdapter
        }
        // A pull-to-refresh reloads the same reservation id.
        view.findViewById<SwipeRefreshLayout>(R.id.folioListRefreshView).setOnRefreshListener {
            viewModel.reloadFolio(reservationId)
        }
        view.findViewById<TextViewPlus>(R.id.folioTotalChargesLabel).text = getIceDescription(context, "folioTotalCharges")
        view.findViewById<MaterialCheckBox>(R.id.folioEmailCheckbox).text = getIceDescription(context, "folioEmailCheckbox")
        view.findViewById<ActiveButtonPlus>(R.id.actionBtn).apply {
            text = getIceDescription(context, "checkOutActionButton")
            background = IceThemeUtils(context).rectRoundCornerActiveColor(context)
            setOnClickListener(FolioEmailClickListener(this@ReservationFolioFragment))
        }
        // Observed with the view lifecycle owner, so the observer is dropped when the view is
        // destroyed and a new one is added with the next view.
        viewModel.screenState.observe(viewLifecycleOwner, FolioStateObserver(this))
        // The folio is loaded only on a fresh start. After recreation, the retained view model's
        // state is observed instead of reloading.
        if (savedInstanceState == null) {
            viewModel.reloadFolio(reservationId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the folio screen to the event handler on every resume, not just the first one.
        MobileKeyEventHandler.getInstance().onReservationFolioScreen(requireActivity())
    }

    /**
     * Enabling the layout alone does not reach its children, so each direct child is set as well;
     * deeper descendants are left as they are.
     */
    fun setBottomKeyPanelEnabled(isEnabled: Boolean) {
        val panel = requireView().findViewById<ConstraintLayout>(R.id.bottomButtonKeyPanel)
        panel.isEnabled = isEnabled
        for (i in 0 until panel.childCount) {
            panel.getChildAt(i).isEnabled = isEnabled
        }
    }

    /** Asks before checking out: yes runs [yes], no or cancel runs [no]. */
    fun showCheckOutWarning(yes: () -> Unit, no: () -> Unit) {
        showDialog(getIceDescription(context, "checkOutWarningMessage"), getIceDescription(context, "checkOutWarningYes"), yes,
            getIceDescription(context, "checkOutWarningNo"), no)
    }

    /** E-mailing the folio failed: check out anyway, or reload the folio. */
    fun showEmailFolioError(checkout: () -> Unit, reload: () -> Unit) {
        showDialog(getIceDescription(context, "folioEmailErrorMessage"), getIceDescription(context, "folioEmailErrorCheckOut"), checkout,
            getIceDescription(context, "folioEmailErrorReload"), reload)
    }

    /**
     * The text goes through the host only when the host also implements the details fragment's
     * listener; otherwise it is dropped. A null text is shown as empty.
     */
    fun showSnackbar(text: String?) {
        (activity as? ReservationDetailsFragment.ReservationDetailsFragmentListener)
            ?.showSnackbar(text.orEmpty(), R.color.orange, R.color.black_75_percent)
    }

    /**
     * Red is the confirming button and gray the declining one. Cancelling the dialog runs the same
     * action as the gray button.
     */
    private fun showDialog(message: String, yesText: String, yes: () -> Unit, noText: String, no: () -> Unit) {
        val dialog = IceModalDialog()
        dialog.setMessage(message)
        dialog.setRedButton(yesText)
        dialog.setGrayButton(noText)
        dialog.setRedButtonClickListener(CheckOutYesClickListener(yes, dialog))
        dialog.setGrayButtonClickListener(CheckOutNoClickListener(no, dialog))
        dialog.setOnCancelListener(CheckOutCancelListener(no))
        // Shown in the child fragment manager, so the dialog is tied to this fragment.
        dialog.show(childFragmentManager, "IceModalDialog")
    }
}
