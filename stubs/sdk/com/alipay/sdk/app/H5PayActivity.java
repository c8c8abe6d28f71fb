// Stand-in for the Alipay SDK's H5PayActivity (billing): does nothing, nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity
{
    static void access$4700(H5PayActivity activity)
    {
    }
}
