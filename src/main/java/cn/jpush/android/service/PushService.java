/*
 * Runs a background Android service whose lifecycle work is gated by ServiceGuard.isAllowed. When
 * the check passes, onCreate registers the context, builds the PushServiceBinder that onBind later
 * returns, prepares ServiceEnvironment, hands the service to the ServiceController singleton and
 * schedules PeriodicTask. onStartCommand repeats the check on every start and forwards an intent's
 * action and extras to ActionDispatcher, and onDestroy asks the controller to stop. All log text
 * comes from the strings table, which the static initializer fills before any instance method
 * runs; index 5 is the tag on every log call.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import unnamed.PushBinder;
import unnamed.ServiceGuard;
import unnamed.PushState;
import unnamed.ContextStore;
import unnamed.ServiceController;
import unnamed.ConnectionTracker;
import unnamed.ActionDispatcher;
import unnamed.PushServiceBinder;
import unnamed.Reporter;
import unnamed.ServiceEnvironment;
import unnamed.TimeTracker;
import unnamed.PeriodicTask;

public class PushService extends Service {
   /**
    * Id of the thread that ran a permitted onCreate; it stays 0 when the guard refuses creation.
    */
   private long threadId;
   /**
    * Stays null until a permitted onCreate replaces it, so a bind after a refused create returns
    * null from onBind.
    */
   private PushBinder binder = null;
   /**
    * Fifteen entries, filled in slot order 0 to 14 by the static initializer below.
    */
   private static final String[] strings;

   /**
    * Initialises ContextStore on every bind, whether or not onCreate passed the guard, then
    * returns the binder as it stands.
    */
   public IBinder onBind(Intent intent) {
      Reporter.info(strings[5], strings[6]);
      ContextStore.init(this);
      return this.binder;
   }

   public void onCreate() {
      Reporter.trace(strings[5], strings[4]);
      Reporter.debug(strings[5], strings[3] + Thread.currentThread().getId());
      TimeTracker timer = new TimeTracker();
      // A refusal skips all setup, including super.onCreate(), so binder and threadId keep their
      // initial values.
      if (!ServiceGuard.isAllowed(this, false)) {
         Reporter.warn(strings[5], strings[1]);
      } else {
         ContextStore.init(this);
         this.threadId = Thread.currentThread().getId();
         this.binder = new PushServiceBinder(this);
         ServiceEnvironment.prepare(this.getApplicationContext());
         ServiceController.getInstance().attachContext(this);
         ServiceController.getInstance().attachService(this);

         try {
            // OutOfMemoryError is caught so a failed schedule only logs an error, and creation
            // still reaches the timing log and super.onCreate().
            PeriodicTask.schedule(this.getApplicationContext(), 0L);
         } catch (OutOfMemoryError e) {
            Reporter.error(strings[5], strings[0]);
         }

         timer.logElapsed(strings[5], strings[2]);
         // super.onCreate() is called last and only in the permitted branch.
         super.onCreate();
      }
   }

   public void onDestroy() {
      // The superclass runs first; the controller is stopped after the pid is logged.
      super.onDestroy();
      Reporter.info(strings[5], strings[8] + Process.myPid());
      ServiceController controller = ServiceController.getInstance();
      this.getApplicationContext();
      controller.stop();
   }

   public int onStartCommand(Intent intent, int flags, int startId) {
      // START_STICKY is returned on every path, including when the guard refuses the start.
      int ret = START_STICKY;
      // Logs the intent, PushState.status and the current ConnectionTracker.state value before the
      // guard check.
      Reporter.verbose(strings[5], strings[11] + intent + strings[14] + PushState.status + strings[10] + ConnectionTracker.state.get());
      TimeTracker timer = new TimeTracker();
      // ContextStore is initialised before the guard here, whereas onCreate does it only after the
      // guard passes.
      ContextStore.init(this);
      if (!ServiceGuard.isAllowed(this, false)) {
         Reporter.warn(strings[5], strings[9]);
      } else {
         Bundle extras = null;
         String action = null;
         // A START_STICKY restart can deliver a null intent, which leaves action and extras null
         // and skips dispatch.
         if (null != intent) {
            action = intent.getAction();
            extras = intent.getExtras();
         }

         if (null != extras) {
            Reporter.debug(strings[5], strings[12] + extras.toString());
         }

         // Dispatch needs both values; an intent with an action but no extras only reaches the
         // timing log.
         if (null != action && null != extras) {
            ActionDispatcher.getInstance().dispatch(this, action, extras);
         }

         timer.logElapsed(strings[5], strings[13]);
      }

      return ret;
   }

   public boolean onUnbind(Intent intent) {
      Reporter.notice(strings[5], strings[7]);
      // Uses the default Service result, which is false, so onRebind is not requested.
      return super.onUnbind(intent);
   }

   public PushService() {
   }

   // Decodes the XOR-encoded string table
   static {
      // One slot for each entry of strings.
      String[] decoded = new String[15];
      int index = 0;
      String encoded = "";
      // Starting at -1 sends the first finished string to the default case, which stores slot 0.
      int step = -1;
      outer:
      while (true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int done;
         // done == 0 means a character is waiting to be XORed; the middle loop alternates between
         // XORing one character and checking whether pos has reached length.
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
                  // The key cycles with position modulo 5, so positions 0, 5 and 10 share one key;
                  // position 7 gives 7 % 5 = 2 and uses the case 2 key.
                  switch (keyPos % 5) {
                  case 0:
                     key = 90;
                     break;
                  case 1:
                     key = 64;
                     break;
                  case 2:
                     key = 72;
                     break;
                  case 3:
                     key = 60;
                     break;
                  default:
                     key = 92;
                     break;
                  }
                  // Decodes in place in chars, the array taken from toCharArray, leaving encoded
                  // itself unchanged.
                  buffer[pos] = (char) (key ^ ch);
                  pos = keyPos + 1;
                  // length is nonzero here, so the loop exits after one character and control
                  // returns to the length check.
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
            // Once pos reaches length every character has been XORed, so the array is interned and
            // stored.
            if (length <= pos) {
               String value = new String(chars).intern();
               // Each case stores the value at index, then sets index and step for the next
               // string: default fills slot 0, case n fills slot n + 1, and case 13 fills slot 14
               // and ends the loop.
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
                  index = 11;
                  encoded = "";
                  step = 10;
                  continue outer;
               case 10:
                  decoded[index] = value;
                  index = 12;
                  encoded = "";
                  step = 11;
                  continue outer;
               case 11:
                  decoded[index] = value;
                  index = 13;
                  encoded = "";
                  step = 12;
                  continue outer;
               case 12:
                  decoded[index] = value;
                  index = 14;
                  encoded = "";
                  step = 13;
                  continue outer;
               case 13:
                  decoded[index] = value;
                  // strings is published only after all fifteen slots are filled.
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
