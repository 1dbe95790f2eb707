/*
 * Stand-in for the uni-app runtime's WeChat answer receiver, which no registry serves: a plain
 * Activity that closes itself when created.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
