/*
 * Shows flight history rows for departures or arrivals, grouped under airline header rows. The
 * constructor builds the list once. It collects the distinct airline names, sorts them
 * case-insensitively, and for each airline that selectedAirline allows it appends a dummy header
 * entry followed by that airline's flights in time order. getView inflates a header layout for
 * dummy entries and a detail layout for flights. Flight rows get their status text, indicator,
 * delay text and shown time by comparing estimated and scheduled runway times parsed with the
 * "M/d/yyyy h:mm:ss a" pattern. isDeparture picks the departure or arrival fields in every one of
 * these steps.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FlightHistoryAirlineInfo;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class FlightHistoryInfoAdapter extends BaseIceAdapter{

    public static final String TAG = "FlightHistoryInfoAdapter";

    private LayoutInflater inflater;

    /**
     * Header and flight entries are interleaved in display order, so a list position indexes this
     * list directly.
     */
    private List<FlightHistoryInfo> data = new ArrayList<FlightHistoryInfo>();
    /**
     * Matched exactly against the "allLabel" description or an airline name. equals is called on
     * it, so it must not be null.
     */
    private String selectedAirline;
    /**
     * Chooses the departure or arrival time fields for sorting, status and shown time, and picks
     * destination versus origin for the location text.
     */
    private boolean isDeparture;

    public FlightHistoryInfoAdapter(Context context, List<FlightHistoryInfo> items, String selectedAirline, boolean isDeparture) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.selectedAirline = selectedAirline;
        this.isDeparture = isDeparture;

        // sort data
        data.addAll(sortAndSectionData(items));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row reports itself disabled, so no row can be clicked or selected.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a header; types 1 and 2 are flight rows in portrait and landscape, which
        // getView binds the same way.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Dummy entries are the airline headers made in sortAndSectionData.
        if(data.get(position).isDummy) {
            return 0;
        }
        else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerholder;
        ItemHolder holder;
        View vi = convertView;

        if (getItemViewType(position) == 0) {

            // getItemViewType keeps headers and flight rows in separate recycling pools, so a
            // non-null convertView here always carries a HeaderHolder tag.
            if (convertView == null) {

                headerholder = new HeaderHolder();

                vi = inflater.inflate(R.layout.flight_stats_section_header_item, parent, false);

                headerholder.header = (TextView) vi.findViewById(R.id.flightstatdetail_header);

                // The gradient is set only when the view is inflated; recycled header views keep
                // it.
                headerholder.header.setBackground(mTheme.colorActiveBgGradient(context));

                vi.setTag(headerholder);
            }
            else {
                headerholder = (HeaderHolder) vi.getTag();
            }
            // A header entry carries only the airline name, so no other field is read for it.
            headerholder.header.setText(data.get(position).airlineinfo.name);
        }
        else {
            if (convertView == null) {
                holder = new ItemHolder();

                vi = inflater.inflate(R.layout.flight_stat_detail_item, parent, false);

                holder.location = (TextView) vi.findViewById(R.id.flightstatdetail_location);
                holder.typeIndicator = (ImageView) vi.findViewById(R.id.flightstatdetail_typeindicator);
                holder.flightNumber = (TextView) vi.findViewById(R.id.flightstatdetail_flightnumber);
                holder.time = (TextView) vi.findViewById(R.id.flightstatdetail_time);
                holder.delayedTime = (TextView) vi.findViewById(R.id.flightstatdetail_timedelay);
                holder.statusIndicator = (ImageView) vi.findViewById(R.id.flightstatdetail_statusindicator);

                // This starting background is replaced on every bind by calculateStatusIndicator.
                holder.statusIndicator.setBackground( mTheme.statusGreen(context));
                holder.status = (TextView) vi.findViewById(R.id.flightstatdetail_status);

                vi.setTag(holder);
            }
            else {
                holder = (ItemHolder) vi.getTag();
            }

            // sdf formats the hour and minute shown in the time column; dtf parses the stored time
            // strings.
            SimpleDateFormat sdf = IceCalendarManager.getSimpleDateFormat("h:mm a");
            DateTimeFormatter dtf = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");

            // The text is airline code, a space, then flight number; for example, code "AB" and
            // number "123" give "AB 123".
            holder.flightNumber.setText(data.get(position).airlineinfo.airlineCode + " " + data.get(position).flightNumber);
            holder.statusIndicator.setBackground(calculateStatusIndicator( data.get(position), dtf));
            holder.status.setText(calculateStatus( data.get(position), dtf));

            // Returns null for cancelled flights and for flights under 15 minutes late, which
            // hides the view below.
            String delayed = calculateStatusDelayedTime( data.get(position), dtf );

            if(Utility.isStringNullOrEmpty(delayed)) {
                holder.delayedTime.setVisibility(View.GONE);
            }
            else {
                holder.delayedTime.setVisibility(View.VISIBLE);
                // Rendered as HTML because the delay string is wrapped in a font color tag.
                holder.delayedTime.setText(IceHtmlRenderer.fromHtml(delayed));
            }

            Boolean isTablet = Utility.isTabletDevice(context);

            FlightHistoryInfo dataItem = data.get(position);

            if(isDeparture) {
                // Departures show where the flight goes; arrivals, below, show where it came from.
                String loccationinfo = flightInfo(dataItem.destinationinfo.state, dataItem.destinationinfo.city, dataItem.destinationinfo.name, dataItem.destinationinfo.airportCode, isTablet);

                holder.location.setText(loccationinfo);
                holder.typeIndicator.setBackground(context.getResources().getDrawable(R.drawable.departures));

                // retreiveDisplayTime returns the raw estimated or published string, which is
                // parsed again and formatted; a time of 17:07 is shown as "5:07 PM".
                holder.time.setText(IceHtmlRenderer.fromHtml(sdf.format(dtf.parseDateTime(retreiveDisplayTime(dataItem, dtf)).toDate())));
            }
            else {
                String loccationinfo = flightInfo(dataItem.origininfo.state, dataItem.origininfo.city, dataItem.origininfo.name, dataItem.origininfo.airportCode, isTablet);

                holder.location.setText(loccationinfo);
                holder.typeIndicator.setBackground(context.getResources().getDrawable(R.drawable.arrivals));

                holder.time.setText(IceHtmlRenderer.fromHtml(sdf.format(dtf.parseDateTime(retreiveDisplayTime(dataItem, dtf)).toDate())));
            }
        }



        return vi;
    }

    /**
     * Builds the location label as city, an optional ", state", then " - ", and then either the
     * airport code (phone) or the airport name with the code in parentheses (tablet). For example,
     * city "Austin", state "TX" and code "AUS" give "Austin, TX - AUS" on a phone.
     */
    private String flightInfo(String state, String city, String airportname, String airportcode, Boolean isTablet) {
        String info = "";
        info += city;

        if (!Utility.isStringNullOrEmpty(state)) {
            info += ", " + state;
        }

        info += " - ";
        if(isTablet) {
            info += airportname;
            info += " (";
        }

        info += airportcode;
        if(isTablet) {
            info += ")";
        }

        return info;
    }

    /**
     * Flights whose airline is neither selected nor covered by the all label are left out of the
     * result entirely, with no header.
     */
    private List<FlightHistoryInfo> sortAndSectionData(List<FlightHistoryInfo> items) {
        List<FlightHistoryInfo>sortedSectionedData = new ArrayList<FlightHistoryInfo>();

        List<String> airlines = new ArrayList<String>();

        // loop and prep headers
        for(FlightHistoryInfo fi : items) {
            // The name is added only once, however many flights carry it.
            if(!airlines.contains(fi.airlineinfo.name)) {
                airlines.add(fi.airlineinfo.name);
            }
        }

        // sort headers
        Collections.sort(airlines, String::compareToIgnoreCase);

        // Headers are visited in case-insensitive order.
        for(String s : airlines) {
            // make sure right airline for that header is used (if specific airline is selected, otherwise use all)
            if(selectedAirline.equals(IceDescriptions.get("flightstats", "allLabel")) || selectedAirline.equals(s)) {
                // The header is a bare entry with only the airline name set; isDummy routes it to
                // the header layout.
                FlightHistoryInfo header = new FlightHistoryInfo();
                header.airlineinfo = new FlightHistoryAirlineInfo();
                header.airlineinfo.name = s;
                header.isDummy = true;
                sortedSectionedData.add(header);

                List<FlightHistoryInfo> section = new ArrayList<FlightHistoryInfo>();
                for(FlightHistoryInfo fi : items) {
                    // Flights are matched by exact, case-sensitive name, even though the header
                    // order ignores case.
                    if(fi.airlineinfo.name.equals(s)) {
                        section.add(fi);
                    }
                }
                // The section is sorted in place and the same list is returned.
                List<FlightHistoryInfo> sortedSection = sortByDateAscending(section);
                sortedSectionedData.addAll(sortedSection);
            }
        }

        return sortedSectionedData;
    }

    /**
     * Sorts the given list in place by the time each row displays. Lists of zero or one item are
     * returned untouched. A time that parses to zero or fewer epoch milliseconds counts as absent.
     * For example, a flight with an estimated time of 5:10 PM sorts after a flight with no
     * estimate and a published time of 5:00 PM.
     */
    private List<FlightHistoryInfo> sortByDateAscending(List<FlightHistoryInfo> items) {

        if(items.size() > 1) {
            // sort dates ascending
            Collections.sort(items, (lhs, rhs) -> {
                // The formatter is fetched for every comparison.
                DateTimeFormatter dtf = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");

                long lhsDate;
                long rhsDate;

                if (isDeparture) {
                    DateTime dateTimeEstimatedLhs = dtf.parseDateTime(lhs.estimatedRunwayDepartureDate);
                    DateTime dateTimeEstimatedRhs = dtf.parseDateTime(rhs.estimatedRunwayDepartureDate);
                    // Each side uses its own estimated runway time when it has one and its
                    // published time otherwise, the same time that the row displays.
                    lhsDate = dateTimeEstimatedLhs.getMillis() > 0 ? dateTimeEstimatedLhs.getMillis() : dtf.parseDateTime(lhs.publishedDepartureDate).getMillis();
                    rhsDate = dateTimeEstimatedRhs.getMillis() > 0 ? dateTimeEstimatedRhs.getMillis() : dtf.parseDateTime(rhs.publishedDepartureDate).getMillis();
                } else {
                    DateTime dateTimeEstimatedLhs = dtf.parseDateTime(lhs.estimatedRunwayArrivalDate);
                    DateTime dateTimeEstimatedRhs = dtf.parseDateTime(rhs.estimatedRunwayArrivalDate);

                    lhsDate = dateTimeEstimatedLhs.getMillis() > 0 ? dateTimeEstimatedLhs.getMillis() : dtf.parseDateTime(lhs.publishedArrivalDate).getMillis();
                    rhsDate = dateTimeEstimatedRhs.getMillis() > 0 ? dateTimeEstimatedRhs.getMillis() : dtf.parseDateTime(rhs.publishedArrivalDate).getMillis();
                }
                // Comparing explicitly avoids narrowing a long difference into an int result.
                if (lhsDate < rhsDate) {
                    return -1;
                } else if (lhsDate > rhsDate) {
                    return 1;
                }

                return 0;
            });
        }

        return items;
    }

    /**
     * The literal statuses "Landed" and "Cancelled" win over any time comparison. Otherwise the
     * estimated runway time is compared with the scheduled one. If either time parses to zero or
     * fewer milliseconds, the unknown label is returned.
     */
    private String calculateStatus(FlightHistoryInfo fi, DateTimeFormatter dtf) {
        if(fi.status.equals("Landed")) {
            return IceDescriptions.get("flightstats", "landedStatusLabel");
        }
        else if(fi.status.equals("Cancelled")) {
            return IceDescriptions.get("flightstats", "canceledStatusLabel");
        }

        // Calc status
        /*
            under 15 minutes late: On Time
            15+ minutes late: Delayed
         */
        DateTime dateTimeEstimated;
        DateTime dateTimeScheduled;
        if(isDeparture) {
            dateTimeEstimated = dtf.parseDateTime(fi.estimatedRunwayDepartureDate);
            dateTimeScheduled = dtf.parseDateTime(fi.scheduledRunwayDepartureDate);
        }
        else {
            dateTimeEstimated = dtf.parseDateTime(fi.estimatedRunwayArrivalDate);
            dateTimeScheduled = dtf.parseDateTime(fi.scheduledRunwayArrivalDate);
        }

        if(dateTimeEstimated.getMillis() > 0 && dateTimeScheduled.getMillis() > 0) {

            long diff = dateTimeEstimated.getMillis() - dateTimeScheduled.getMillis();

            long diffSeconds = diff / 1000;
            // The cast applies to diffSeconds before the division, and integer division truncates
            // toward zero. So 899 000 ms gives 899 s and 14 minutes (on time), 900 000 ms gives 15
            // minutes (delayed), and an early flight gives a negative count, which is on time.
            int diffMinutes = (int) diffSeconds / 60;

            if ((int) (diffMinutes) >= 15) {
                return IceDescriptions.get("flightstats", "delayedStatusLabel");
            }
            else {
                return IceDescriptions.get("flightstats", "onTimeStatusLabel");
            }
        }
        else {
            return IceDescriptions.get("flightstats", "unknownStatusLabel");
        }
    }

    /**
     * Only "Cancelled" is excluded, so landed flights still get delay text when 15 or more minutes
     * late.
     */
    private String calculateStatusDelayedTime(FlightHistoryInfo fi, DateTimeFormatter dtf) {
        if(fi.status.equals("Cancelled")) {
            return null;
        }

        // Delay text is only shown when the flight is 15+ minutes late
        DateTime dateTimeEstimated;
        DateTime dateTimeScheduled;
        if(isDeparture) {
            dateTimeEstimated = dtf.parseDateTime(fi.estimatedRunwayDepartureDate);
            dateTimeScheduled = dtf.parseDateTime(fi.scheduledRunwayDepartureDate);
        }
        else {
            dateTimeEstimated = dtf.parseDateTime(fi.estimatedRunwayArrivalDate);
            dateTimeScheduled = dtf.parseDateTime(fi.scheduledRunwayArrivalDate);
        }

        if(dateTimeEstimated.getMillis() > 0 && dateTimeScheduled.getMillis() > 0) {

            long diff = dateTimeEstimated.getMillis() - dateTimeScheduled.getMillis();

            long diffSeconds = diff / 1000;
            int diffMinutes = (int) diffSeconds / 60;

            if ((int) (diffMinutes) >= 15) {
                // For a 20-minute delay this yields a font-tagged string holding " (20 ", then the
                // localized minutes-late label, then ")", with the number formatted by
                // IceNumberManager.
                return "<font color=#F00000> (" + IceNumberManager.formatNumber((int)diffMinutes) + " " + IceDescriptions.get("flightstats", "minutesLateLabel") + ")</font>";
            }
        }

        return null;
    }

    /**
     * Picks the indicator background: blue for landed, red for cancelled, red for 15 or more
     * minutes late, green for anything less including early flights, and gray when either time is
     * absent.
     */
    private Drawable calculateStatusIndicator(FlightHistoryInfo fi, DateTimeFormatter dtf) {
        if(fi.status.equals("Landed")) {
            return mTheme.statusBlue(context);
        }
        else if(fi.status.equals("Cancelled")) {
            return mTheme.statusRed(context);
        }

        DateTime dateTimeEstimated;
        DateTime dateTimeScheduled;
        if(isDeparture) {
            dateTimeEstimated = dtf.parseDateTime(fi.estimatedRunwayDepartureDate);
            dateTimeScheduled = dtf.parseDateTime(fi.scheduledRunwayDepartureDate);
        }
        else {
            dateTimeEstimated = dtf.parseDateTime(fi.estimatedRunwayArrivalDate);
            dateTimeScheduled = dtf.parseDateTime(fi.scheduledRunwayArrivalDate);
        }

        if(dateTimeEstimated.getMillis() > 0 && dateTimeScheduled.getMillis() > 0) {

            long diff = dateTimeEstimated.getMillis() - dateTimeScheduled.getMillis();

            long diffSeconds = diff / 1000;
            int diffMinutes = (int) diffSeconds / 60;

            if((int)(diffMinutes) > 0) {
                if ((int) (diffMinutes) >= 15) {
                    return mTheme.statusRed(context);
                }
                else {
                    return mTheme.statusGreen(context);
                }
            }
            else {
                return mTheme.statusGreen(context);
            }
        }
        else {
            return mTheme.statusGray(context);
        }
    }

    /**
     * Returns the estimated runway string when it parses to a positive time, otherwise the
     * published string. The same rule orders rows in sortByDateAscending.
     */
    private String retreiveDisplayTime(FlightHistoryInfo fi, DateTimeFormatter dtf) {
        String time;

        if(isDeparture) {
            DateTime est = dtf.parseDateTime(fi.estimatedRunwayDepartureDate);
            if(est.getMillis() > 0) {
                time = fi.estimatedRunwayDepartureDate;
            }
            else {
                time = fi.publishedDepartureDate;
            }
        }
        else {
            DateTime est = dtf.parseDateTime(fi.estimatedRunwayArrivalDate);
            if(est.getMillis() > 0) {
                time = fi.estimatedRunwayArrivalDate;
            }
            else {
                time = fi.publishedArrivalDate;
            }
        }

        return time;
    }

    /**
     * Cached in the header view's tag so rebinding skips findViewById.
     */
    private static class HeaderHolder {
        TextView header;
    }

    /**
     * Cached in the flight row view's tag; the location, time and indicators are set on every
     * bind.
     */
    private static class ItemHolder {
        TextView location;
        ImageView typeIndicator;
        TextView flightNumber;
        TextView time;
        TextView delayedTime;
        ImageView statusIndicator;
        TextView status;
    }
}
