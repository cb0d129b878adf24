package com.nornera.android.common;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.core.InitCallback;
import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.common.listener.InLocoListener;
import com.nornera.android.common.listener.Result;
import com.nornera.android.common.usersession.CoreServices;
import com.nornera.android.common.usersession.PersistableAddress;
import com.nornera.android.common.usersession.SdkOptionsStore;
import com.nornera.android.common.usersession.UserConsent;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every call first runs InLocoInitializer.init and does its work in the callback. If init fails,
 * the work is skipped and usually only a warning is logged.
 */
@ApiAccess
public class InLoco {

  private InLoco() {
  }

  /**
   * Initializes the SDK.
   */
  public static void init(@NonNull Context context) {
    InLocoInitializer.init(context);
  }

  /**
   * Initializes the SDK with the given options.
   */
  public static void init(@NonNull Context context, @NonNull InLocoOptions inLocoOptions) {
    InLocoInitializer.init(context, inLocoOptions);
  }

  /**
   * Sets the user's ID, which can be a username or any other identifier.
   *
   * @param context Current context.
   * @param userId ID for the current user to be set on the SDK.
   *               Cannot be null or empty.
   */
  public static void setUserId(Context context, final String userId) {
    // A null or empty ID is ignored with a warning, not treated as a clear; clearUserId does that.
    if (userId != null && !userId.isEmpty()) {
      InLocoInitializer.init(context, new InitCallback() {
        @Override
        public void onSuccess() {
          CoreServices.getUserSession().setUserId(userId);
        }

        @Override
        public void onFailure() {
          DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        }
      });
    } else {
      DevLogger.w("Invalid UserId received: user won't be set. To clear the UserId, please call clearUserId().");
    }
  }

