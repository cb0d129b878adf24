package com.nornera.android.common.usersession;

import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.TransactionAddress;

import java.util.Set;

/**
 * Listener for the address lookup execution.
 */
public interface AddressLookupListener
{
	/**
	 * Called when looking up is completed.
	 */
	void onComplete();

	/**
	 * Called when an address was resolved during the lookup.
	 *
	 * @param transactionId The transaction's id
	 * @param address       The address identified
	 */
	void onAddressResolved(@Nullable String transactionId, @Nullable Address address);

	/**
	 * Called when an error happened during the lookup.
	 *
	 * @param transactionId The transaction's id
	 * @param error         A string containing the error description
	 */
	void onAddressError(@NonNull String transactionId, @Nullable String error);

	/**
	 * Called when a transaction was located during the lookup.
	 *
	 * @param transactionId The transaction's id
	 * @param recognizedId  An optional recognized id for the transaction
	 * @param addresseses   The addresses identified for the given transaction id
	 */
	void onTransactionAddresses(@NonNull String transactionId, @Nullable String recognizedId, @Nullable Set<TransactionAddress> addresseses);
}
