/*
 * Holds an achievement's data; its name and description come from Localization under keys built
 * from the id.
 */
package com.raldavio.data

data class BibleAchievement(
    val id: String,
    val defaultName: String,
    val defaultDesc: String,
    val icon: String,
    val books: List<String>
) {
    fun getName(lang: String): String = Localization.get("ach_${id}_name", lang)
    fun getDesc(lang: String): String = Localization.get("ach_${id}_desc", lang)
}
