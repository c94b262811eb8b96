/*
 * Loads a reading plan from the bible_plan.js asset into a year, month and passages map at
 * construction, then maps calendar dates onto it. getFlatPlan puts entries in year and month order
 * and caches them. getPassagesOnlyPlan removes the "DOMINGO LIBRE" entries from that list, and all
 * the date arithmetic works on what remains. Date lookups count days from a start date the caller
 * supplies, optionally treating each Sunday as a free day that uses no passage.
 */
package com.raldavio.data

import android.content.Context
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.json.JSONObject

class BiblePlanRepository(context: Context) {
    /**
     * This must be declared above the init block, because Kotlin runs initializers in declaration
     * order and calculateTotalDays reads this map.
     */
    val plan: Map<String, Map<String, List<String>>> = loadBiblePlan(context)
    private var totalDaysCount: Int = 0
    
    init {
        calculateTotalDays()
    }

    fun getTotalDaysCount(): Int = totalDaysCount

    private fun loadBiblePlan(context: Context): Map<String, Map<String, List<String>>> {
        val result = mutableMapOf<String, Map<String, List<String>>>()
        try {
            val jsonString = context.assets.open("bible_plan.js").bufferedReader().use { it.readText() }
            // The asset is a JavaScript assignment, so the variable prefix (with or without
            // spaces) and the trailing semicolon are stripped to leave bare JSON.
            val cleanJson = jsonString.trim()
                .replace("window.BIBLE_PLAN = ", "")
                .replace("window.BIBLE_PLAN=", "")
                .removeSuffix(";")
                .trim()
            
            val jsonObject = JSONObject(cleanJson)
            val yearIterator = jsonObject.keys()
            while (yearIterator.hasNext()) {
                val year = yearIterator.next()
                val monthsObj = jsonObject.getJSONObject(year)
                val monthMap = mutableMapOf<String, List<String>>()
                val monthIterator = monthsObj.keys()
                while (monthIterator.hasNext()) {
                    val month = monthIterator.next()
                    val arr = monthsObj.getJSONArray(month)
                    val list = mutableListOf<String>()
                    for (i in 0 until arr.length()) {
                        list.add(arr.getString(i))
                    }
                    monthMap[month] = list
                }
                result[year] = monthMap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * The count includes the "DOMINGO LIBRE" entries, unlike getPlanTotalDays.
     */
    private fun calculateTotalDays() {
        var total = 0
        for (year in plan.values) {
            for (month in year.values) {
                total += month.size
            }
        }
        totalDaysCount = total
    }

    private var flatPlan: List<String>? = null

    private var passagesOnlyPlan: List<String>? = null
    fun getFlatPlan(): List<String> {
        if (flatPlan == null) {
            val list = mutableListOf<String>()
            val sortedYears = plan.keys.sorted()
            for (year in sortedYears) {
                val yearData = plan[year] ?: continue
                // Months are compared as numbers, so "10" follows "9" instead of "1".
                val sortedMonths = yearData.keys.map { it.toInt() }.sorted()
                for (month in sortedMonths) {
                    yearData[month.toString()]?.let { list.addAll(it) }
                }
            }
            flatPlan = list
        }
        return flatPlan!!
    }

    fun getPassagesOnlyPlan(): List<String> {
        if (passagesOnlyPlan == null) {
            // Indices into this list count passages only, and the date methods below rely on that.
            passagesOnlyPlan = getFlatPlan().filter { it != "DOMINGO LIBRE" }
        }
        return passagesOnlyPlan!!
    }

    /**
     * Walks day by day from the start weekday and uses one passage per non-Sunday. For example, 3
     * passages starting on a Saturday with Sundays free use Sat, Mon and Tue, which gives 4 days.
     */
    fun getPlanTotalDays(startDate: LocalDate, useSundaysFree: Boolean): Int {
        val passagesCount = getPassagesOnlyPlan().size
        if (!useSundaysFree) return passagesCount
        
        var daysToAdvance = passagesCount
        var currentDayOfWeek = startDate.dayOfWeek.value // 1 = Mon, 7 = Sun
        var totalDays = 0
        
        while (daysToAdvance > 0) {
            if (currentDayOfWeek != DayOfWeek.SUNDAY.value) {
                daysToAdvance--
            }
            totalDays++
            currentDayOfWeek = if (currentDayOfWeek == DayOfWeek.SUNDAY.value) DayOfWeek.MONDAY.value else currentDayOfWeek + 1
        }
        return totalDays
    }

    /**
     * With Sundays free, the index is the days elapsed minus the Sundays in [start, target). For
     * example, one Monday to the next gives 7 − 1 = 6. Returns null before the start or past the
     * end of the plan.
     */
    fun getReadingForDate(targetDate: LocalDate, startDate: LocalDate, useSundaysFree: Boolean): String? {
        if (targetDate.isBefore(startDate)) return null
        
        val passages = getPassagesOnlyPlan()
        
        if (useSundaysFree) {
            if (targetDate.dayOfWeek == DayOfWeek.SUNDAY) return "DOMINGO LIBRE"
            
            val totalDays = ChronoUnit.DAYS.between(startDate, targetDate).toInt()
            val sundaysPassed = countSundaysBetween(startDate, targetDate)
            val passageDayIndex = totalDays - sundaysPassed
            
            return if (passageDayIndex in passages.indices) passages[passageDayIndex] else null
        } else {
            val daysDiff = ChronoUnit.DAYS.between(startDate, targetDate).toInt()
            return if (daysDiff in passages.indices) passages[daysDiff] else null
        }
    }

    /**
     * Gives the same index as getReadingForDate, but returns -1 before the start or on a free
     * Sunday, and does not check the result against the plan length.
     */
    fun getReadingIndexForDate(targetDate: LocalDate, startDate: LocalDate, useSundaysFree: Boolean): Int {
        if (targetDate.isBefore(startDate)) return -1
        
        if (useSundaysFree) {
            if (targetDate.dayOfWeek == DayOfWeek.SUNDAY) return -1
            val totalDays = ChronoUnit.DAYS.between(startDate, targetDate).toInt()
            val sundaysPassed = countSundaysBetween(startDate, targetDate)
            return totalDays - sundaysPassed
        } else {
            return ChronoUnit.DAYS.between(startDate, targetDate).toInt()
        }
    }

    /**
     * Counts Sundays in the half-open range [start, end), stepping one day at a time.
     */
    private fun countSundaysBetween(start: LocalDate, end: LocalDate): Int {
        if (start.isAfter(end)) return 0
        var count = 0
        var current = start
        while (current.isBefore(end)) {
            if (current.dayOfWeek == DayOfWeek.SUNDAY) {
                count++
            }
            current = current.plusDays(1)
        }
        return count
    }

    /**
     * The keys are the raw strings from the asset, and the list still includes any markers.
     */
    fun getReadingForYearAndMonth(year: String, month: String): List<String>? {
        return plan[year]?.get(month)
    }

    fun getBibleGatewayUrl(passage: String, version: String = "RVR1960"): String {
        // Markers and blank input return an empty string, not a link.
        if (passage == "DOMINGO LIBRE" || passage.isBlank()) return ""
        // Spaces become plus signs and the listed accented letters lose their accents, so "Génesis
        // 1" becomes "Genesis+1".
        val searchQuery = passage.trim()
            .replace(" ", "+")
            .replace("í", "i")
            .replace("á", "a")
            .replace("é", "e")
            .replace("ó", "o")
            .replace("ú", "u")
            .replace("Ñ", "N")
            .replace("ñ", "n")
        
        return "https://www.biblegateway.com/passage/?search=$searchQuery&version=$version"
    }
}
