@file:JvmName("PreferencesManagerKt")

package com.raldavio.data

/**
 * Ids must match the strings getCompletedAchievements adds, and each book list mirrors the list
 * checked there. Changing one without the other makes these lists differ from what actually
 * unlocks. "toda_escritura" has no books because it unlocks when every plan day is read. Order
 * follows the order of those checks.
 */
val BIBLE_ACHIEVEMENTS = listOf(
    BibleAchievement("pentateuco", "Pentateuco", "Génesis a Deuteronomio", "🪙", listOf("Génesis", "Éxodo", "Levítico", "Números", "Deuteronomio")),
    BibleAchievement("historicos", "Libros Históricos", "Josué a Ester", "🥉", listOf("Josué", "Jueces", "Rut", "1 Samuel", "2 Samuel", "1 Reyes", "2 Reyes", "1 Crónicas", "2 Crónicas", "Esdras", "Nehemías", "Ester")),
    BibleAchievement("poeticos", "Libros Poéticos", "Job a Cantares", "🥈", listOf("Job", "Salmo", "Proverbios", "Eclesiastés", "Cantares")),
    BibleAchievement("profetas_mayores", "Profetas Mayores", "Isaías a Daniel", "🥇", listOf("Isaías", "Jeremías", "Lamentaciones", "Ezequiel", "Daniel")),
    BibleAchievement("profetas_menores", "Profetas Menores", "Oseas a Malaquías", "💍", listOf("Oseas", "Joel", "Amós", "Abdías", "Jonás", "Miqueas", "Nahúm", "Habacuc", "Sofonías", "Hageo", "Zacarías", "Malaquías")),
    BibleAchievement("evangelios", "Evangelios", "Mateo, Marcos, Lucas y Juan", "🔴", listOf("Mateo", "Marcos", "Lucas", "Juan")),
    BibleAchievement("historia_nt", "Historia del N.T.", "Hechos de los Apóstoles", "🔵", listOf("Hechos")),
    BibleAchievement("cartas_paulinas", "Cartas Paulinas", "Romanos a Filemón (13 cartas)", "🟢", listOf("Romanos", "1 Corintios", "2 Corintios", "Gálatas", "Efesios", "Filipenses", "Colosenses", "1 Tesalonicenses", "2 Tesalonicenses", "1 Timoteo", "2 Timoteo", "Tito", "Filemón")),
    BibleAchievement("cartas_generales", "Cartas Generales", "Hebreos a Judas (8 cartas)", "💠", listOf("Hebreos", "Santiago", "1 Pedro", "2 Pedro", "1 Juan", "2 Juan", "3 Juan", "Judas")),
    BibleAchievement("profecias", "Profecía (N.T.)", "El libro de Apocalipsis", "🟣", listOf("Apocalipsis")),
    BibleAchievement("toda_escritura", "Toda la Escritura", "Completar la Biblia completa", "💎", emptyList())
)
