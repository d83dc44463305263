// Stand-in for the IGAWorks reward listener (not served): the stand-in SDK never calls it.
package com.igaworks.interfaces;

public interface IgawRewardItemEventListener {

    void onGetRewardInfo(boolean isSuccess, String message, IgawRewardItem[] rewardItems);

    void onDidGiveRewardItemResult(boolean isSuccess, String message, int resultCode, String rtid);
}
