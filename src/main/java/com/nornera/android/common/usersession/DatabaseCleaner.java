package com.nornera.android.common.usersession;

import android.content.Context;

import java.util.List;

import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.core.log.LogHelper;

/**
 * Class which takes care of removing the databases of all
 * registered SDK modules from the device
 */
public class DatabaseCleaner {

  private static final String TAG = LogHelper.getTag(DatabaseCleaner.class);

  private Context context;

  private SdkRegistry databaseRegistry;

  public DatabaseCleaner(Context context){
    this.context = context;
    // The set of modules comes from the shared SdkRegistry instance captured here.
    this.databaseRegistry = SdkRegistry.getInstance();
  }

  /**
   * A task that removes the databases of every registered SDK and the other databases named.
   */
  public static Runnable deleteDatabasesTask(final Context context, final List<String> databaseNames) {
    return new Runnable() {
      @Override public void run() {
        new DatabaseCleaner(context).clearDatabases();
        for (String dbName : databaseNames) {
          if (context.getDatabasePath(dbName).exists()) {
            context.deleteDatabase(dbName);
          }
        }
      }
    };
  }

  /**
   * Removes all databases from all registered modules of SDK
   */
  public void clearDatabases(){
    for(SdkRegistry.SdkType sdkType : databaseRegistry.getTypes()){
      clearModuleDatabases(sdkType);
    }
  }

  private void clearModuleDatabases(SdkRegistry.SdkType sdkType){
    SdkDescriptor sdkDescriptor = databaseRegistry.getDescriptor(sdkType);
    // A type with no descriptor has no databases to remove.
    if(sdkDescriptor == null) return;

    for(String dbName : sdkDescriptor.getDatabaseNames()) {
      try {
        // The existence check keeps deleteDatabase from being called for databases never created
        // on this device.
        if (context.getDatabasePath(dbName).exists()) {
          context.deleteDatabase(dbName);
        }
      } catch(Throwable ignored){
        // Failures are ignored so the remaining databases are still deleted
      }
    }
  }

}
