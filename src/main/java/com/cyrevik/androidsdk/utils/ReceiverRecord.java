/*
 * Pairs an ActionReceiver with the IntentFilter it listens on and a registered flag, which starts
 * false.
 */
package com.cyrevik.androidsdk.utils;

import android.content.IntentFilter;

class ReceiverRecord {
	
	  final IntentFilter filter;
      final ActionReceiver receiver;
      boolean registered;

      ReceiverRecord(IntentFilter _filter, ActionReceiver r) {
          filter = _filter;
          receiver = r;
      }

      /**
       * Shows receiver and filter only; the registered flag is left out.
       */
      public String toString() {
          StringBuilder builder = new StringBuilder(128);
          builder.append("Receiver{");
          builder.append(receiver);
          builder.append(" filter=");
          builder.append(filter);
          builder.append("}");
          return builder.toString();
      }
  }
