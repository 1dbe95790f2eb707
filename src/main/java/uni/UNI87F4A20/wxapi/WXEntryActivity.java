/*
 * Adds no code of its own; all behaviour comes from AbsWXCallbackActivity.
 */
package uni.UNI87F4A20.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
