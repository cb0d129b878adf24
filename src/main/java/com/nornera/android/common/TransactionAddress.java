package com.nornera.android.common;

import android.location.Address;
import android.support.annotation.NonNull;

import com.nornera.android.common.usersession.AddressHelper;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * An address of a transaction, with its type: for example "billing", "shipping" or "home".
 */
@ApiAccess
public class TransactionAddress
{
    private final String type;

    private final Address address;

    public TransactionAddress(@NonNull String type, @NonNull Address address)
    {
        this.type = type;
        this.address = address;
    }

    public String getType()
    {
        return type;
    }

    public Address getAddress()
    {
        return address;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        TransactionAddress that = (TransactionAddress) o;
        return (type != null ? type.equals(that.type) : that.type == null)
                && (address != null ? AddressHelper.equalsAddress(address, that.address) : that.address == null);
    }

    @Override
    public int hashCode()
    {
        int result = type != null ? type.hashCode() : 0;
        return 31 * result + (address != null ? AddressHelper.hashAddress(address) : 0);
    }
}
