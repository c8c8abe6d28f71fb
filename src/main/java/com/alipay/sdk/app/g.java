/*
 * Runnable that holds an H5PayActivity and, when run, passes it to the static
 * H5PayActivity.access$4700.
 */
package com.alipay.sdk.app;

final class g implements Runnable {

   final H5PayActivity a;


   g(H5PayActivity activity) {
      this.a = activity;
   }

   @Override
   public final void run() {
      H5PayActivity.access$4700(this.a);
   }

}
