/*
 * Splits the publisher id from OfferWalls at underscores; for example "abc_123" gives prefix "abc"
 * and suffix "123".
 */
package ecom.fennelin.mads.offerwall.util;

import ecom.fennelin.mads.offerwall.OfferWalls;

public class PublisherIdUtils
{

    public static String getPublisherIdPrefix()
    {
        return OfferWalls.getPublisherId() != null ? OfferWalls.getPublisherId().split("_")[0] : "";
    }

    public static String getPublisherIdSuffix()
    {
        String[] parts = OfferWalls.getPublisherId() != null ? OfferWalls.getPublisherId().split("_") : new String[0];
        // An id with no underscore, or a null id, gives "".
        return parts.length > 1 ? parts[1] : "";
    }

}
