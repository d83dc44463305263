// Stand-in for the IGAWorks Adpopcorn reward listener (not served): the stand-in SDK never calls it.
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

public interface IAPClientRewardCallbackListener {

    void onGetRewardInfo(boolean isSuccess, String message, APClientRewardItem[] rewardItems);

    void onDidGiveRewardItemResult(boolean isSuccess, String message, int resultCode, String rtid);
}
