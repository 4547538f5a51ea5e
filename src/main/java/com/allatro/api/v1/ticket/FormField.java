/*
 * Describes one form field as received in JSON. It holds display texts, type and name, required
 * and hidden flags, a default value, numeric and length bounds, selectable choices, a time span
 * with an interval, and a per-day schedule. Gson fills the fields by the names in each
 * SerializedName annotation. The class travels between Android components as a Parcelable together
 * with its nested FieldOption, DaySchedule and DefaultValue objects. The Parcel constructor reads
 * values in exactly the order writeToParcel writes them, so a field that is added, removed or
 * moved must change in both methods together.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalTime;

public class FormField implements Parcelable {
    /**
     * Primitive flags and counts here start as false or 0 through the no-argument constructor. A
     * key missing from the JSON therefore cannot be told apart from an explicit false or 0.
     */
    @SerializedName(value = "required")
    private boolean required;

    @SerializedName(value = "immediate_option")
    private boolean immediateOption;

    @SerializedName(value = "description")
    private String description;

    /**
     * Typed as Duration despite the name, so it holds a span of time, not a calendar date; endDate
     * is the same.
     */
    @SerializedName(value = "start_date")
    private Duration startDate;

    @SerializedName(value = "end_date")
    private Duration endDate;

    @SerializedName(value = "label")
    private String label;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "text")
    private String text;

    @SerializedName(value = "hide_label")
    private boolean hideLabel;

    @SerializedName(value = "hide_text")
    private boolean hideText;

    /**
     * Named defaultField because default is a Java keyword; the annotation maps it to the JSON key
     * "default", and its accessors are getDefault and setDefault.
     */
    @SerializedName(value = "default")
    private DefaultValue defaultField;

    /**
     * Gson reads this array from either the "range" or the "range_" key, and writes it back only
     * under "range".
     */
    @SerializedName(alternate = "range_", value = "range")
    private int[] range;

    @SerializedName(value = "choices")
    private FieldOption[] choices;

    @SerializedName(value = "start_time")
    private LocalTime startTime;

    @SerializedName(value = "stop_time")
    private LocalTime stopTime;

    @SerializedName(value = "interval")
    private int interval;

    @SerializedName(value = "schedule")
    private DaySchedule[] schedule;

    @SerializedName(value = "hours_label")
    private String hoursLabel;

    /**
     * A boxed Integer, unlike minimumLen and maximumLen, so an absent bound stays null instead of
     * becoming 0. The parcel code keeps that null as well.
     */
    @SerializedName(value = "minimum_value")
    private Integer minimumValue;

    @SerializedName(value = "maximum_value")
    private Integer maximumValue;

    @SerializedName(value = "minimum_len")
    private int minimumLen;

    @SerializedName(value = "maximum_len")
    private int maximumLen;

    @SerializedName(value = "description_long")
    private String descriptionLong;

    @SerializedName(value = "description_short")
    private String descriptionShort;

    @SerializedName(value = "help")
    private String help;


    public boolean getRequired() {
        return this.required;
    };

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean getImmediateOption() {
        return this.immediateOption;
    };

    public void setImmediateOption(boolean immediateOption) {
        this.immediateOption = immediateOption;
    }

    public String getDescription() {
        return this.description;
    };

    public void setDescription(String description) {
        this.description = description;
    }

    public Duration getStartDate() {
        return this.startDate;
    };

    public void setStartDate(Duration startDate) {
        this.startDate = startDate;
    }

    public Duration getEndDate() {
        return this.endDate;
    };

    public void setEndDate(Duration endDate) {
        this.endDate = endDate;
    }

    public String getLabel() {
        return this.label;
    };

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return this.type;
    };

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    };

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return this.text;
    };

    public void setText(String text) {
        this.text = text;
    }

    public boolean getHideLabel() {
        return this.hideLabel;
    };

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    public boolean getHideText() {
        return this.hideText;
    };

    public void setHideText(boolean hideText) {
        this.hideText = hideText;
    }

    public DefaultValue getDefault() {
        return this.defaultField;
    };

    public void setDefault(DefaultValue defaultField) {
        this.defaultField = defaultField;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this field.
     * setRange likewise keeps the passed array, as do the choices and schedule accessors.
     */
    public int[] getRange() {
        return this.range;
    };

    public void setRange(int[] range) {
        this.range = range;
    }

    public FieldOption[] getChoices() {
        return this.choices;
    };

    public void setChoices(FieldOption[] choices) {
        this.choices = choices;
    }

    public LocalTime getStartTime() {
        return this.startTime;
    };

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    public LocalTime getStopTime() {
        return this.stopTime;
    };

    public void setStopTime(LocalTime stopTime) {
        this.stopTime = stopTime;
    }

    public int getInterval() {
        return this.interval;
    };

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public DaySchedule[] getSchedule() {
        return this.schedule;
    };

    public void setSchedule(DaySchedule[] schedule) {
        this.schedule = schedule;
    }

    public String getHoursLabel() {
        return this.hoursLabel;
    };

    public void setHoursLabel(String hoursLabel) {
        this.hoursLabel = hoursLabel;
    }

    public Integer getMinimumValue() {
        return this.minimumValue;
    };

    public void setMinimumValue(Integer minimumValue) {
        this.minimumValue = minimumValue;
    }

    public Integer getMaximumValue() {
        return this.maximumValue;
    };

    public void setMaximumValue(Integer maximumValue) {
        this.maximumValue = maximumValue;
    }

    public int getMinimumLen() {
        return this.minimumLen;
    };

    public void setMinimumLen(int minimumLen) {
        this.minimumLen = minimumLen;
    }

    public int getMaximumLen() {
        return this.maximumLen;
    };

    public void setMaximumLen(int maximumLen) {
        this.maximumLen = maximumLen;
    }

    public String getDescriptionLong() {
        return this.descriptionLong;
    };

    public void setDescriptionLong(String descriptionLong) {
        this.descriptionLong = descriptionLong;
    }

    public String getDescriptionShort() {
        return this.descriptionShort;
    };

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public String getHelp() {
        return this.help;
    };

    public void setHelp(String help) {
        this.help = help;
    }


    // --- Object ---------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Arrays are formatted with Arrays.toString or deepToString because an array's own
        // toString shows only its type and hash. deepToString calls each element's toString, so
        // nested FieldOption and DaySchedule entries appear in their multi-line form.
        return "FormField: {\n"
             + "  required=\"" + required + "\",\n"
             + "  immediateOption=\"" + immediateOption + "\",\n"
             + "  description=\"" + description + "\",\n"
             + "  startDate=\"" + startDate + "\",\n"
             + "  endDate=\"" + endDate + "\",\n"
             + "  label=\"" + label + "\",\n"
             + "  type=\"" + type + "\",\n"
             + "  name=\"" + name + "\",\n"
             + "  text=\"" + text + "\",\n"
             + "  hideLabel=\"" + hideLabel + "\",\n"
             + "  hideText=\"" + hideText + "\",\n"
             + "  defaultField=\"" + defaultField + "\",\n"
             + "  range=\"" + (range != null ? Arrays.toString(range) : "null") + "\",\n"
             + "  choices=\"" + (choices != null ? Arrays.deepToString(choices) : "null") + "\",\n"
             + "  startTime=\"" + startTime + "\",\n"
             + "  stopTime=\"" + stopTime + "\",\n"
             + "  interval=\"" + interval + "\",\n"
             + "  schedule=\"" + (schedule != null ? Arrays.deepToString(schedule) : "null") + "\",\n"
             + "  hoursLabel=\"" + hoursLabel + "\",\n"
             + "  minimumValue=\"" + minimumValue + "\",\n"
             + "  maximumValue=\"" + maximumValue + "\",\n"
             + "  minimumLen=\"" + minimumLen + "\",\n"
             + "  maximumLen=\"" + maximumLen + "\",\n"
             + "  descriptionLong=\"" + descriptionLong + "\",\n"
             + "  descriptionShort=\"" + descriptionShort + "\",\n"
             + "  help=\"" + help + "\"\n"
             + "}"
             ;
    }


    // --- Parcelable -----------------------------------------------------------------------------

    public static final Parcelable.Creator<FormField> CREATOR =
            new Parcelable.Creator<FormField>() {
        // Delegates to the package-private Parcel constructor; newArray only allocates, leaving
        // every slot null.
        public FormField createFromParcel(Parcel in) {
            return new FormField(in);
        }
        public FormField[] newArray(int size) {
            return new FormField[size];
        }
    };

    public FormField() { }

    FormField(Parcel in) {
        // Booleans are stored as ints, 1 for true and 0 for false; any value other than 1 reads as
        // false.
        required = in.readInt() == 1;
        immediateOption = in.readInt() == 1;
        description = in.readString();
        // readValue returns whatever writeValue stored at this position, including null. The cast
        // assumes that a Duration was written here, which holds only while both methods keep the
        // same order.
        startDate = (Duration) in.readValue(getClass().getClassLoader());
        endDate = (Duration) in.readValue(getClass().getClassLoader());
        label = in.readString();
        type = in.readString();
        name = in.readString();
        text = in.readString();
        hideLabel = in.readInt() == 1;
        hideText = in.readInt() == 1;
        // The class loader lets readValue find the concrete DefaultValue implementation that was
        // written, since the interface itself cannot be instantiated.
        defaultField = (DefaultValue) in.readValue(getClass().getClassLoader());
        // Pairs with writeIntArray; a null array written there comes back as null.
        range = in.createIntArray();
        // readParcelableArray yields a Parcelable[], so the elements are cast into a typed
        // FieldOption array. When null was written, choices keeps its default null.
        Parcelable[] parcelableChoices = in.readParcelableArray(getClass().getClassLoader());
        if (parcelableChoices != null) {
            choices = new FieldOption[parcelableChoices.length];
            for (int i = 0; i < parcelableChoices.length; ++i) {
                choices[i] = (FieldOption) parcelableChoices[i];
            }
        }
        startTime = (LocalTime) in.readValue(getClass().getClassLoader());
        stopTime = (LocalTime) in.readValue(getClass().getClassLoader());
        interval = in.readInt();
        // Copied the same way as choices. Each DaySchedule element has already been rebuilt
        // through its own Parcel constructor, which reads its day ordinal and windows.
        Parcelable[] parcelableSchedule = in.readParcelableArray(getClass().getClassLoader());
        if (parcelableSchedule != null) {
            schedule = new DaySchedule[parcelableSchedule.length];
            for (int i = 0; i < parcelableSchedule.length; ++i) {
                schedule[i] = (DaySchedule) parcelableSchedule[i];
            }
        }
        hoursLabel = in.readString();
        // Read with readValue rather than readInt so that a null bound survives the round trip.
        // For example, minimumValue null with maximumValue 10 reads back as null and 10.
        minimumValue = (Integer) in.readValue(getClass().getClassLoader());
        maximumValue = (Integer) in.readValue(getClass().getClassLoader());
        minimumLen = in.readInt();
        maximumLen = in.readInt();
        descriptionLong = in.readString();
        descriptionShort = in.readString();
        help = in.readString();
    }
    /**
     * Returns 0, marking none of the written values as holding a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads. For example, required true and
        // immediateOption false produce the ints 1 then 0 as the first two values.
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(immediateOption ? 1 : 0);
        dest.writeString(description);
        // writeValue tags each object with its kind before its data, which is how readValue can
        // return null or the original Duration, LocalTime, Integer or DefaultValue.
        dest.writeValue(startDate);
        dest.writeValue(endDate);
        dest.writeString(label);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeInt(hideLabel ? 1 : 0);
        dest.writeInt(hideText ? 1 : 0);
        dest.writeValue(defaultField);
        dest.writeIntArray(range);
        // flags are handed on to each element's writeToParcel, here FieldOption and later
        // DaySchedule.
        dest.writeParcelableArray(choices, flags);
        dest.writeValue(startTime);
        dest.writeValue(stopTime);
        dest.writeInt(interval);
        dest.writeParcelableArray(schedule, flags);
        dest.writeString(hoursLabel);
        dest.writeValue(minimumValue);
        dest.writeValue(maximumValue);
        dest.writeInt(minimumLen);
        dest.writeInt(maximumLen);
        dest.writeString(descriptionLong);
        dest.writeString(descriptionShort);
        dest.writeString(help);
    }

}
