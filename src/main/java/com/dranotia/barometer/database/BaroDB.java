/*
 * Room database for Pressure data, reached through getInstance. On its first call, getInstance
 * builds the DB_NAME database from the application context, and later calls return that same
 * instance.
 */
package com.dranotia.barometer.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.PressureDao;

public abstract class BaroDB extends RoomDatabase {
    public static String DB_NAME = "Barometer.db";
    private static BaroDB instance;
    private static Context appContext;

    public abstract PressureDao pressureDao();

    public static BaroDB getInstance(Context context) {
        if(instance == null) {
            appContext = context;
            instance = Room.databaseBuilder(context.getApplicationContext(), BaroDB.class, DB_NAME)
                    .build();
        }
        return instance;
    }
}
