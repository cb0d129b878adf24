/*
 * Shows the consent dialog only when it is needed and lets the caller cancel it. show() first asks
 * InLoco.checkConsent for the current states, which reports back on the main thread. If the result
 * is still waiting for consent, it builds a non-cancelable dialog; otherwise it hands the result
 * straight to the listener. Each button records the answer and then checks again, so the listener
 * sees the updated states.
 */
package com.nornera.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;

@ApiAccess
public class ConsentRequest {

  private Dialog dialog;
  /**
   * Set by dismiss(). Once it is true, a consent callback that arrives later still builds the
   * dialog but never shows it.
   */
  private boolean finished = false;

  void show(final @NonNull ConsentDialogOptions options, final @Nullable ConsentListener consentListener) {

    final Context context = options.getContext();

    InLoco.checkConsent(context, new ConsentListener() {
      @Override public void onConsentResult(ConsentResult consentResult) {

        try {
          // Only show the dialog if the SDK is waiting for some consent
          if (consentResult.isWaitingConsent()) {

            dialog = new AlertDialog.Builder(options.getContext())
                .setTitle(options.getTitle())
                .setPositiveButton(options.getAcceptText(),
                                   new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                       InLoco.allowConsentTypes(context, options.getConsentTypes());

                                       if (consentListener != null) {
                                         InLoco.checkConsent(context, consentListener, options.getConsentTypes());
                                       }
                                     }
                                   })
                .setNegativeButton(options.getDenyText(), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    InLoco.denyConsentTypes(context, options.getConsentTypes());

                    if (consentListener != null) {
                      InLoco.checkConsent(context, consentListener, options.getConsentTypes());
                    }
                  }
                }).setMessage(options.getMessage())
                .setCancelable(false)
                .create();

            // Covers the case where dismiss() ran while the consent check was still pending.
            if (!finished) {
              // Check if Activity provided by user is still running to show dialog - if true, show dialog
              if (options.getContext() instanceof Activity) {
                Activity activity = (Activity) options.getContext();
                // isDestroyed() is only reached when Validator.isAboveOrEqualsAndroid17() is true.
                // An activity that is finishing or destroyed gets no dialog.
                if (!activity.isFinishing() && !(Validator.isAboveOrEqualsAndroid17() && activity.isDestroyed())) {
                  dialog.show();
                }
                // Else if context provided by user is not an Activity, show dialog
              } else {
                dialog.show();
              }

            }
          } else {
            if (consentListener != null) {
              consentListener.onConsentResult(consentResult);
            }
          }
        } catch (Throwable e) {
          // Any throwable in the callback ends with the listener receiving an empty ConsentResult,
          // for which all three checks return false. This includes one thrown by the listener
          // itself on the pass-through path.
          DevLogger.e("Failed to present consent dialog", e);

          if (consentListener != null) {
            consentListener.onConsentResult(new ConsentResult());
          }

        }
      }
    }, options.getConsentTypes());
  }

  /**
   * Marks the request finished before dismissing, so calling it before the dialog exists still
   * stops a later show.
   */
  public void dismiss() {
    finished = true;
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

}
