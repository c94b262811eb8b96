/*
 * Handles first-run setup: collecting the user's name, a start date, the Sundays-free choice, a
 * language and a Bible version, then handing them to onStartPlan. Every field is local remembered
 * state. Each recomposition asks the repository for the plan length, so the summary line follows
 * the date and switch at once. The chosen language also sets the language of the screen's own
 * texts and date format. PlanDatePickerDialog is shared with the Today tab.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** First-run setup: name, start date, Sundays free, language and Bible version. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnboardingScreen(
    repository: BiblePlanRepository,
    onStartPlan: (String, LocalDate, Boolean, String, String) -> Unit
) {
    var name by remember { mutableStateOf("") }
    var startDate by remember { mutableStateOf(LocalDate.now()) }
    var useSundaysFree by remember { mutableStateOf(true) }
    // Set only by a blank-name start attempt and cleared on the next keystroke in the name field.
    var showNameWarning by remember { mutableStateOf(false) }
    val showDatePicker = remember { mutableStateOf(false) }
    val selectedLanguage = remember { mutableStateOf("es") }
    // Starts with the first version listed for "es", which matches the default language.
    val selectedVersion = remember { mutableStateOf(bibleVersionsFor("es").first().first) }
    val versionExpanded = remember { mutableStateOf(false) }
    val lang = selectedLanguage.value
    val languages = listOf("es" to "Español", "en" to "English", "pt" to "Português", "de" to "Deutsch")
    // Rebuilt whenever the language changes, so the same LocalDate is written in that language's
    // long style.
    val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.forLanguageTag(lang))
    // Recomputed on each recomposition, so toggling Sundays free or picking a new date updates the
    // summary right away.
    val totalDays = repository.getPlanTotalDays(startDate, useSundaysFree)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(Localization.get("app_title", lang), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(Localization.get("onboarding_title", lang), style = MaterialTheme.typography.titleMedium)

        OutlinedTextField(
            value = name,
            onValueChange = {
                name = it
                showNameWarning = false
            },
            label = { Text(Localization.get("onboarding_name_label", lang)) },
            placeholder = { Text(Localization.get("onboarding_name_placeholder", lang)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        )

        Text(Localization.get("onboarding_start_date_label", lang) + " " + startDate.format(formatter))
        OutlinedButton(onClick = ShowDatePickerAction(showDatePicker)) {
            Text(Localization.get("onboarding_start_date_btn", lang))
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(Localization.get("onboarding_sundays_free", lang), modifier = Modifier.weight(1f))
            Switch(checked = useSundaysFree, onCheckedChange = { useSundaysFree = it })
        }

        Text(Localization.get("config_lang", lang), fontWeight = FontWeight.Bold)
        // Picking a language also resets the version to that language's first entry, so a version
        // from another language list cannot stay selected.
        languages.forEach { (code, label) ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().selectable(selected = lang == code, onClick = {
                    selectedLanguage.value = code
                    selectedVersion.value = bibleVersionsFor(code).first().first
                })
            ) {
                // onClick is null because the whole row is selectable; the radio button only shows
                // the state.
                RadioButton(selected = lang == code, onClick = null)
                Text(label, modifier = Modifier.padding(start = 8.dp))
            }
        }

        ExposedDropdownMenuBox(
            expanded = versionExpanded.value,
            onExpandedChange = { versionExpanded.value = it },
            modifier = Modifier.fillMaxWidth()
        ) {
            with(VersionDropdownMenu(bibleVersionsFor(lang), selectedVersion, selectedLanguage, versionExpanded)) { invoke() }
        }

        // The end date is the start plus totalDays - 1, because the start day counts as day one: a
        // 365-day plan ends on the start date plus 364 days.
        Text(Localization.get("onboarding_summary", lang, totalDays, startDate.plusDays(totalDays - 1L).format(formatter)))

        if (showNameWarning) {
            Text(Localization.get("onboarding_name_warning", lang), color = MaterialTheme.colorScheme.error)
        }
        // A blank or whitespace-only name only shows the warning; otherwise the trimmed name is
        // passed on with the current language code and version id.
        Button(
            onClick = {
                if (name.isBlank()) {
                    showNameWarning = true
                } else {
                    onStartPlan(name.trim(), startDate, useSundaysFree, lang, selectedVersion.value)
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(Localization.get("onboarding_start_btn", lang))
        }
    }

    if (showDatePicker.value) {
        // The picked date replaces startDate, which in turn changes totalDays and the summary on
        // the next recomposition.
        PlanDatePickerDialog(startDate, onDismiss = { showDatePicker.value = false }) { startDate = it }
    }
}

/** A Material 3 date picker opened on [initial]; OK hands the picked day to [onPick] and closes. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PlanDatePickerDialog(initial: LocalDate, onDismiss: () -> Unit, onPick: (LocalDate) -> Unit) {
    // The picker works in UTC epoch milliseconds, so the day is converted at UTC midnight.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                datePickerState.selectedDateMillis?.let { onPick(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                onDismiss()
            }) { Text("OK") }
        }
    ) {
        DatePicker(state = datePickerState)
    }
}
