/*
 * Plain holder for one folio charge. The due date and time stay as text in the formats above, and
 * price starts as a fresh Money, so it is never null.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.domain.Money;

/**
 * A charge on the guest's folio: the order, its kind, when it is due ("MM.dd.yy", "h:mm a") and
 * its price.
 */
public class OrderInfo {
    public String orderId;
    public String type;
    public String dueDate;
    public String dueTime;
    public Money price = new Money();
}
