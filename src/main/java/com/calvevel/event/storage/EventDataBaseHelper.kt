/*
 * Defines the single events table, keyed by date, and builds the SQL strings, ContentValues and
 * EventLog mapping that EventDataBase uses. onCreate runs the create statement when the database
 * file is first opened, and onUpgrade has nothing to migrate at version 1.
 */
package com.calvevel.event.storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Locale

class EventDataBaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE_SQL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        // Do nothing for version 1.

    }

    companion object {

        private const val DATABASE_NAME = "Calvevel.DataXY.Events"

        private const val DATABASE_VERSION = 1
        private const val SCHEMA_VERSION = 1

        const val TABLE_NAME = "events"

        private const val COLUMN_DATE = "date"

        private const val COLUMN_STACK_NAME = "stack_name"

        private const val COLUMN_MESSAGE = "message"

        /**
         * Bound with one argument, the stack name to match.
         */
        const val SELECTION_STACK_NAME = "$COLUMN_STACK_NAME=?"

        /**
         * An integer primary key makes each date unique within the table.
         */
        private const val DATE_COLUMN_DEFINITION = "$COLUMN_DATE integer primary key"
        private const val STACK_NAME_COLUMN_DEFINITION = "$COLUMN_STACK_NAME text"
        private const val MESSAGE_COLUMN_DEFINITION = "$COLUMN_MESSAGE text"

        const val OLDEST_ORDER_BY = "$COLUMN_DATE ASC"

        internal val ALL_COLUMNS = arrayOf(COLUMN_DATE, COLUMN_STACK_NAME, COLUMN_MESSAGE)

        private const val CREATE_TABLE_SQL = "create table $TABLE_NAME($DATE_COLUMN_DEFINITION, $STACK_NAME_COLUMN_DEFINITION, $MESSAGE_COLUMN_DEFINITION);"

        /**
         * The subquery picks the N smallest dates and the outer delete removes exactly those rows;
         * N is filled in by getDeleteSomeEventsInstruction.
         */
        private const val DELETE_OLDEST_SQL = "delete from $TABLE_NAME where $COLUMN_DATE in (select $COLUMN_DATE from $TABLE_NAME order by $COLUMN_DATE ASC LIMIT %1\$d);"

        const val GET_COUNT = "select count (*) from $TABLE_NAME"

        internal fun prepareContentValues(date: Long, stackName: String, message: String): ContentValues {

            val values = ContentValues()
            values.put(COLUMN_DATE, date)
            values.put(COLUMN_STACK_NAME, stackName)
            values.put(COLUMN_MESSAGE, message)

            return values
        }

        internal fun cursorToEvent(cursor: Cursor): EventLog {

            // Columns are looked up by name, so the cursor may list them in any order, but all
            // three must be in its projection.
            val date = cursor.getLong(cursor.getColumnIndex(COLUMN_DATE))
            val stackName = cursor.getString(cursor.getColumnIndex(COLUMN_STACK_NAME))
            val message = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE))

            return EventLog(date, stackName, message)
        }

        internal fun getDeleteSomeEventsInstruction(numberOfEventsToDelete: Int): String {
            // Locale.US keeps the number in ASCII digits whatever the device locale; for 3 the
            // statement ends in LIMIT 3.
            return String.format(Locale.US, DELETE_OLDEST_SQL, numberOfEventsToDelete)
        }
    }
}
