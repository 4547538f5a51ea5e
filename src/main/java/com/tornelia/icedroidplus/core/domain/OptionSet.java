/*
 * Holds one group of modifiers that a guest picks from (an option set), built from store JSON, and
 * prices the picks with a number of them free. parseJsonList hands each array element to
 * parseJson, which reads different keys per StoreType and passes the modifier array on to
 * OptionSetModifier.parseJsonList. Dining modifiers can hold nested option sets, so the two
 * classes recurse into each other, and the price, tax and unselect methods walk that same tree.
 * Parceling, clone and copy carry the whole tree into a Parcel, a new object or an existing one.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionSet implements Parcelable
{
	public String id;
	public String name;
	/**
	 * For the non-dining store types both limits are fixed at 1 by parseJson.
	 */
	public int minimumModifiers;
	public int maximumModifiers;
	/**
	 * How many of the cheapest selected modifiers go uncharged in the price and tax totals.
	 */
	public int numFreeModifiers;
	public List<OptionSetModifier> modifiers;

	public int getIdHash()
	{
		// Throws NullPointerException when id was never set, for example after a failed parse.
		return Math.abs(id.hashCode());
	}

	/**
	 * Parses a JSON array text into option sets in order; never returns null, only an empty or
	 * shorter list.
	 */
	public static List<OptionSet> parseJsonList(String jsonArray, StoreType storeType)
	{
		List<OptionSet> result = new ArrayList<>();
		try
		{
			JSONArray jsonArr = new JSONArray(jsonArray);
			OptionSet optionSet;
			for(int i = 0; i < jsonArr.length(); i++) {
				// getString yields the element's JSON text, which parseJson parses again as an
				// object.
				optionSet = parseJson(jsonArr.getString(i), storeType);
				result.add(optionSet);
			}
		}
		catch(Exception e)
		{
			// A malformed array or element ends the loop here; sets parsed before the failure stay
			// in the returned list.
			IceLogger.e("OptionSet", "Parsing failure", e);
		}
		return result;
	}

	/**
	 * Fills a new OptionSet from one JSON object text; the keys depend on storeType.
	 */
	public static OptionSet parseJson(String jsonObject, StoreType storeType)
	{
		OptionSet result = new OptionSet();
		try
		{
			JSONObject jsonObj = new JSONObject(jsonObject);
			// A StoreType with no case here leaves every field at its default, including a null
			// modifiers list.
			switch(storeType) {
				case DINING:
					result.id = jsonObj.getString("ModGrpId");
					result.name = jsonObj.getString("Title");
					result.minimumModifiers = jsonObj.getInt("Min");
					result.maximumModifiers = jsonObj.getInt("Max");
					result.numFreeModifiers = jsonObj.getInt("Free");
					// The value is JSON array text, parsed in turn by OptionSetModifier.
					String modifiersJsonArr = jsonObj.getString("Modifiers"); // plural
					result.modifiers = OptionSetModifier.parseJsonList(modifiersJsonArr, storeType);
					break;
				case LAUNDRY_VALET:
				case SPA:
				case CUSTOM:
					result.id = jsonObj.getString("OptionSetName");
					result.name = jsonObj.getString("OptionSetName");
					// Non-dining sets are single-choice: exactly one option, none free.
					result.minimumModifiers = 1;
					result.maximumModifiers = 1;
					result.numFreeModifiers = 0;
					String optionsJsonArr = jsonObj.getString("OptionSetOptions");
					result.modifiers = OptionSetModifier.parseJsonList(optionsJsonArr, storeType);
					break;
			}
		}
		catch(Exception e)
		{
			// A missing key or bad value stops filling at that point; the partly filled set is
			// still returned, not null.
			IceLogger.e("OptionSet", "Parsing failure", e);
		}
		return result;
	}

	/**
	 * Sums the prices of the selected modifiers beyond the free allowance, plus the recursive
	 * totals of their nested option sets.
	 */
	public Money getModifierTotalPrice()
	{
		Money result = new Money();
		List<OptionSetModifier> costModifiers = new ArrayList<>();
		for(OptionSetModifier modifier : this.modifiers)
		{
			if(modifier.selected)
			{
				costModifiers.add(modifier);
				for(OptionSet optionSet :  modifier.modifierOptionSets)
				{
					// Nested totals are added for every selected modifier, including ones later
					// counted as free.
					result.value = result.add(optionSet.getModifierTotalPrice());
				}
			}
		}
		// With selected prices 2, 5 and 3 and numFreeModifiers 1, the sorted list 2, 3, 5 loses
		// the 2 and the total is 8. If no more are selected than are free, no prices from this
		// level are added.
		if(costModifiers.size() > this.numFreeModifiers)
		{
			// Sorting ascending means removing from the front drops the cheapest, so the free ones
			// are always the lowest priced.
			Collections.sort(costModifiers, (model1, model2) -> model1.price.value.compareTo(model2.price.value));
			for(int i = 0; i < this.numFreeModifiers; ++i)
			{
				costModifiers.remove(0);
			}
			for(OptionSetModifier costModifier : costModifiers)
			{
				result.value = result.add(costModifier.price);
			}
		}
		return result;
	}

	/**
	 * Same walk as getModifierTotalPrice but sums tax. The free modifiers are still chosen by
	 * lowest price, not lowest tax.
	 */
	public Money getModifierTotalTax()
	{
		Money result = new Money();
		List<OptionSetModifier> costModifiers = new ArrayList<>();
		for(OptionSetModifier modifier : this.modifiers)
		{
			if(modifier.selected)
			{
				costModifiers.add(modifier);
				for(OptionSet optionSet :  modifier.modifierOptionSets)
				{
					result.value = result.add(optionSet.getModifierTotalTax());
				}
			}
		}
		if(costModifiers.size() > this.numFreeModifiers)
		{
			Collections.sort(costModifiers, (model1, model2) -> model1.price.value.compareTo(model2.price.value));
			for(int i = 0; i < this.numFreeModifiers; ++i)
			{
				costModifiers.remove(0);
			}
			for(OptionSetModifier costModifier : costModifiers)
			{
				result.value = result.add(costModifier.tax);
			}
		}
		return result;
	}

	// Required parcelable
	//========================================

	public OptionSet()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone
	 * corrupts every later field.
	 */
	public OptionSet(Parcel in)
	{
		this.id = in.readString();
		this.name = in.readString();
		this.minimumModifiers = in.readInt();
		this.maximumModifiers = in.readInt();
		this.numFreeModifiers = in.readInt();
		// Each modifier is rebuilt through OptionSetModifier.CREATOR, which in turn reads its
		// nested option sets.
		this.modifiers = in.createTypedArrayList(OptionSetModifier.CREATOR);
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
		dest.writeInt(this.minimumModifiers);
		dest.writeInt(this.maximumModifiers);
		dest.writeInt(this.numFreeModifiers);
		// Requires modifiers to be set: it is read back as a typed list in the Parcel constructor.
		dest.writeTypedList(this.modifiers);
	}

	public static final Parcelable.Creator<OptionSet> CREATOR = new Parcelable.Creator<OptionSet>()
	{
		public OptionSet createFromParcel(Parcel source)
		{
			return new OptionSet(source);
		}

		public OptionSet[] newArray(int size)
		{
			return new OptionSet[size];
		}
	};

	// Extra methods
	//========================================

	public OptionSet clone(boolean inheritance)
	{
		// Copies the scalar fields. With inheritance false it also deep-copies every modifier, and
		// through them the nested sets.
		OptionSet copy = new OptionSet();
		copy.id = this.id;
		copy.name = this.name;
		copy.minimumModifiers = this.minimumModifiers;
		copy.maximumModifiers = this.maximumModifiers;
		copy.numFreeModifiers = this.numFreeModifiers;
		// With inheritance true the copy's modifiers list stays null.
		if (!inheritance)
		{
			copy.modifiers = new ArrayList<>();
			for (OptionSetModifier modifier : this.modifiers)
			{
				copy.modifiers.add(modifier.clone(false));
			}
		}
		return copy;
	}

	public void copy(OptionSet optionSet)
	{
		this.id = optionSet.id;
		this.name = optionSet.name;
		this.minimumModifiers = optionSet.minimumModifiers;
		this.maximumModifiers = optionSet.maximumModifiers;
		this.numFreeModifiers = optionSet.numFreeModifiers;
		// Overwrites this set's existing modifier objects in place by index instead of replacing
		// the list. This requires this.modifiers to have at least as many entries as the source.
		for (int i = 0; i < optionSet.modifiers.size(); i++)
		{
			this.modifiers.get(i).copy(optionSet.modifiers.get(i));
		}
	}

	/**
	 * Clears selected on every modifier at any depth, recursing through each nested option set.
	 */
	public void unselectAllChildren()
	{
		for (OptionSetModifier modifier : this.modifiers)
		{
			modifier.selected = false;
			for (OptionSet set : modifier.modifierOptionSets)
			{
				set.unselectAllChildren();
			}
		}
	}
}
