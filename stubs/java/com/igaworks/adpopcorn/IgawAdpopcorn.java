// Stand-in for the IGAWorks Adpopcorn offerwall (not served): opens no offerwall, offers nothing.
package com.igaworks.adpopcorn;

import android.content.Context;

public class IgawAdpopcorn {

    public static void openOfferWall(Context context) {
    }
}
