/*
 * Screen that sells the ad-free product: the buy button calls AppStore.purchase with
 * PurchaseManager.AD_FREE_PRODUCT and writes the outcome into billing_message.
 */
package com.mitaria.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.AppStore;
import com.mitaria.dict.english.american.R;

/**
 * Offers the ad-free version. Buying goes to the app store, and the screen tells how it ended.
 */
public class BillingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing);

        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message follows only this call's return value; whether the user is paid
                // afterwards is what PurchaseManager.isPremiumVersion reports, which the unpaid
                // test checks stays false after a failed buy.
                boolean bought = AppStore.purchase(BillingActivity.this, PurchaseManager.AD_FREE_PRODUCT);
                TextView message = (TextView) findViewById(R.id.billing_message);
                message.setText(bought ? R.string.purchase_done : R.string.purchase_failed);
            }
        });
    }
}
