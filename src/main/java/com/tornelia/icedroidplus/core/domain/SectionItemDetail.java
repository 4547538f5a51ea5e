/*
 * Abstract base for entries of an info-page section, holding a name and a description. Each
 * subclass supplies Parcelable's writeToParcel and describeContents, along with its own CREATOR.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcelable;

/**
 * An entry of an info page's section (a restaurant's dish, a printer …).
 */
public abstract class SectionItemDetail implements Parcelable {
    public String itemName;
    public String itemDescription;

    public SectionItemDetail() {
    }
}