  /**
   * Clears the user's ID previously set through {@link #setUserId(Context, String)}.
   *
   * @param context Current context.
   */
  public static void clearUserId(Context context) {
    InLocoInitializer.init(context, new InitCallback() {
      @Override
      public void onSuccess() {
        CoreServices.getUserSession().clearUserId();
      }

      @Override
      public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Sets the user's {@link Address} to be used by the SDK.
   *
   * @param context Current context.
   * @param address User's address
   *
   * @see Address
   */
  public static void setAddress(Context context, final Address address) {
    // A null address is ignored with a warning; clearAddress removes a stored one.
    if (address == null) {
      DevLogger.w("Null Address received: user address won't be set. If you wanted to clear user address, please call clearUserAddress().");
      return;
    }
    InLocoInitializer.init(context, new InitCallback() {
      @Override
      public void onSuccess() {
        CoreServices.getUserSession().setUserAddress(new PersistableAddress(address).toUserAddress());
      }

      @Override
      public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Clears the user's address previously set through {@link #setAddress(Context, Address)}.
   *
   * @param context Current context.
   *
   * @see Address
   */
  public static void clearAddress(Context context) {
    InLocoInitializer.init(context, new InitCallback() {
      @Override
      public void onSuccess() {
        CoreServices.getUserSession().clearUserAddress();
      }

      @Override
      public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Request the user for explicit consent for each given consent type.
   * Consent request dialog will only be displayed if the SDK is waiting for consent approval/denial.
   */
  public static ConsentRequest requestPrivacyConsent(final @NonNull ConsentDialogOptions options) {
    return requestPrivacyConsent(options, null);
  }


  /**
   * Request the user for explicit consent for each given consent type.
   * Consent request dialog will only be displayed if the SDK is waiting for consent approval/denial.
   */
  public static ConsentRequest requestPrivacyConsent(final @NonNull ConsentDialogOptions options,
                                                     final @Nullable ConsentListener consentListener) {
    // Returned at once, so the caller can dismiss before init and the consent check complete.
    final ConsentRequest consentRequest = new ConsentRequest();

    InLocoInitializer.init(options.getContext(), new InitCallback() {
      @Override public void onSuccess() {
        consentRequest.show(options, consentListener);
      }

      @Override public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
        if (consentListener != null) {
          // The listener still gets an empty result on the main thread, the same thread the
          // success path reports on.
          runOnMainThread(new Runnable() {
            @Override public void run() {
              consentListener.onConsentResult(new ConsentResult());
            }
          });
        }

      }
    });

    return consentRequest;
  }

  /**
   * Sets consent for {@link ConsentTypes#ALL} or {@link ConsentTypes#NONE},
   * depending on the supplied boolean.
   */
  public static void givePrivacyConsent(@NonNull Context context, boolean consent) {
    // True maps to ALL and false to NONE; neither includes COVID_19_AID.
    givePrivacyConsent(context, consent ? ConsentTypes.ALL : ConsentTypes.NONE);
  }

  /**
   * Same as {@link #setAllowedConsentTypes(Context, Set)}.
   */
  public static void givePrivacyConsent(final @NonNull Context context, @NonNull Set<String> consentTypes) {
    setAllowedConsentTypes(context, consentTypes);
  }

  /**
   * Explicitly sets the user consent for given consent types, overriding previously set consent.
   */
  public static void setAllowedConsentTypes(final @NonNull Context context, final @NonNull Set<String> consentTypes) {
    // Only the application context is captured by the callback, so the caller's Activity is not
    // held.
    final Context appContext = context.getApplicationContext();

    InLocoInitializer.init(context, new InitCallback() {
      @Override public void onSuccess() {
        SdkOptionsStore sdkOptionsStore = SdkOptionsStore.getInstance(appContext);
        // The consent is stored first, then pushed to the consent manager. It is built from the
        // given set and the stored privacy-consent-required option.
        final UserConsent consent = UserConsent.fromExplicitConsents(consentTypes, sdkOptionsStore.isPrivacyConsentRequired());
        sdkOptionsStore.setConsent(consent);
        CoreServices.getConsentManager().updateStatus(consent);
      }

      @Override public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Explicitly allow user consent for given consent types
   */
  public static void allowConsentTypes(final @NonNull Context context, final @NonNull String ...consentTypes) {
    // Duplicate names collapse into one entry.
    allowConsentTypes(context, new HashSet<>(Arrays.asList(consentTypes)));
  }

  /**
   * Explicitly allow user consent for given consent types
   */
  public static void allowConsentTypes(final @NonNull Context context, final @NonNull Set<String> consentTypes) {
    context.getApplicationContext();
    InLocoInitializer.init(context, new InitCallback() {
      @Override public void onSuccess() {
        CoreServices.getConsentManager().grantConsents(consentTypes);
      }

      @Override public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Explicitly deny user consent for given consent type
   */
  public static void denyConsentTypes(final @NonNull Context context, final @NonNull String ...consentTypes) {
    // Duplicate names collapse into one entry.
    denyConsentTypes(context, new HashSet<>(Arrays.asList(consentTypes)));
  }

  /**
   * Explicitly deny user consent for given consent types
   */
  public static void denyConsentTypes(final @NonNull Context context, final @NonNull Set<String> consentType) {
    context.getApplicationContext();
    InLocoInitializer.init(context, new InitCallback() {
      @Override public void onSuccess() {
        CoreServices.getConsentManager().denyConsents(consentType);
      }

      @Override public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Reports the consent states of the given types to the listener on the main thread.
   */
  public static void checkConsent(@NonNull final Context context,
                                  @NonNull final ConsentListener consentListener,
                                  @NonNull String ...types) {

    checkConsent(context, consentListener, new HashSet<>(Arrays.asList(types)));
  }

  /**
   * Reports the consent states of the given types to the listener on the main thread.
   */
  public static void checkConsent(@NonNull final Context context,
                                  @NonNull final ConsentListener listener,
                                  @NonNull final Set<String> types) {
    context.getApplicationContext();


    InLocoInitializer.init(context, new InitCallback() {
      @Override public void onSuccess() {
        // States are read in the init callback and delivered on the main thread. If init fails,
        // the listener is never called.
        final Map<String, ConsentState> states = CoreServices.getConsentManager().getConsentStates(types);

        runOnMainThread(new Runnable() {
          @Override public void run() {
            listener.onConsentResult(new ConsentResult(states));
          }
        });
      }

      @Override public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
      }
    });
  }

  /**
   * Reports whether the SDK is still waiting for consent on all consent types,
   * including the COVID ones.
   */
  @Deprecated public static void checkPrivacyConsentMissing(@NonNull Context context,
                                                            @NonNull final InLocoListener<Boolean> listener) {
    context.getApplicationContext();

    // A copy, so adding the COVID types leaves ALL unchanged.
    Set<String> consentTypes = new HashSet<>(ConsentTypes.ALL);
    consentTypes.addAll(UserConsent.covidTypes);

    checkConsent(context, new ConsentListener() {
      @Override public void onConsentResult(ConsentResult consentResult) {
        // Success is always true. The value is true only while every type, COVID ones included, is
        // still undecided. The extra post delivers one loop pass after checkConsent's own post.
        final Result<Boolean> outcome = new Result<>(true, consentResult.isWaitingConsent());

        runOnMainThread(new Runnable() {
          @Override public void run() {
            listener.onResult(outcome);
          }
        });
      }
    }, consentTypes);

  }

  /**
   * Get the Installation ID for the current installation
   */
  public static void getInstallationId(@NonNull Context context, @NonNull final InLocoListener<String> inLocoListener) {
    context.getApplicationContext();

    InLocoInitializer.init(context, new InitCallback() {
      @Override public void onSuccess() {
        final String installationId = CoreServices.getInstallationManager().getInstallationId();

        runOnMainThread(new Runnable() {
          @Override public void run() {
            // The success flag is false when no ID is available.
            inLocoListener.onResult(new Result<String>(installationId != null, installationId));
          }
        });
      }

      @Override public void onFailure() {
        DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");

        runOnMainThread(new Runnable() {
          @Override public void run() {
            // Init failure still reports to the listener, with a null ID.
            inLocoListener.onResult(new Result<String>(false, null));
          }
        });
      }
    });
  }

  /**
   * Always posts, even from the main thread, so the runnable runs on a later loop pass, never
   * inline.
   */
  private static void runOnMainThread(Runnable r) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(r);
  }


}
