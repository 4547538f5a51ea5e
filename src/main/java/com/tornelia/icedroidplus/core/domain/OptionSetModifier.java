/*
 * Represents one option inside an option set, with its price, tax, weight, selected flag and, for
 * dining stores, its own nested option sets. parseJson reads dining keys, including nested groups
 * through OptionSet.parseJsonList. For the other store types it derives tax from the price and the
 * tax of the store info held in StoreIceActivity.STORE_INFO. OptionSet's totals read the selected
 * flag and unselectAllChildren clears it. clone and copy mirror OptionSet's so a whole tree can be
 * duplicated or overwritten.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionSetModifier implements Parcelable
{
	public String id;
	public String name;
	public Money price;
	public Money tax;
	/**
	 * Starts at 1 and is replaced only when dining JSON gives a non-empty Weight.
	 */
	public int weight = 1;
	public boolean selected = false;
	/**
	 * Non-dining parsing sets this to an empty list, so the recursive loops in OptionSet find no
	 * nested sets rather than null.
	 */
	public List<OptionSet> modifierOptionSets;

	public int getIdHash()
	{
		// Throws NullPointerException when id is null.
		return Math.abs(id.hashCode());
	}

	/**
	 * Same list behaviour as OptionSet.parseJsonList: a failure ends the loop and keeps the
	 * modifiers parsed so far.
	 */
	public static List<OptionSetModifier> parseJsonList(String jsonArray, StoreType storeType)
	{
		List<OptionSetModifier> result = new ArrayList<>();
		try
		{
			JSONArray jsonArr = new JSONArray(jsonArray);
			OptionSetModifier optionSetModifier;
			for(int i = 0; i < jsonArr.length(); i++) {
				optionSetModifier = parseJson(jsonArr.getString(i), storeType);
				result.add(optionSetModifier);
			}
		}
		catch(Exception e)
		{
			IceLogger.e("OptionSetModifier", "Parsing failure", e);
		}
		return result;
	}

	public static OptionSetModifier parseJson(String jsonObject, StoreType storeType)
	{
		OptionSetModifier result = new OptionSetModifier();
		// Read once from a static field; it may be null, which changes how non-dining tax is set.
		StoreInfo spaStore = StoreIceActivity.STORE_INFO;
		try
		{
			JSONObject jsonObj = new JSONObject(jsonObject);
			switch(storeType) {
				case DINING:
					result.id = jsonObj.getString("ItemId");
					result.name = jsonObj.getString("ItemName");
					result.price = new Money(jsonObj.getString("Price"));
					result.tax = new Money(jsonObj.getString("Tax"));
					String modifierGroupInfoJsonArr = jsonObj.getString("ArrayOfModifierGroupInfo");
					// Recurses into OptionSet parsing for this modifier's own groups.
					result.modifierOptionSets = OptionSet.parseJsonList(modifierGroupInfoJsonArr, storeType);
					// getString throws if Weight is absent, and parseInt throws on non-numeric
					// text. Both land in the catch below, leaving weight at 1 and the rest of the
					// modifier as filled so far.
					if(!Utility.isStringNullOrEmpty(jsonObj.getString("Weight")))
					{
						result.weight = Integer.parseInt(jsonObj.getString("Weight"));
					}
					break;
				case LAUNDRY_VALET:
				case SPA:
				case CUSTOM:
					result.id = jsonObj.getString("OptionName");
					result.name = jsonObj.getString("OptionName");
					result.price = new Money(jsonObj.getString("Price"));
					// Starts as a fresh Money. It is replaced by price multiplied by the store's
					// tax only when store info exists.
					result.tax = new Money();
					if(spaStore != null)
					{
						result.tax.value = result.price.multiply(spaStore.tax);
					}
					result.modifierOptionSets = new ArrayList<>();
					break;
			}
		}
		catch(Exception e)
		{
			// Catches Exception, not just JSONException, so NumberFormatException from the weight
			// and any Money parsing failure also yield a partly filled modifier.
			IceLogger.e("OptionSetModifier", "Parsing failure", e);
		}
		return result;
	}

	// Required parcelable
	//========================================

	public OptionSetModifier()
	{
	}

	/**
	 * Reads in the same order writeToParcel writes: id, name, weight, price, tax, selected, then
	 * the nested sets.
	 */
	public OptionSetModifier(Parcel in)
	{
		this.id = in.readString();
		this.name = in.readString();
		this.weight = in.readInt();
		this.price = new Money(in.readString());
		this.tax = new Money(in.readString());
		this.selected = in.readInt() == 1;
		this.modifierOptionSets = in.createTypedArrayList(OptionSet.CREATOR);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.weight);
		// Money travels as its exact string and is rebuilt by the Money(String) constructor. price
		// and tax must be non-null here.
		dest.writeString(this.price.toExactString());
		dest.writeString(this.tax.toExactString());
		// The flag is stored as an int, 1 for true and 0 for false, and compared with 1 on read.
		dest.writeInt(this.selected ? 1 : 0);
		dest.writeTypedList(this.modifierOptionSets);
	}

	public static final Parcelable.Creator<OptionSetModifier> CREATOR = new Parcelable.Creator<OptionSetModifier>()
	{
		public OptionSetModifier createFromParcel(Parcel source)
		{
			return new OptionSetModifier(source);
		}

		public OptionSetModifier[] newArray(int size)
		{
			return new OptionSetModifier[size];
		}
	};

	// Extra methods
	//========================================

	public OptionSetModifier clone(boolean inheritance)
	{
		// The copy shares this modifier's price and tax Money objects rather than new ones, so
		// changing a Money's value shows in both.
		OptionSetModifier copy = new OptionSetModifier();
		copy.id = this.id;
		copy.name = this.name;
		copy.weight = this.weight;
		copy.price = this.price;
		copy.tax = this.tax;
		copy.selected = this.selected;
		// With inheritance true, modifierOptionSets stays null on the copy.
		if (!inheritance)
		{
			copy.modifierOptionSets = new ArrayList<>();
			for (OptionSet modifier : this.modifierOptionSets)
			{
				copy.modifierOptionSets.add(modifier.clone(false));
			}
		}
		return copy;
	}

	public void copy(OptionSetModifier optionSetModifier)
	{
		this.id = optionSetModifier.id;
		this.name = optionSetModifier.name;
		this.weight = optionSetModifier.weight;
		this.price = optionSetModifier.price;
		this.tax = optionSetModifier.tax;
		this.selected = optionSetModifier.selected;
		// Like OptionSet.copy, this writes into this modifier's existing nested sets by index and
		// requires at least as many of them as the source has.
		for (int i = 0; i < optionSetModifier.modifierOptionSets.size(); i++)
		{
			this.modifierOptionSets.get(i).copy(optionSetModifier.modifierOptionSets.get(i));
		}
	}
}
