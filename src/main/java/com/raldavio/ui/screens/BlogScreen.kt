/*
 * Shows the blog tab and its article cards, and opens article links in a browser custom tab.
 * BlogScreen starts a single fetch when it enters composition and passes both its list state and
 * its loading flag to BlogArticlesLoaded. It shows a spinner while the flag is true, then a lazy
 * list whose rows come from BlogArticleListItem. BlogArticleItem draws one card, and its button
 * label depends on the language code.
 */
package com.raldavio.ui.screens

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldavio.data.BlogArticle
import com.raldavio.data.BlogRepository

/** Blog tab: loads the feed once and lists its articles. */
@Composable
fun BlogScreen(appLanguage: String) {
    val context = LocalContext.current
    // Held in a MutableState so replacing the list redraws the screen; it starts empty.
    val articles = remember { mutableStateOf(emptyList<BlogArticle>()) }
    // Starts true and is never cleared in this function; it is handed to BlogArticlesLoaded
    // together with the list.
    val isLoading = remember { mutableStateOf(true) }
    // A Unit key runs the fetch once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { BlogRepository.fetchArticles(BlogArticlesLoaded(articles, isLoading)) }

    if (isLoading.value) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each row is built from the whole list plus its index and invoked in the lazy item
            // scope.
            items(articles.value.size) { index -> BlogArticleListItem(articles.value, appLanguage, context)(this, index) }
        }
    }
}

/** One article card: title, date, excerpt and a read-more button. */
@Composable
fun BlogArticleItem(article: BlogArticle, appLanguage: String, onReadMore: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(article.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(article.pubDate, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text(article.excerpt, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = BlogArticleReadMoreAction(onReadMore), modifier = Modifier.align(Alignment.End)) {
                // "en", "de" and "pt" get their own label; every other code, including "es", falls
                // back to the Spanish text.
                Text(when (appLanguage) { "en" -> "Read more"; "de" -> "Weiterlesen"; "pt" -> "Ler mais"; else -> "Leer más" })
            }
        }
    }
}

/** Opens url in a browser custom tab. */
internal fun openCustomTab(context: Context, url: String) {
    // Uses a default builder with no extra styling; the string is parsed as-is.
    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
}
