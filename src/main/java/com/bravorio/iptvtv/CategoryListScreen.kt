/*
 * Shows a TV screen of live channel categories driven by a LoadState: a centred message for
 * loading, error or an empty result, otherwise a scrolling list of category cards under a
 * "Channels" heading. A remembered FocusRequester is attached only to the first category card. A
 * LaunchedEffect keyed on the state moves focus onto that card once a non-empty Success arrives,
 * so D-pad users start on the first category. Clicking a card hands its LiveCategory to
 * onSelectCategory, and CategoryRow draws each card with the shared theme styling.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.RailIcons
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appRowCardColors
import com.bravorio.iptvtv.theme.appRowCardScale

@Composable
fun CategoryListScreen(
    state: LoadState<List<LiveCategory>>,
    onSelectCategory: (LiveCategory) -> Unit,
) {
    // remember keeps one FocusRequester across recompositions, so the effect below and the first
    // row's modifier refer to the same object.
    val firstItemFocus = remember { FocusRequester() }
    // The effect restarts whenever state changes to an unequal value. Its guard matches the only
    // branch that attaches the requester to a row: a Success with at least one category.
    LaunchedEffect(state) {
        if (state is LoadState.Success && state.data.isNotEmpty()) {
            // This runs after composition. By then the LazyColumn has composed the first category
            // near the top, so the requester has a node to focus.
            firstItemFocus.requestFocus()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        when (state) {
            is LoadState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Loading categories...",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            is LoadState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Could not load channels: ${state.message}",
                    modifier = Modifier.padding(horizontal = 48.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            is LoadState.Success -> if (state.data.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "This provider returned no live categories.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.padding(horizontal = 48.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The heading is its own non-clickable item. Because of it, LazyColumn
                    // positions are one ahead of the indexes that itemsIndexed reports below.
                    item {
                        Text(
                            "Channels",
                            style = MaterialTheme.typography.headlineSmall,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                    }
                    // index counts within state.data only, so with categories [A, B, C] only A
                    // gets the focus requester, even though the heading sits above it.
                    itemsIndexed(state.data) { index, category ->
                        CategoryRow(
                            category = category,
                            onClick = { onSelectCategory(category) },
                            modifier = if (index == 0) Modifier.focusRequester(firstItemFocus) else Modifier,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one category as a full-width focusable card with the app's row colours, scale, border and
 * glow. The caller's modifier is applied before fillMaxWidth, so a focusRequester passed in is
 * attached to the Card itself.
 */
@Composable
private fun CategoryRow(
    category: LiveCategory,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        colors = appRowCardColors(),
        scale = appRowCardScale(),
        border = appCardBorder(RoundedCornerShape(8.dp)),
        glow = appCardGlow(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name all width left over after the chevron, which keeps the
            // chevron at the right edge for names of any length.
            Text(
                category.categoryName,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            // The chevron is decorative, so a null contentDescription keeps screen readers to the
            // category name.
            Icon(
                RailIcons.chevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
