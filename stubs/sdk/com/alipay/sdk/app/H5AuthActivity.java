// Stand-in for the Alipay SDK's H5AuthActivity (billing sign-in): does nothing, nothing is ever authorised.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5AuthActivity extends Activity
{
    static void access$4700(H5AuthActivity activity)
    {
    }
}
