// Stand-in for React Native's ReactDatabaseSupplier: the SQLite database behind AsyncStorage, with
// its catalystLocalStorage table. One helper per process, made from the first context it is given.
package com.facebook.react.modules.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReactDatabaseSupplier extends SQLiteOpenHelper {
  private static ReactDatabaseSupplier instance;

  private ReactDatabaseSupplier(Context context) {
    super(context, "AsyncStorage", null, 1);
  }

  public static synchronized ReactDatabaseSupplier getInstance(Context context) {
    if (instance == null) {
      instance = new ReactDatabaseSupplier(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
