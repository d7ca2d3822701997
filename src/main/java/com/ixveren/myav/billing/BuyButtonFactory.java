/*
 * Builds a square, tappable buy control sized from the screen height: a circular label inside a
 * RelativeLayout, itself wrapped in a LinearLayout that the caller places. Tapping it closes and
 * clears any billing client held in BillingChecker's static field, then starts a new
 * BillingChecker for the given activity and context.
 */
package com.ixveren.myav.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;

public class BuyButtonFactory {
    public LinearLayout createBuyButton(final Activity activity, final Context context) {

        final LinearLayout layout = new LinearLayout(context);

        RelativeLayout buyButtonLayout = new RelativeLayout(activity);
        // Each side is 12% of MyAV.screenHeight, truncated to int; a 2000 px tall screen gives
        // 240, so the label below receives 120 (half the side), (int)(240 * 0.45) = 108 and
        // (int)(2000 * 0.01) = 20.
        int buttonSize = (int) (MyAV.screenHeight * 0.12);
        RelativeLayout.LayoutParams buyButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buyButtonLayout.setLayoutParams(buyButtonParams);

        String buySting = "Buy";

        CircleLabelView buyButton = new CircleLabelView(
                context,
                buttonSize / 2,
                255,
                Color.WHITE,
                Color.BLACK,
                (int) (buttonSize * 0.45),
                (int) (MyAV.screenHeight * 0.01),
                buySting,
                Color.WHITE,
                MyAV.customTypeface, null, null, 0.0);


        buyButtonLayout.addView(buyButton);


        RelativeLayout.LayoutParams buyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buyParams.addRule(RelativeLayout.ALIGN_BASELINE);

        buyButtonLayout.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));

        buyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Release any previous billing session before starting a new purchase flow
                if (BillingChecker.billingClient != null) {
                    BillingChecker.billingClient.endConnection();
                    // The field is static and shared, so clearing it right after endConnection
                    // means no later reader of BillingChecker.billingClient picks up the closed
                    // client.
                    BillingChecker.billingClient = null;
                }

                // The new instance isn't stored here; whatever it does happens from its
                // constructor, which runs only after the previous client has been ended and
                // cleared.
                new BillingChecker(activity, context, true);

            }
        });


        layout.addView(buyButtonLayout);

        return layout;
    }
}
