// Stand-in for the IGAWorks Adpopcorn reward item (not served): the stand-in SDK never hands one out.
package com.igaworks.adpopcorn.cores.model;

public interface APClientRewardItem {

    String getCampaignKey();

    String getCampaignTitle();

    String getRTID();

    long getRewardQuantity();

    void didGiveRewardItem();
}
