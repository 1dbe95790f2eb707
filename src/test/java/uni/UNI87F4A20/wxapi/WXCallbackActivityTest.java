package uni.UNI87F4A20.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uni.UNI87F4A20.BuildConfig;

/**
 * Checks that both WeChat answer activities sit under the app's package in the manifest, are
 * exported so another app may start them, and finish during creation. The pay activity must also
 * leave RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivityTest {

    /** Starts the activity as WeChat does, by an explicit intent that the manifest must resolve. */
    private <T extends Activity> T startFromWeChat(Class<T> activityClass, String name) {
        // WeChat's SDK answers through the package's wxapi subpackage, so the class name is built
        // from APPLICATION_ID.
        Intent intent = new Intent().setClassName(BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID + ".wxapi." + name);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An undeclared activity resolves to null and fails here with a NullPointerException.
        assertEquals(activityClass.getName(), info.activityInfo.name);
        assertTrue(info.activityInfo.exported);
        T activity = Robolectric.buildActivity(activityClass, intent).create().get();
        // True only if onCreate already called finish.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void loginAnswerOpensAndCloses() {
        startFromWeChat(WXEntryActivity.class, "WXEntryActivity");
    }

    @Test
    public void payAnswerClosesUnpaid() {
        WXPayEntryActivity activity = startFromWeChat(WXPayEntryActivity.class, "WXPayEntryActivity");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
