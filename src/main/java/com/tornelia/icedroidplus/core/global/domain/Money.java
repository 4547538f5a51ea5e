/*
 * Wraps a BigDecimal amount for prices. Constructors normalize string and int input to four
 * decimal places, and the arithmetic methods return new BigDecimal results without changing value.
 * The string methods format the amount exactly, rounded up to cents, or as currency using the code
 * and locale from GlobalSettings. Instances cross Parcel boundaries by serializing the BigDecimal.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Represents a monetary value that can have operations done to it.
 * Values are held with scale 4.
 */
public class Money implements Parcelable {
    public BigDecimal value;

    public Money() {
        value = BigDecimal.valueOf(0, 4);
    }

    public Money(String val) {
        // Rounds half up to four places, e.g. "1.23456" becomes 1.2346; text that is not a number
        // throws NumberFormatException.
        value = new BigDecimal(val).setScale(4, RoundingMode.HALF_UP);
    }

    public Money(int val) {
        value = new BigDecimal(val).setScale(4, RoundingMode.HALF_UP);
    }

    public Money(BigDecimal val) {
        // Unlike the other constructors this keeps the scale of val, so new Money(new
        // BigDecimal("2.5")) holds 2.5, not 2.5000.
        value = new BigDecimal(val.unscaledValue(), val.scale());
    }

    protected Money(Parcel in) {
        value = (BigDecimal) in.readSerializable();
    }

    public static final Creator<Money> CREATOR = new Creator<Money>() {
        @Override
        public Money createFromParcel(Parcel in) {
            return new Money(in);
        }

        @Override
        public Money[] newArray(int size) {
            return new Money[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(value);
    }



    public BigDecimal add(Money augend) {
        return value.add(augend.value).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal add(BigDecimal augend) {
        return value.add(augend).setScale(4, RoundingMode.HALF_UP);
    }

    /**
     * Unlike add, the result is rounded half up to two places: 1.0050 minus 0 gives 1.01.
     */
    public BigDecimal subtract(Money subtrahend) {
        return value.subtract(subtrahend.value).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal subtract(BigDecimal subtrahend) {
        return value.subtract(subtrahend).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal multiply(Money multiplicand) {
        return value.multiply(multiplicand.value).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal multiply(BigDecimal multiplicand) {
        return value.multiply(multiplicand).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal divide(Money divisor) {
        // The quotient is first rounded to the scale of value, then rescaled; 10.0000 divided by
        // 3.0000 gives 3.3333. A zero divisor throws ArithmeticException.
        return value.divide(divisor.value, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP);
    }

    public BigDecimal divide(BigDecimal divisor) {
        return value.divide(divisor, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
    }

    public String toExactString() {
        return value.toString();
    }
    public String toRoundedString() {
        // RoundingMode.UP rounds away from zero, so 1.2301 gives "1.24" and -1.2301 gives "-1.24".
        return value.setScale(2, RoundingMode.UP).toPlainString();
    }

    public String toCurrencyString() {
        BigDecimal formattingValue = new BigDecimal(this.value.unscaledValue(), this.value.scale());
        Currency currency = Currency.getInstance(GlobalSettings.getInstance().currencyCode);
        NumberFormat format = NumberFormat.getCurrencyInstance(GlobalSettings.getInstance().getLocale());
        format.setCurrency(currency);
		// Whole amounts are shown without fraction digits, others with the currency's default
		if (isIntegerValue(formattingValue)){
            format.setMaximumFractionDigits(0);
			format.setMinimumFractionDigits(0);
		} else {
			format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
			format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
		}
        // Rounding half up here fixes the digits before NumberFormat applies its own default, half
        // even: 2.125 in a two-digit currency shows as 2.13.
        formattingValue = formattingValue.setScale(format.getMaximumFractionDigits(), RoundingMode.HALF_UP);
        return format.format(formattingValue);
    }

    public boolean isZero() {
        // compareTo ignores scale, so 0.00 and 0.0000 both count as zero.
        return value.compareTo(BigDecimal.ZERO) == 0;
    }

    private boolean isIntegerValue(BigDecimal bd)
    {
        return bd.signum() == 0 || bd.scale() <= 0 || bd.stripTrailingZeros().scale() <= 0;
    }
}
