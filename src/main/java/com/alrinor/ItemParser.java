package com.alrinor;

import java.util.HashMap;

/**
 * This class maps fields the same way as EntryParser, through DeviceUtils.jsonToMap.
 */
final class ItemParser
{
	// One stored item, a JSON object, to its fields
	static HashMap parse(String json)
	{
		return DeviceUtils.jsonToMap(json);
	}
}
