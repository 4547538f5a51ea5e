/*
 * Flattens an ordered list of sections into a single adapter. A global position is walked through
 * the sections to find the section that owns it and the row's local index, and that section alone
 * decides the layout and the binding. The layout resource id doubles as the view type, so
 * onCreateViewHolder inflates it directly and holders are reused only between rows of the same
 * layout. Sections can only be appended or all cleared, and each change redraws the whole list.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allatro.mobilesdk.digitalkey.api.MoneyAmount
import java.text.NumberFormat
import java.util.Currency

/**
 * The folio list: its sections one after the other, each drawing its own rows (a row's view type
 * is its layout).
 */
class ReservationFolioAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract class Section {
        abstract val rowCount: Int

        abstract fun layoutOf(row: Int): Int

        abstract fun bind(view: View, row: Int)
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val sections = mutableListOf<Section>()

    val sectionCount: Int
        get() = sections.size

    fun addSection(section: Section) {
        sections.add(section)
        notifyDataSetChanged()
    }

    fun removeAllSections() {
        sections.clear()
        notifyDataSetChanged()
    }

    /**
     * The total is summed on each call, so a change in a section's rowCount is picked up without
     * adding the section again.
     */
    override fun getItemCount(): Int = sections.sumOf { it.rowCount }

    override fun getItemViewType(position: Int): Int = locate(position).let { (section, row) -> section.layoutOf(row) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        locate(position).let { (section, row) -> section.bind(holder.itemView, row) }
    }

    /**
     * Subtracts each section's rowCount until the remainder fits. For example, with counts 1 and
     * 3, position 2 lands in the second section at row 1.
     */
    private fun locate(position: Int): Pair<Section, Int> {
        var row = position
        for (section in sections) {
            if (row < section.rowCount) return section to row
            row -= section.rowCount
        }
        throw IndexOutOfBoundsException("No row $position")
    }
}

/** The amount in its currency, e.g. "$12.50"; without a known currency, the number alone. */
fun MoneyAmount.format(): String {
    // An unknown code makes getInstance throw; runCatching turns that into null, so the
    // plain-number path is taken instead.
    val currency = currencyCode?.let { runCatching { Currency.getInstance(it) }.getOrNull() }
    return if (currency != null) {
        NumberFormat.getCurrencyInstance().apply { this.currency = currency }.format(amount)
    } else {
        // Uses the default locale, so the decimal separator follows the device settings.
        String.format("%.2f", amount)
    }
}
