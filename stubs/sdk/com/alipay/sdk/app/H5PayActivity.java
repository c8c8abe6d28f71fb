// Stand-in for the Alipay SDK's H5PayActivity (billing): its cashier answers unpaid, nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity
{
    static void access$4700(H5PayActivity activity)
    {
    }

    /**
     * 支付宝收银台: 返回是否已付款 (替身总是未付款)
     */
    public static boolean pay(Activity activity, String itemId, Integer price)
    {
        return false;
    }
}
