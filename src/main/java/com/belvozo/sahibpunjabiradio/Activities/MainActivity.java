/*
 * Opening the screen first asks the store whether the remove-ads product is already bought, and if
 * so sets HistoryPref's no-ads flag before the status is drawn. A button tap starts a purchase.
 * The store answers through onPurchaseResult, which sets the flag when paid and shows a toast
 * otherwise. ShowStatus reads the flag from HistoryPref each time, so the text and the button
 * always follow the stored value rather than anything held on this screen.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;

import appstore.AppStore;

/**
 * Ads Remove: offers the in-app purchase that turns the ads off. Only a paid answer from the store
 * sets HistoryPref's no-ads flag; a purchase made before is found again when the screen opens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AppStore.PurchaseListener {

    public static final String PRODUCT_REMOVE_ADS = "remove_ads";
    TextView tv_status;
    Button btn_purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        tv_status = (TextView) findViewById(R.id.tv_status);
        btn_purchase = (Button) findViewById(R.id.btn_purchase);
        btn_purchase.setOnClickListener(this);
        // This screen only ever sets the flag to true, so a store check that finds nothing leaves
        // an earlier true in place.
        if (AppStore.isPurchased(PRODUCT_REMOVE_ADS)) {
            HistoryPref.getInstance(this).SetNoAds(true);
        }
        ShowStatus();
    }

    @Override
    public void onClick(View v) {
        AppStore.purchase(PRODUCT_REMOVE_ADS, this);
    }

    @Override
    public void onPurchaseResult(String productId, boolean paid) {
        if (paid) {
            HistoryPref.getInstance(this).SetNoAds(true);
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
        }
        ShowStatus();
    }

    public void ShowStatus() {
        boolean noAds = HistoryPref.getInstance(this).GetNoAds();
        // Once ads are removed the button is disabled, so no second purchase can be started from
        // this screen.
        tv_status.setText(noAds ? R.string.ads_removed : R.string.ads_on);
        btn_purchase.setEnabled(!noAds);
    }
}
