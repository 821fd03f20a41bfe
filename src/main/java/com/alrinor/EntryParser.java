package com.alrinor;

import java.util.HashMap;

/**
 * This class maps fields the same way as ItemParser, through DeviceUtils.jsonToMap.
 */
final class EntryParser
{
	// One stored entry, a JSON object, to its fields
	static HashMap parse(String json)
	{
		return DeviceUtils.jsonToMap(json);
	}
}
