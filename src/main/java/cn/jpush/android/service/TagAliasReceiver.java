/*
 * Handles broadcasts that carry a long under strings[4] and optionally an int under strings[10],
 * and uses the long to fetch an h object from g.a().a(...) whose field c is a TagAliasCallback.
 * When the action equals strings[2], the callback receives i.b as its code; for any other action
 * it receives the int extra, which defaults to 0 when absent. Both branches then call
 * g.a().b(context). A null intent or a missing long only logs. The static initializer fills the
 * 11-entry strings table with the same positional XOR scheme as PushService, but with its own five
 * keys.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.h;
import cn.jpush.android.api.i;

import unnamed.Reporter;

public class TagAliasReceiver extends BroadcastReceiver {
   /**
    * Eleven entries; index 5 is the tag on every log call here.
    */
   private static final String[] strings;

   public void onReceive(Context context, Intent intent) {
      if (intent == null) {
         Reporter.warn(strings[5], strings[8]);
      } else {
         // -1 marks a missing extra, so a sender that puts -1 itself is treated the same as one
         // that puts nothing.
         long intentTime = intent.getLongExtra(strings[4], -1L);
         // A missing code reads as 0, and that 0 is what the callback gets on the non-strings[2]
         // branch.
         int errorCode = intent.getIntExtra(strings[10], 0);
         // This early exit also skips the g.a().b(context) call at the end.
         if (-1L == intentTime) {
            Reporter.error(strings[5], strings[1]);
         } else {
            Reporter.debug(strings[5], strings[7] + intentTime + strings[6] + String.valueOf(g.a().b()));
            // Calling equals on the table entry means a null action gives false and goes to the
            // else branch, which passes errorCode.
            if (strings[2].equals(intent.getAction())) {
               Reporter.debug(strings[5], strings[3] + intentTime);
               // A null result is logged and nothing else happens in this branch.
               h jPushMessage = g.a().a(intentTime);
               if (null == jPushMessage) {
                  Reporter.error(strings[5], strings[0] + intentTime);
               } else {
                  // c is read before g.a().b(intentTime) is called, and a null callback is skipped
                  // without error.
                  TagAliasCallback callBack = jPushMessage.c;
                  g.a().b(intentTime);
                  if (callBack != null) {
                     // The code comes from i.b, not from the extra, so errorCode plays no part on
                     // this action.
                     callBack.gotResult(i.b, jPushMessage.a, jPushMessage.b);
                  }
               }
            } else {
               Reporter.debug(strings[5], strings[9] + errorCode + strings[7] + intentTime);
               h jPushMessage = g.a().a(intentTime);
               if (null == jPushMessage) {
                  Reporter.error(strings[5], strings[0] + intentTime);
               } else {
                  TagAliasCallback callBack = jPushMessage.c;
                  g.a().b(intentTime);
                  if (callBack != null) {
                     // Passes the broadcast's int extra through unchanged, or 0 when it was
                     // absent.
                     callBack.gotResult(errorCode, jPushMessage.a, jPushMessage.b);
                  }
               }
            }

            // Runs after either branch, even when the lookup returned null.
            g.a().b(context);
         }
      }
   }

   public TagAliasReceiver() {
   }

   // Decodes the XOR-encoded string table
   static {
      // Eleven slots: the first finished string goes to slot 0 through the default case, and case
      // 9 fills slot 10 and publishes the array.
      String[] decoded = new String[11];
      int index = 0;
      String encoded = "";
      int step = -1;
      outer:
      while (true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int done;
         if (length <= 1) {
            done = 0;
         } else {
            done = 1;
         }
         while (true) {
            if (done == 0 && length > 0) {
               int keyPos = pos;
               char[] buffer = chars;
               while (true) {
                  char ch = buffer[pos];
                  int key;
                  // These keys differ from PushService's, so each class's table decodes only with
                  // its own set.
                  switch (keyPos % 5) {
                  case 0:
                     key = 72;
                     break;
                  case 1:
                     key = 5;
                     break;
                  case 2:
                     key = 45;
                     break;
                  case 3:
                     key = 46;
                     break;
                  default:
                     key = 62;
                     break;
                  }
                  buffer[pos] = (char) (key ^ ch);
                  // length is nonzero here, so exactly one character is XORed per pass before
                  // control returns to the length check.
                  pos = keyPos + 1;
                  if (length != 0) {
                     break;
                  }
                  buffer = chars;
                  keyPos = pos;
                  pos = length;
               }
               done = 1;
               continue;
            }
            // Once pos reaches length every character has been XORed; the interned result goes
            // into the current slot.
            if (length <= pos) {
               String value = new String(chars).intern();
               switch (step) {
               case 0:
                  decoded[index] = value;
                  index = 2;
                  encoded = "";
                  step = 1;
                  continue outer;
               case 1:
                  decoded[index] = value;
                  index = 3;
                  encoded = "";
                  step = 2;
                  continue outer;
               case 2:
                  decoded[index] = value;
                  index = 4;
                  encoded = "";
                  step = 3;
                  continue outer;
               case 3:
                  decoded[index] = value;
                  index = 5;
                  encoded = "";
                  step = 4;
                  continue outer;
               case 4:
                  decoded[index] = value;
                  index = 6;
                  encoded = "";
                  step = 5;
                  continue outer;
               case 5:
                  decoded[index] = value;
                  index = 7;
                  encoded = "";
                  step = 6;
                  continue outer;
               case 6:
                  decoded[index] = value;
                  index = 8;
                  encoded = "";
                  step = 7;
                  continue outer;
               case 7:
                  decoded[index] = value;
                  index = 9;
                  encoded = "";
                  step = 8;
                  continue outer;
               case 8:
                  decoded[index] = value;
                  index = 10;
                  encoded = "";
                  step = 9;
                  continue outer;
               case 9:
                  decoded[index] = value;
                  strings = decoded;
                  break outer;
               default:
                  decoded[index] = value;
                  index = 1;
                  encoded = "";
                  step = 0;
                  continue outer;
               }
            }
            done = 0;
         }
      }
   }
}
