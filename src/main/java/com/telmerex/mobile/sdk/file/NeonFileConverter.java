/*
 * Builds the public TelmerexNeonFile view of an internal FileHandle in one static pass. The handle
 * state is mapped one to one onto TelmerexNeonFileState. Each meta entry is then turned into a
 * MetaValueImpl and put into one of two maps. Entries carrying a meta key feed the well-known
 * fields: display name, icon, description, the vcp flag and the RF interfaces. Entries identified
 * only by a name are passed through as the file's metadata map. A missing well-known key falls
 * back to an empty string, false or no interface.
 */
package com.telmerex.mobile.sdk.file;

import com.telmerex.mobile.sdk.api.exception.TelmerexMobileSdkException;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileMetaValue;
import com.telmerex.mobile.sdk.model.file.ValueType;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.model.file.FileHandle;
import com.telmerex.mobile.sdk.core.model.file.MetaEntry;
import com.telmerex.mobile.sdk.model.file.MetaKey;
import com.telmerex.mobile.sdk.model.file.MetaValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeonFileConverter {

	// ##########   Public Methods   ##########

	public static TelmerexNeonFile toNeonFile(final FileHandle handle) throws TelmerexMobileSdkException {
		NeonFileImpl result = new NeonFileImpl();

		// A state with no case here leaves the file state as NeonFileImpl initialises it.
		switch (handle.getState()) {
			case available:
				result.setFileState(TelmerexNeonFileState.AVAILABLE);
				break;
			case deploy_in_progress:
				result.setFileState(TelmerexNeonFileState.DEPLOY_IN_PROGRESS);
				break;
			case deployed:
				result.setFileState(TelmerexNeonFileState.DEPLOYED);
				break;
			case remove_in_progress:
				result.setFileState(TelmerexNeonFileState.REMOVE_IN_PROGRESS);
				break;
			case removed:
				result.setFileState(TelmerexNeonFileState.REMOVED);
				break;
			case request_add:
				result.setFileState(TelmerexNeonFileState.REQUEST_ADD);
				break;
			case request_remove:
				result.setFileState(TelmerexNeonFileState.REQUEST_REMOVE);
				break;
			case rejected:
				result.setFileState(TelmerexNeonFileState.REJECTED);
				break;
			default:
				break;
		}

		result.setMetaDataVersion(handle.getMetaDataVersion());

		Map<String, TelmerexNeonFileMetaValue> metaValues = new HashMap<>();
		Map<String, TelmerexNeonFileMetaValue> metaValuesMopro = new HashMap<>();

		// Entries are read in list order, so a later entry with the same key or name overwrites an
		// earlier one in its map.
		for (MetaEntry entry : handle.getMetaEntries()) {
			MetaValue inputValue = entry.getValue();
			MetaValueImpl value = new MetaValueImpl();

			// Only three value types are copied. Any other type leaves the MetaValueImpl empty,
			// but that empty value is still stored under its key or name.
			switch (inputValue.getType()) {
				case stringValue:
					value.setStringValue(inputValue.getStringValue(), ValueType.stringValue);
					break;
				case longValue:
					value.setLongValue(inputValue.getLongValue(), ValueType.longValue);
					break;
				case base64Value:
					value.setStringValue(inputValue.getBase64Value(), ValueType.base64Value);
					break;
				default:
					break;
			}

			// An entry that has both a meta key and a name is filed by its key only. An entry with
			// neither, or whose key or name is null, is dropped.
			if (entry.hasMetaKey()) {
				MetaKey key = entry.getMetaKey();
				if (key == null) {
					continue;
				}
				metaValues.put(key.getKey(), value);
			} else if (entry.hasName()) {
				String name = entry.getName();
				if (name == null) {
					continue;
				}
				metaValuesMopro.put(name, value);
			}
		}

		if (handle.getFileName() != null) {
			result.setLcProjectId(handle.getFileName().getProjectId());
			result.setFileId(handle.getFileName().getFileId());
		}
		// The containsVcp value set here is replaced further down, because the vcp meta check sets
		// the flag in both of its branches.
		if (handle.getFileDefinitionId() != null) {
			result.setContainsVcp(handle.containsVcp());
			result.setFileDefinitionName(handle.getFileDefinitionId().getFileDefinitionName());
		}

		// A missing descriptive key gives an empty string rather than null, so callers can use
		// these fields without a null check.
		if (metaValues.containsKey("displayName")) {
			TelmerexNeonFileMetaValue value = metaValues.get("displayName");
			result.setDisplayName(value.getStringValue());
		} else {
			result.setDisplayName("");
		}

		if (metaValues.containsKey("icon")) {
			TelmerexNeonFileMetaValue value = metaValues.get("icon");
			result.setIconData(value.getBase64binaryValue());
		} else {
			result.setIconData("");
		}

		if (metaValues.containsKey("description")) {
			TelmerexNeonFileMetaValue value = metaValues.get("description");
			result.setDescription(value.getStringValue());
		} else {
			result.setDescription("");
		}

        if (metaValues.containsKey("vcp")) {
			TelmerexNeonFileMetaValue value = metaValues.get("vcp");
			// Any positive long counts as enabled: 1 or 5 gives true, while 0 or a negative value
			// gives false. The same rule applies to the two RF interface flags below.
			if (value.getLongValue() > 0) {
				result.setContainsVcp(true);
			} else {
				result.setContainsVcp(false);
			}

        } else {
            result.setContainsVcp(false);
        }

		// BLE is checked before NFC_HCE. With both flags positive the list is [BLE, NFC_HCE]; with
		// neither it is empty.
		List<RfInterface> rfInterfaces = new ArrayList<>(2);
		if (metaValues.containsKey("rfInterfaceBleEnabled")) {
			TelmerexNeonFileMetaValue value = metaValues.get("rfInterfaceBleEnabled");
			if (value.getLongValue() > 0) {
				rfInterfaces.add(RfInterface.BLE);
			}
		}
		if (metaValues.containsKey("rfInterfaceHceEnabled")) {
			TelmerexNeonFileMetaValue value = metaValues.get("rfInterfaceHceEnabled");
			if (value.getLongValue() > 0) {
				rfInterfaces.add(RfInterface.NFC_HCE);
			}
		}

		result.setActiveInterfaces(rfInterfaces);
		// Only the name-keyed entries are exposed as metadata; the key-based entries are used up
		// by the fields above.
		result.setMetaData(metaValuesMopro);
		result.setActivated(handle.isActivated());

		result.setLcProjectDefault(handle.isLcProjectDefault());
		result.setMobileAppDefault(handle.isMobileAppDefault());

		return result;
	}
}
