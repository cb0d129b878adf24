/*
 * Immutable settings for the consent dialog, filled in through the nested Builder and checked once
 * in build(). ConsentRequest reads every getter: the texts label the dialog, the consent types are
 * what each button allows or denies, and the context both creates the dialog and decides whether
 * it may be shown.
 */
package com.nornera.android.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@ApiAccess
public class ConsentDialogOptions {

  private final Context context;
  private final String title;
  private final String message;
  private final String acceptText;
  private final String denyText;
  /**
   * Holds the builder's set itself, not a copy, so with the Set overload any later change to the
   * caller's set shows up here.
   */
  private final Set<String> consentTypes;

  private ConsentDialogOptions(Builder builder) {
    this.context = builder.context;
    this.title = builder.title;
    this.message = builder.message;
    this.acceptText = builder.acceptText;
    this.denyText = builder.denyText;
    this.consentTypes = builder.consentTypes;
  }

  public Context getContext() {
    return context;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public String getAcceptText() {
    return acceptText;
  }

  public String getDenyText() {
    return denyText;
  }

  public Set<String> getConsentTypes() {
    return consentTypes;
  }

  /**
   * Builder for {@link ConsentDialogOptions}
   * */
  @ApiAccess
  public static class Builder {

    private Context context;
    private String title;
    private String message;
    private String acceptText;
    private String denyText;
    private Set<String> consentTypes;

    /**
     * build() never checks the context, so a null one is passed on to the dialog code.
     */
    public Builder(Context context) {
      this.context = context;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder message(@NonNull String message) {
      this.message = message;
      return this;
    }

    public Builder acceptText(@NonNull String acceptText) {
      this.acceptText = acceptText;
      return this;
    }

    public Builder denyText(@NonNull String denyText) {
      this.denyText = denyText;
      return this;
    }

    /**
     * Collects the arguments into a new HashSet, so duplicates collapse: ("location", "location")
     * yields one entry, and calling with no arguments yields an empty set that build() rejects.
     * Either overload replaces any set given earlier.
     */
    public Builder consentTypes(@NonNull String... consentTypes) {
      this.consentTypes = new HashSet<>(Arrays.asList(consentTypes));
      return this;
    }

    public Builder consentTypes(@NonNull Set<String> consentTypes) {
      this.consentTypes = consentTypes;
      return this;
    }

    /**
     * Checks title, message, accept text, deny text and consent types in that order. It throws
     * IllegalArgumentException for the first one Validator.isNullOrEmpty flags, and only creates
     * the options object when all of them pass.
     */
    public ConsentDialogOptions build() {
      if (Validator.isNullOrEmpty(title)) {
        throw new IllegalArgumentException("The field 'Title' can't be empty or null");
      }
      if (Validator.isNullOrEmpty(message)) {
        throw new IllegalArgumentException("The field 'Message' can't be empty or null");
      }
      if (Validator.isNullOrEmpty(acceptText)) {
        throw new IllegalArgumentException("The field 'Accept Text' can't be empty or null");
      }
      if (Validator.isNullOrEmpty(denyText)) {
        throw new IllegalArgumentException("The field 'Deny Text' can't be empty or null");
      }
      if (Validator.isNullOrEmpty(consentTypes)) {
        throw new IllegalArgumentException("The field 'Consent Types' can't be empty or null");
      }

      return new ConsentDialogOptions(this);
    }

  }

}
