/*
 * Builds a domain model of exactly seven consecutive days ending on the latest entry's day, or on
 * today when there are no entries. Entries are mapped and sorted by timestamp. fillMissingDays
 * then steps back one day at a time. It reuses the entry on each calendar day or inserts a
 * NO_DISTANCE_VALUE placeholder, so entries older than the window are dropped.
 */
package com.calvevel.mytrips.data

import java.util.Calendar

class MyTripsNetworkModelMapper : Mapper<MyTripsNetworkModel, MyTripsModel> {

    companion object{
        const val NUMBER_DAYS_IN_WEEK = 7
    }

    override fun map(from: MyTripsNetworkModel): MyTripsModel {
        val timelineList = mutableListOf<TimelineModel>()
        from.timeline.forEach { networkModel ->
            TimelineNetworkModelMapper().map(networkModel).let { timelineList.add(it) }
        }
        val timelineListSorted = timelineList.sortedBy { timelineModel -> timelineModel.date.time }
        return MyTripsModel(fillMissingDays(timelineListSorted))
    }

    private fun fillMissingDays(from : List<TimelineModel>) : List<TimelineModel>{
        val today = Calendar.getInstance(TimelineModel.CALVEVEL_LOCALE)
        var justNow = Calendar.getInstance(TimelineModel.CALVEVEL_LOCALE)
        val modelsBuilt = mutableListOf<TimelineModel>()
        if ( from.isEmpty()){
            justNow.time = today.time
        } else {
            justNow.time = from.last().date
        }
        while (modelsBuilt.size < NUMBER_DAYS_IN_WEEK){
            val timelineModel = from.firstOrNull {
                // When several entries fall on the same day, the earliest timestamp wins because
                // the list is sorted.
                isSameDay(justNow, it.timelineCalendar)
            }?: TimelineModel(justNow.time, TimelineModel.NO_DISTANCE_VALUE)
            // Inserting at index 0 while stepping backwards keeps ascending order, e.g. a last
            // entry on a Friday yields the previous Saturday through that Friday.
            modelsBuilt.add(0,timelineModel)
            justNow.add(Calendar.DAY_OF_YEAR, -1)
        }
        return modelsBuilt
    }

    private fun isSameDay(calOne: Calendar, calTwo: Calendar): Boolean {
            return calOne.get(Calendar.DAY_OF_YEAR) == calTwo.get(Calendar.DAY_OF_YEAR) &&
                    calOne.get(Calendar.YEAR) == calTwo.get(Calendar.YEAR)
    }

}
