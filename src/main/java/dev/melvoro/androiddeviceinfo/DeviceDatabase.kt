/*
 * Keeps a SQLite copy of the bundled device list and answers exact lookups by codename and model.
 * onCreate builds the table from the CSV, and onUpgrade drops it and calls onCreate again, so
 * raising the version passed to SQLiteOpenHelper reloads every row. queryToDevice reads through
 * readableDatabase, which opens the file, or creates it, on first use.
 */
package dev.melvoro.androiddeviceinfo

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The device database that getCurrentDeviceInfo asks first. Its rows come from assets/devices.csv
 * (manufacturer, market name, codename, model) and are loaded when the database is created.
 */
class DeviceDatabase(private val context: Context) :
  SQLiteOpenHelper(context, "devices.db", null, 1) {

  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL("CREATE TABLE devices (manufacturer TEXT, market_name TEXT, codename TEXT, model TEXT)")
    // drop(1) skips the header line, and blank lines are ignored. Each remaining line is split on
    // commas, and its values are bound in order to the four columns.
    context.assets.open("devices.csv").bufferedReader().useLines { lines ->
      lines.drop(1).filter { it.isNotBlank() }.forEach { line ->
        db.execSQL("INSERT INTO devices VALUES (?, ?, ?, ?)", line.split(",").toTypedArray())
      }
    }
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    db.execSQL("DROP TABLE IF EXISTS devices")
    onCreate(db)
  }

  /** The row whose codename and model both match, or null. */
  fun queryToDevice(codename: String, model: String): AndroidDeviceInfo.DeviceInfo? =
    readableDatabase.rawQuery(
      "SELECT manufacturer, market_name, codename, model FROM devices WHERE codename = ? AND model = ?",
      arrayOf(codename, model),
    ).use { c ->
      if (c.moveToFirst()) {
        AndroidDeviceInfo.DeviceInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3))
      } else {
        null
      }
    }
}
