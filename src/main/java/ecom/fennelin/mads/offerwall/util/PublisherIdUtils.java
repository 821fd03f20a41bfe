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
        return OfferWalls.getPublisherId() != null ? OfferWalls.getPublisherId().split("_")[1] : "";
    }

}
