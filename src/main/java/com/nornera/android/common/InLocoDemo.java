/*
 * Public entry points that record account events. The sign-up, login and transaction calls each
 * run SDK init and, from its success callback, submit a background task that passes their
 * arguments unchanged to the account tracker from CoreServices. Overloads fill missing IDs with
 * null and lead into one full form per event, while the varargs transaction form first turns its
 * array into a set. Init failure only logs a warning, so nothing is queued in that case.
 */
package com.nornera.android.common;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.core.InitCallback;
import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.common.core.SdkModules;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Account tracking calls. Each one schedules its work as a background task for the base module
 * once init succeeds and returns at once. Anything thrown while scheduling is caught and logged,
 * never passed to the caller.
 */
@ApiAccess
public class InLocoDemo {

  /**
   * signUpId and address may be null and are passed on as given.
   */
  public static void trackSignUp(final Context context, @Nullable final String signUpId, @Nullable final Address address) {
    // The try covers only the init call and the scheduling, which happen before the task runs. An
    // error thrown later inside the background task cannot reach this catch and is left to the
    // base-module error handler set on the task.
    try {
      InLocoInitializer.init(context, new InitCallback() {
        @Override public void onSuccess() {
          TaskBuilder.create()
              .withExecutor(TaskExecutors.background())
              .withTask(new Job() {
                @Override public void run() {
                  // The parameters are final so the anonymous Job can capture them, and the
                  // tracker reads them only when the task actually runs.
                  CoreServices.getAccountTracker().onAddressResolved(signUpId, address);
                }
              })
              .withErrorHandler(SdkModules.BASE_MODULE)
              .submit();
        }

        @Override public void onFailure() {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    } catch (Throwable t) {
      DevLogger.w("Could not track sign up");
    }
  }

  /**
   * Delegates with a null loginId, so both overloads follow the same path.
   */
  public static void trackLogin(final Context context, @NonNull final String accountId) {
    trackLogin(context, accountId, null);
  }

  /**
   * loginId may be null; the two-argument overload passes null.
   */
  public static void trackLogin(final Context context, @NonNull final String accountId, @Nullable final String loginId) {
    try {
      InLocoInitializer.init(context, new InitCallback() {
        @Override public void onSuccess() {
          TaskBuilder.create()
              .withExecutor(TaskExecutors.background())
              .withTask(new Job() {
                @Override public void run() {
                  CoreServices.getAccountTracker().onAddressError(accountId, loginId);
                }
              })
              .withErrorHandler(SdkModules.BASE_MODULE)
              .submit();
        }

        @Override public void onFailure() {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    } catch (Throwable t) {
      DevLogger.w("Could not track login");
    }
  }

  public static void trackTransaction(final Context context, @NonNull final String accountId, @Nullable final String transactionId,
                                      @Nullable final TransactionAddress ...addresses) {
    // Null or empty varargs become a null set, not an empty one. Duplicate addresses merge
    // according to TransactionAddress equality.
    trackTransaction(context, accountId, transactionId, addresses != null && addresses.length > 0 ? new HashSet<>(Arrays.asList(addresses)) : null);
  }

  /**
   * Forwards with no transaction ID.
   */
  public static void trackTransaction(final Context context, @NonNull final String accountId,
                                      @Nullable final TransactionAddress ...addresses) {
    // Passing a TransactionAddress array picks the four-argument varargs overload. That overload
    // converts the array into a set, or null when it is empty, before reaching the full form.
    trackTransaction(context, accountId, null, addresses);
  }

  /**
   * Forwards with no transaction ID.
   */
  public static void trackTransaction(final Context context, @NonNull final String accountId, @Nullable final Set<TransactionAddress> addresses) {
    // The Set argument selects the four-argument Set overload directly, so no array conversion
    // happens.
    trackTransaction(context, accountId, null, addresses);
  }

  public static void trackTransaction(final Context context, @NonNull final String accountId, @Nullable final String transactionId,
                                      @Nullable final Set<TransactionAddress> addresses) {
    try {
      InLocoInitializer.init(context, new InitCallback() {
        @Override public void onSuccess() {
          TaskBuilder.create()
              .withExecutor(TaskExecutors.background())
              .withTask(new Job() {
                // Unlike the other jobs, this run declares throws Throwable. Whatever it throws
                // stays within the task and its error handler, not the catch around init.
                @Override public void run() throws Throwable {
                  CoreServices.getAccountTracker().onTransactionAddresses(accountId, transactionId, addresses);
                }
              })
              .withErrorHandler(SdkModules.BASE_MODULE)
              .submit();
        }

        // Nothing is queued or retried here: after a failed init the transaction is dropped with
        // only this generic warning.
        @Override public void onFailure() {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    } catch (Throwable t) {
      DevLogger.w("Could not track transaction");
    }
  }

}
