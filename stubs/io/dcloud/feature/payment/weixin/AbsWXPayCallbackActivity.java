/*
 * Stand-in for the uni-app runtime's WeChat pay answer receiver, which no registry serves: a plain
 * Activity that answers unpaid (RESULT_CANCELED) and closes itself when created.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
