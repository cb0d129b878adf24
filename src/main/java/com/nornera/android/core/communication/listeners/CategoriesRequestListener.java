package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.models.Category;

import java.util.List;

/**
 * Callback for a request of categories: success delivers the list, failure the exception.
 */
public interface CategoriesRequestListener
{
    void onRequestFinished(List<Category> result);

    void onRequestFailed(NorneRaAPIException exception);
}
