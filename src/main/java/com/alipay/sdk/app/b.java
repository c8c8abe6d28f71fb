/*
 * Runnable that holds an H5AuthActivity and, when run, passes it to the static
 * H5AuthActivity.access$4700.
 */
package com.alipay.sdk.app;

final class b implements Runnable {

   final H5AuthActivity a;


   b(H5AuthActivity activity) {
      this.a = activity;
   }

   @Override
   public final void run() {
      H5AuthActivity.access$4700(this.a);
   }

}
