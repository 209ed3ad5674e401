/*
 * Answers whether the app is paid, returning true for any context.
 */
package com.solrinia.neonmicrocosm;

import android.content.Context;

public final class PaidVariable {
  public static boolean isPaid(Context context) {
    return true;
  }
}
