package com.calvevel.app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.calvevel.app.ad.AD4ScreenHellId;

public class A4ScreenDelegate {

  private static final String TAG = "A4ScreenDelegate";

  /**
   * Null until onCreateActivity; resume or pause before that throws NullPointerException.
   */
  private A4S mA4S = null;

  public void onCreateActivity(Activity a) {
    mA4S = A4S.get(a);
  }

  /**
   * Warn A4S that the activity has been resumed.
   */
  public void onResumeActivity(Activity a) {
    mA4S.startActivity(a);
  }

  public void onNewIntentActivity(Activity a, Intent i) {
    // Replaces the activity's intent so later getIntent calls return the new one.
    a.setIntent(i);
  }

  public void onPauseActivity(Activity a) {
    mA4S.stopActivity(a);
  }

  /**
   * Request A4S to obtain our id, The app timeout at 40s
   *
   * @param context The context of the current application
   */
  public void onResumeActivityGetId(final Context context) {

    if (!AD4ScreenHellId.isSet(context)) {

      // Polls every 2 s for 40 s, about 20 requests. Polling continues after an id is stored and
      // ends only with the timer.
      CountDownTimer timeOutTimerA4S = new CountDownTimer(40000, 2000) {


        @Override
        public void onTick(long millisUntilFinished) {
          mA4S.getA4SId(new A4S.Callback<String>() {

            @Override
            public void onResult(String result) {
              // if we don't have hellAD id yet and we have a A4S id !
              if (result != null && !AD4ScreenHellId.isSet(context)) {
                // Several polls can answer, so the check is repeated. Only the first non-null
                // result is kept.
                AD4ScreenHellId.setHellId(context, result);
              }
            }

            @Override
            public void onError(int code, String message) {
              Log.e(TAG, String.format("Cannot retrieve add. Error %d:%s", code, message));
            }
          });
        }

        @Override
        public void onFinish() {
          if (!AD4ScreenHellId.isSet(context)) {
            Log.e(TAG, "Impossible to obtain A4S id ...");
          }

        }
      };
      // if we don't have a id yet, ask to A4S
      timeOutTimerA4S.start();
    } else {
      Log.d(TAG, "AD4Screen Hell Id = " + AD4ScreenHellId.getHellId(context));
    }
  }
}
