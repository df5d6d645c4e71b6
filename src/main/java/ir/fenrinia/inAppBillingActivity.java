package ir.fenrinia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bazaar.billing.BazaarBilling;

import de.greenrobot.event.EventBus;

/**
 * Buys the premium SKU (the offer's "SKUPRE", else the default) through Bazaar, or with the
 * extra "restore" looks for a purchase already made; has no layout and closes at once.
 */
public class inAppBillingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = G.preferenceManager.getString("SKUPRE", "premium");
        boolean restore = getIntent().getBooleanExtra("restore", false);
        if (restore ? BazaarBilling.queryPurchase(sku) : BazaarBilling.purchase(sku)) {
            G.PREMIUM = true;
            G.preferenceManager.edit().putBoolean("PREMIUM", true).commit();
            EventBus.getDefault().post(new EventUpdateDr());
            G.showToast("نسخه کامل برنامه فعال شد.", 0);
        } else {
            G.showToast(restore ? "خریدی برای شما پیدا نشد." : "خرید انجام نشد.", 0);
        }
        finish();
    }
}
