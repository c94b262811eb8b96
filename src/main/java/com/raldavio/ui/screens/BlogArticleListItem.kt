package com.raldavio.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldavio.data.BlogArticle

// Renders one article of the lazy list; "read more" opens the article link in a custom tab.
class BlogArticleListItem(
    private val items: List<BlogArticle>,
    private val appLanguage: String,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or this lookup throws.
        val article = items[index]
        BlogArticleItem(article, appLanguage) {
            // Captures this article, so each row's read-more opens its own link.
            openCustomTab(context, article.link)
        }
    }
}
