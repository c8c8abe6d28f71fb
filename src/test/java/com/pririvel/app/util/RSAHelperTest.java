/*
 * Expects RSAHelper.encrypt to throw when its key argument is not a valid key; any Exception
 * subtype passes.
 */
package com.pririvel.app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RSAHelperTest
{
    @Test(expected = Exception.class)
    public void invalidKeyThrows() throws Exception
    {
        RSAHelper.encrypt("pwd", "bm90IGEga2V5");
    }
}
