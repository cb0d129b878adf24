/*
 * Contract for a store that dumps rows as id/value pairs, optionally capped, then deletes sent ids
 * and cleans up.
 */
package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.database.IdAndValueList;

import java.util.List;

public interface Dumpable {

  IdAndValueList<String> dump(Context context);

  IdAndValueList<String> dump(Context context, int limit);

  void cleanup();

  void deleteIn(List<Long> ids);

}
