/*
 * Shows a reading plan as a browsable calendar. The user picks a year and a month from rows of
 * chips, can filter the month's readings by text, tick days as read and open a reading as a web
 * search. CalendarScreen works out the plan's date range from the stored start date and the
 * repository's day count, and builds each month's rows from the repository. It hands per-row flags
 * and callbacks to ReadingRowItem, which only draws them. Read status lives in PreferencesManager;
 * after every change the screen bumps a counter so cached data is read again, then checks for a
 * newly unlocked achievement and shows a celebration dialog for it.
 */
package com.raldavio.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import com.raldavio.data.BIBLE_ACHIEVEMENTS
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager
import com.raldavio.data.ShareHelper
import java.net.URLEncoder
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun CalendarScreen(repository: BiblePlanRepository, prefs: PreferencesManager, appLanguage: String) {
    val context = LocalContext.current
    val today = LocalDate.now()
    // Holds the id returned by the last achievement check; while it is non-null and matches a
    // known achievement, a dialog is shown below the main column.
    var selectedAchievementId by remember { mutableStateOf<String?>(null) }

    // With no stored start date the plan is treated as starting today, so the calendar still has a
    // range to show.
    val planStartDate = prefs.getStartDate() ?: LocalDate.now()
    val useSundaysFree = prefs.useSundaysFree
    val planTotalDays = repository.getPlanTotalDays(planStartDate, useSundaysFree)
    // The end date is inclusive, hence the minus one: a 365-day plan starting 2024-01-01 ends on
    // 2024-12-30, since 2024 is a leap year.
    val planEndDate = planStartDate.plusDays(planTotalDays - 1L)
    
    val endYear = planEndDate.year
    val startYear = planStartDate.year
    // Every calendar year the plan touches, as strings, for example start 2024-03-10 and end
    // 2025-03-09 give ["2024", "2025"].
    val dynamicYears = (startYear..endYear).map { it.toString() }

    // The initial year is today's year when the plan covers it, otherwise the plan's first year;
    // remember without keys keeps the user's choice across recompositions.
    var selectedYear by remember { 
        mutableStateOf(
            if (dynamicYears.contains(today.year.toString())) today.year.toString() 
            else planStartDate.year.toString()
        ) 
    }
    // The month is kept as a zero-based index in string form ("0" is January), matching the chip
    // indices in the month row; it starts on the current month only when the chosen year is this
    // year.
    var selectedMonth by remember { 
        mutableStateOf(
            if (today.year == selectedYear.toInt()) (today.monthValue - 1).toString() else "0"
        ) 
    }
    var searchQuery by remember { mutableStateOf("") }
    // Bumped after every read-status change; it is a key for both the cached month readings and
    // each row's remembered read flag, so both are re-fetched from prefs.
    var refreshKey by remember { mutableIntStateOf(0) }
    
    // Runs on first composition and on each year change: when the end year is chosen, a month past
    // the plan's last month is pulled back to that month. With an end month of March (3), a
    // selected "5" becomes "2". No such clamp exists for months before the start date; those show
    // the "month_before" message instead.
    LaunchedEffect(selectedYear) {
        if (selectedYear.toInt() == planEndDate.year) {
            if (selectedMonth.toInt() >= planEndDate.monthValue) selectedMonth = (planEndDate.monthValue - 1).toString()
        }
    }
    
    // Month names are rebuilt only when the language changes; any language other than en, de or pt
    // falls back to Spanish.
    val months = remember(appLanguage) {
        val locale = when(appLanguage) {
            "en" -> Locale.US
            "de" -> Locale.GERMANY
            "pt" -> Locale("pt", "PT")
            else -> Locale("es", "ES")
        }
        (1..12).map { 
            val name = Month.of(it).getDisplayName(TextStyle.FULL, locale)
            // Capitalised because some locales, such as Spanish, return month names in lowercase.
            name.replaceFirstChar { char -> char.uppercase(locale) }
        }
    }
    
    // In the plan's final year only the months up to the end month are offered. take keeps the
    // list starting at January, so chip indices still equal zero-based month numbers.
    val dynamicMonths = if (selectedYear.toInt() == planEndDate.year) {
        months.take(planEndDate.monthValue)
    } else {
        months
    }
    
    val selectedYearInt = selectedYear.toInt()
    val selectedMonthInt = selectedMonth.toInt() + 1

    // Falls back to 31 if YearMonth rejects the year or month.
    val daysInMonth = try { YearMonth.of(selectedYearInt, selectedMonthInt).lengthOfMonth() } catch(e: Exception) { 31 }
    
    // Reads each day of the month from the repository and keeps only days that have a reading, as
    // (day of month, plan index, reading text). daysInMonth and repository are not keys, but
    // daysInMonth follows from the year and month, which are.
    val monthReadings = remember(selectedYear, selectedMonth, planStartDate, useSundaysFree, refreshKey) {
        (1..daysInMonth).mapNotNull { day ->
            val date = LocalDate.of(selectedYearInt, selectedMonthInt, day)
            // The plan index is what read status is stored under; a value of -1 marks a rest day
            // further down.
            val index = repository.getReadingIndexForDate(date, planStartDate, useSundaysFree)
            val reading = repository.getReadingForDate(date, planStartDate, useSundaysFree)
            if (reading != null) Triple(day, index, reading) else null
        }
    }
    
    // Filtering is not cached: it reruns on every recomposition, is case-insensitive, and an empty
    // query keeps every row.
    val filteredReadings = monthReadings.filter {
        searchQuery.isEmpty() || it.third.contains(searchQuery, ignoreCase = true)
    }

    // The list below uses weight(1f), so it takes the height left after the pickers and scrolls on
    // its own.
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp)) {
        OutlinedTextField(
            value = searchQuery, onValueChange = { searchQuery = it }, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            placeholder = { Text(Localization.get("search_placeholder", appLanguage)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                focusedContainerColor = MaterialTheme.colorScheme.surface,
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
            )
        )
        
        Spacer(Modifier.height(10.dp))
        Text(
            text = when(appLanguage) {
                "en" -> "YEAR"
                "de" -> "JAHR"
                "pt" -> "ANO"
                else -> "AÑO"
            },
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(4.dp))
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Selecting a year only changes state; the LaunchedEffect above then clamps the month
            // if needed.
            items(dynamicYears.size) { index ->
                val year = dynamicYears[index]
                val isSelected = year == selectedYear
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { selectedYear = year }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = year,
                        color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        
        Spacer(Modifier.height(10.dp))
        Text(
            text = when(appLanguage) {
                "en" -> "MONTH"
                "de" -> "MONAT"
                "pt" -> "MÊS"
                else -> "MES"
            },
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(4.dp))
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the months in dynamicMonths get chips, so in the final year later months cannot
            // be picked by tapping.
            items(dynamicMonths.size) { index ->
                val isSelected = index.toString() == selectedMonth
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { selectedMonth = index.toString() }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = dynamicMonths[index],
                        color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        
        Spacer(Modifier.height(14.dp))

        if (filteredReadings.isEmpty()) {
            // The first match wins: an active search explains the empty list as no matches;
            // otherwise the month is called before the plan when its first day precedes the start
            // date, and after it in every other case.
            val emptyMsg = when {
                searchQuery.isNotEmpty() -> Localization.get("search_empty", appLanguage)
                LocalDate.of(selectedYearInt, selectedMonthInt, 1).isBefore(planStartDate) -> Localization.get("month_before", appLanguage)
                else -> Localization.get("month_after", appLanguage)
            }
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    text = emptyMsg, 
                    modifier = Modifier.padding(24.dp), 
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f), 
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            val listState = rememberLazyListState()
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp), 
                state = listState,
                contentPadding = PaddingValues(bottom = 16.dp)
            ) {
                // The Triple is destructured; dayNumber is the plan index from
                // getReadingIndexForDate.
                itemsIndexed(filteredReadings) { index, (day, dayNumber, reading) ->
                    val date = LocalDate.of(selectedYear.toInt(), selectedMonth.toInt() + 1, day)
                    val isToday = date == today
                    val isRestDay = dayNumber == -1
                    // Cached per row, and re-read from prefs when the plan index or refreshKey
                    // changes, so a toggle shows at once.
                    val isRead = remember(dayNumber, refreshKey) { prefs.isRead(dayNumber) }
                    // Used to allow opening a reading online for today and earlier days only;
                    // tapping a future row does nothing.
                    val isPreviousOrToday = !date.isAfter(today)

                    ReadingRowItem(
                        day = day, 
                        reading = reading, 
                        isRead = isRead, 
                        isRestDay = isRestDay,
                        isToday = isToday, 
                        appLanguage = appLanguage,
                        onToggleRead = { 
                            if (!isRestDay) {
                                // This runs for every non-rest row. After the toggle,
                                // achievements are checked, and a non-null id opens a dialog.
                                prefs.setReadStatus(dayNumber, !isRead)
                                // Forces the cached readings and every row's remembered read flag
                                // to be recomputed from prefs.
                                refreshKey++ 
                                selectedAchievementId = prefs.checkAndUnlockAchievements(repository)
                            }
                        },
                        onReadOnline = {
                            if (!isRestDay && isPreviousOrToday) {
                                // The whole parse-and-launch step sits in one try, so a parsing
                                // error or a missing handler for the intent both end in the toast
                                // below.
                                try {
                                    // The chapter part is the text after " - ", or the whole
                                    // reading when there is no separator, with " al " turned into
                                    // a hyphen: for "Génesis - 1 al 3" this gives "1-3".
                                    val chapterName = reading.substringAfter(" - ", reading).replace(" al ", "-")
                                    // substringBefore returns the whole string when " - " is
                                    // absent, so biblePart then equals the full reading.
                                    val biblePart = reading.substringBefore(" - ").trim()
                                    
                                    // The checks run in order and use plain substring tests, so
                                    // the first pattern found in biblePart decides the book name.
                                    val bookName = when {
                                        biblePart.contains("Sal") -> "Salmos"
                                        biblePart.contains("Prov") -> "Proverbios"
                                        biblePart.contains("Rom") -> "Romanos"
                                        biblePart.contains("1 Cor", ignoreCase = true) -> "1 Corintios"
                                        biblePart.contains("2 Cor", ignoreCase = true) -> "2 Corintios"
                                        else -> if (biblePart.isNotEmpty() && biblePart.first().isDigit()) {
                                            val num = biblePart.takeWhile { it.isDigit() || it.isWhitespace() }.trim()
                                            val name = biblePart.dropWhile { it.isDigit() || it.isWhitespace() }.trim()
                                            val normalizedName = name.replaceFirstChar { it.uppercase(Locale.ROOT) }
                                            "$num $normalizedName"
                                        } else {
                                            biblePart.replaceFirstChar { it.uppercase(Locale.ROOT) }
                                        }
                                    }
                                    
                                    // Picks a per-language version code for the search; any other
                                    // language uses the Spanish code.
                                    val langParam = when(appLanguage) {
                                        "es" -> "es-rv1960"
                                        "pt" -> "pt-blivre"
                                        "en" -> "en-kjv"
                                        "de" -> "de-lut2017"
                                        else -> "es-rv1960"
                                    }
                                    
                                    // URLEncoder uses form encoding, so spaces become "+": "Salmos
                                    // 1-3" is sent as "Salmos+1-3".
                                    val query = URLEncoder.encode("$bookName $chapterName", "UTF-8")
                                    val url = "https://www.bible.com/search/bible?q=$query&version=$langParam"
                                    val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                                    // If no activity can handle the view intent, startActivity
                                    // throws and the catch shows the toast.
                                    context.startActivity(intent)
                                    
                                    // Opening a reading online also marks an unread day as read;
                                    // isRead is the value captured at composition, so here the
                                    // write always stores true.
                                    if (!isRead) {
                                        prefs.setReadStatus(dayNumber, !isRead)
                                        refreshKey++ 
                                        selectedAchievementId = prefs.checkAndUnlockAchievements(repository)
                                    }
                                } catch (e: Exception) {
                                    // The toast text is fixed and does not follow appLanguage.
                                    Toast.makeText(context, "No se pudo abrir el enlace", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    // Only an id found in BIBLE_ACHIEVEMENTS opens a dialog; an unknown id shows nothing and stays
    // set until the next check replaces it.
    selectedAchievementId?.let { id ->
        val achievement = BIBLE_ACHIEVEMENTS.find { it.id == id }
        if (achievement != null) {
            // The "toda_escritura" achievement gets its own full-plan dialog; every other
            // achievement uses the generic one. Both clear the id on dismiss and share with the
            // same arguments.
            if (id == "toda_escritura") {
                FullPlanCelebrationDialog(
                    prefs.userName, appLanguage, { selectedAchievementId = null },
                    { ShareHelper.shareAchievement(context, repository, achievement.id, achievement.getName(appLanguage), achievement.getDesc(appLanguage), achievement.icon, prefs.userName, prefs.getStreak(repository), appLanguage) }
                )
            } else {
                AchievementCelebrationDialog(
                    prefs.userName, achievement.getName(appLanguage), achievement.getDesc(appLanguage), achievement.id, appLanguage, { selectedAchievementId = null },
                    { ShareHelper.shareAchievement(context, repository, achievement.id, achievement.getName(appLanguage), achievement.getDesc(appLanguage), achievement.icon, prefs.userName, prefs.getStreak(repository), appLanguage) }
                )
            }
        }
    }
}

@Composable
fun ReadingRowItem(
    day: Int, 
    reading: String, 
    isRead: Boolean, 
    isRestDay: Boolean,
    isToday: Boolean, 
    appLanguage: String, 
    onToggleRead: () -> Unit,
    onReadOnline: () -> Unit
) {
    // Clipping comes before clickable so the ripple keeps the rounded shape. Rest days turn the
    // card's click off, and on other days it opens the reading online, the same as the cup button.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable(enabled = !isRestDay) { onReadOnline() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = when { 
                // Each when here ranks today first, then read, then default, so today's card keeps
                // its highlight even after it is marked read.
                isToday -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.25f)
                isRead -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                else -> MaterialTheme.colorScheme.surface 
            }
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isToday) 2.dp else if (isRead) 0.dp else 1.dp),
        border = BorderStroke(
            width = if (isToday) 1.5.dp else 1.dp,
            color = when { 
                isToday -> MaterialTheme.colorScheme.primary
                isRead -> MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
                else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.2f) 
            }
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A circle with the day of the month, styled by the same today-then-read order as the
            // card.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(when { 
                        isToday -> MaterialTheme.colorScheme.primary
                        isRead -> MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                        else -> MaterialTheme.colorScheme.primary.copy(alpha = 0.08f) 
                    }), 
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = day.toString(), 
                    color = when { 
                        isToday -> MaterialTheme.colorScheme.onPrimary
                        isRead -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.onSurface 
                    }, 
                    fontSize = 14.sp, 
                    fontWeight = FontWeight.ExtraBold
                )
            }
            
            Spacer(Modifier.width(14.dp))
            
            Column(Modifier.weight(1f)) {
                Text(
                    text = reading, 
                    color = if (isRead) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f) else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (isToday) FontWeight.Bold else FontWeight.Medium,
                    textDecoration = if (isRead && !isRestDay) TextDecoration.LineThrough else TextDecoration.None,
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = when {
                        // The status label is chosen in order: rest day, then read, then pending.
                        isRestDay -> Localization.get("row_reflection", appLanguage).uppercase()
                        isRead -> Localization.get("row_completed", appLanguage)
                        else -> Localization.get("row_pending", appLanguage)
                    },
                    color = when {
                        isRestDay -> MaterialTheme.colorScheme.primary
                        isRead -> MaterialTheme.colorScheme.secondary
                        else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                    }, 
                    letterSpacing = 0.5.sp, 
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            
            if (!isRestDay) {
                // Botón de Leer Online
                IconButton(onClick = onReadOnline, modifier = Modifier.size(36.dp)) {
                    Text("☕")
                }
                Spacer(Modifier.width(10.dp))
                // The new checked value is ignored: the callback flips the state itself from the
                // isRead the caller holds.
                Checkbox(
                    checked = isRead, 
                    onCheckedChange = { onToggleRead() }, 
                    colors = CheckboxDefaults.colors(
                        checkedColor = MaterialTheme.colorScheme.secondary,
                        uncheckedColor = MaterialTheme.colorScheme.outline
                    )
                )
            } else {
                // Rest days get a plain cup icon with no click handler and no checkbox, so they
                // cannot be marked or opened.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("☕", fontSize = 16.sp)
                }
            }
        }
    }
}
