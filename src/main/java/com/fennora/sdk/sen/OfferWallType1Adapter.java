/*
 * Offer wall adapter whose rows use the item_offerwall_type1 layout; binding, theming and click
 * handling all come from OfferWallAdapter.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.OfferStyle;

public class OfferWallType1Adapter extends OfferWallAdapter {

    public OfferWallType1Adapter(Context context, OfferStyle theme) {

        super(context, theme);
    }

    @Override
    public int getItemLayoutId() {

        return R.layout.item_offerwall_type1;
    }
}
