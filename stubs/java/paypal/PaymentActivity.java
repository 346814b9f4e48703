// Stand-in for the PayPal payment service (a billing service): it shows the amount and answers unpaid.
package paypal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the price code and amount; cancel or back always returns RESULT_CANCELED, never a
 * completed payment.
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("priceCode") + " " + getIntent().getDoubleExtra("paymentAmount", 0));
        layout.addView(text);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onBackPressed());
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
