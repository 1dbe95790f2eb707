/*
 * Adds no code of its own; all behaviour comes from AbsWXPayCallbackActivity.
 */
package uni.UNI87F4A20.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
