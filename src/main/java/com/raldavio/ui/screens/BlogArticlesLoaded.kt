/*
 * A result callback that stores the loaded articles in shared Compose state and then clears the
 * loading flag. An empty result is stored as it is.
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.MutableState
import com.raldavio.data.BlogArticle

internal class BlogArticlesLoaded(
    private val articles: MutableState<List<BlogArticle>>,
    private val isLoading: MutableState<Boolean>
) : (List<BlogArticle>) -> Unit {
    override fun invoke(result: List<BlogArticle>) {
        articles.value = result
        isLoading.value = false
    }
}
