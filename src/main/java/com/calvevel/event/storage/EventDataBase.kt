/*
 * Holds one SQLite handle to the event table and keeps the table capped at MAX_EVENT_COUNT rows.
 * open must be called first: until it runs, writes do nothing and reads return empty or zero.
 * Being Closeable, it is meant to be opened, used and closed within one use block.
 */
package com.calvevel.event.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable

class EventDataBase(context: Context) : Closeable {

    private val helper: EventDataBaseHelper = EventDataBaseHelper(context)
    private var database: SQLiteDatabase? = null

    internal fun open(): EventDataBase {
        database = helper.writableDatabase

        return this
    }

    /**
     * Closes the helper only while the handle is open, then drops the handle, so a second close
     * does nothing.
     */
    override fun close() {
        database?.run {
            if (this.isOpen) {
                helper.close()
                database = null
            } else {
                return
            }
        } ?: return
    }

    internal fun addEvent(date: Long, stackName: String, message: String) {
        val values = EventDataBaseHelper.prepareContentValues(date, stackName, message)

        // The date is the primary key, so an event stamped with the same millisecond as an
        // existing row is dropped.
        database?.insertWithOnConflict(EventDataBaseHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE)

        val count = countEvents()

        // Keep at most MAX_EVENT_COUNT events by removing the oldest ones
        if (count > MAX_EVENT_COUNT) {
            // For example, 1025 rows after the insert deletes the one row with the smallest date.
            deleteOldestEvents(count - MAX_EVENT_COUNT)
        }
    }

    internal fun clear() {
        database?.delete(EventDataBaseHelper.TABLE_NAME, null, null)
    }

    internal fun getEvents(stackName: String): List<EventLog> {

        // Rows come back ordered by date ascending.
        val cursor = database?.query(EventDataBaseHelper.TABLE_NAME,
                EventDataBaseHelper.ALL_COLUMNS,
                EventDataBaseHelper.SELECTION_STACK_NAME,
                arrayOf(stackName),
                null,
                null,
                EventDataBaseHelper.OLDEST_ORDER_BY) ?: return emptyList()

        val queryResult = ArrayList<EventLog>()

        cursor.use {
            while (it.moveToNext()) {
                val event = EventDataBaseHelper.cursorToEvent(it)
                queryResult.add(event)
            }
        }

        return queryResult
    }

    private fun countEvents(): Int {
        val cursor = database?.rawQuery(EventDataBaseHelper.GET_COUNT, null) ?: return 0

        cursor.use {
            // A count query yields one row; the else branch only covers a cursor with none.
            return if (it.count > 0) {
                it.moveToFirst()
                it.getInt(0)
            } else {
                0
            }
        }
    }

    private fun deleteOldestEvents(count: Int) {

        database?.execSQL(EventDataBaseHelper.getDeleteSomeEventsInstruction(count)) ?: return
    }

    companion object {

        const val MAX_EVENT_COUNT = 1024
    }
}
