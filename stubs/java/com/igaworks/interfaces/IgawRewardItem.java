// Stand-in for the IGAWorks reward item (not served): the stand-in SDK never hands one out.
package com.igaworks.interfaces;

public interface IgawRewardItem {

    String getCampaignKey();

    String getCampaignTitle();

    String getRTID();

    int getRewardQuantity();

    void didGiveRewardItem();
}
