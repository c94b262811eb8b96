package com.raldavio.ui.screens

// Default item key: the list items get no explicit key.
object BlogScreenNullKey : (Any?) -> Any? {
    /**
     * Null for every item, so the list falls back to position-based keys.
     */
    override fun invoke(item: Any?): Any? = null
}
