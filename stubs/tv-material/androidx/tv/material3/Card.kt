// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no registry here serves.
// Card is a focusable surface built from compose foundation.
package androidx.tv.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick as onClickAction
import androidx.compose.ui.semantics.onLongClick as onLongClickAction
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val SelectKeys = setOf(Key.DirectionCenter, Key.Enter, Key.NumPadEnter)

/**
 * A focusable surface. Focused, it grows by [scale] and takes its focused [shape], [colors],
 * [border] and [glow]; held down (OK or touch), the pressed ones. OK / Enter calls [onClick] on
 * release, or [onLongClick] once when the key repeats (held). A touch tap and the semantics click
 * call [onClick] too.
 */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    glow: CardGlow = CardDefaults.glow(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // There is no interactionSource parameter as in tv-material's Card, so pressed and focused
    // state live only in these local flags and cannot be observed or shared from outside.
    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    var focused by remember { mutableStateOf(false) }
    var keyDown by remember { mutableStateOf(false) }
    var touchDown by remember { mutableStateOf(false) }
    // Set when a held key has fired onLongClick, so its release doesn't click as well.
    var longClicked by remember { mutableStateOf(false) }
    val pressed = keyDown || touchDown

    fun <T> pick(normal: T, focusedValue: T, pressedValue: T) =
        if (pressed) pressedValue else if (focused) focusedValue else normal

    val cardShape = pick(shape.shape, shape.focusedShape, shape.pressedShape)
    val cardBorder = pick(border.border, border.focusedBorder, border.pressedBorder)
    val cardGlow = pick(glow.glow, glow.focusedGlow, glow.pressedGlow)
    val scaleFactor by animateFloatAsState(pick(scale.scale, scale.focusedScale, scale.pressedScale), label = "card scale")

    CompositionLocalProvider(
        LocalContentColor provides pick(colors.contentColor, colors.focusedContentColor, colors.pressedContentColor),
    ) {
        Column(
            modifier = modifier
                .onPreviewKeyEvent { event ->
                    if (event.key !in SelectKeys) return@onPreviewKeyEvent false
                    when (event.type) {
                        KeyEventType.KeyDown -> if (event.nativeKeyEvent.repeatCount == 0) {
                            keyDown = true
                            longClicked = false
                        } else if (keyDown && !longClicked) {
                            longClick?.let { longClicked = true; it() }
                        }
                        KeyEventType.KeyUp -> {
                            // Only a press that started here clicks, not the release of a key
                            // pressed before focus arrived.
                            if (keyDown && !longClicked) click()
                            keyDown = false
                        }
                    }
                    true
                }
                .onFocusChanged {
                    focused = it.isFocused
                    if (!focused) keyDown = false
                }
                // Glow and border stay in the chain at rest (zero elevation, Border.None), so a
                // change of focus changes their values, never the modifier chain's shape.
                .graphicsLayer {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    shadowElevation = cardGlow.elevation.toPx()
                    this.shape = cardShape
                    ambientShadowColor = cardGlow.elevationColor
                    spotShadowColor = cardGlow.elevationColor
                }
                .border(cardBorder.border, cardBorder.shape)
                .clip(cardShape)
                .background(pick(colors.containerColor, colors.focusedContainerColor, colors.pressedContainerColor))
                // Always focusable (Modifier.clickable is not, in touch mode), so D-pad focus and
                // focus requests work wherever the app runs.
                .focusable()
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    onClickAction { click(); true }
                    if (onLongClick != null) onLongClickAction { longClick?.invoke(); true }
                }
                .pointerInput(onLongClick != null) {
                    detectTapGestures(
                        onPress = {
                            touchDown = true
                            tryAwaitRelease()
                            touchDown = false
                        },
                        // Without onLongClick a long touch still clicks on release.
                        onLongPress = if (onLongClick != null) { _ -> longClick?.invoke() } else null,
                        onTap = { click() },
                    )
                },
            content = content,
        )
    }
}

@Immutable
class CardShape internal constructor(
    internal val shape: Shape,
    internal val focusedShape: Shape,
    internal val pressedShape: Shape,
)

@Immutable
class CardColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
    internal val pressedContainerColor: Color,
    internal val pressedContentColor: Color,
)

@Immutable
class CardScale internal constructor(
    internal val scale: Float,
    internal val focusedScale: Float,
    internal val pressedScale: Float,
)

@Immutable
class CardBorder internal constructor(
    internal val border: Border,
    internal val focusedBorder: Border,
    internal val pressedBorder: Border,
)

@Immutable
class CardGlow internal constructor(
    internal val glow: Glow,
    internal val focusedGlow: Glow,
    internal val pressedGlow: Glow,
)

/** A stroke drawn around a Card, in [shape]. */
@Immutable
class Border(val border: BorderStroke, val shape: Shape = RoundedCornerShape(8.dp)) {
    /**
     * Unlike tv-material's Border there is no inset parameter, so the stroke cannot be set in from
     * the card's edge.
     */
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent), RectangleShape)
    }
}

/** A coloured shadow of [elevation] under a Card. */
@Immutable
class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(Color.Transparent, 0.dp)
    }
}

object CardDefaults {
    private val ContainerShape = RoundedCornerShape(8.dp)

    fun shape(
        shape: Shape = ContainerShape,
        focusedShape: Shape = shape,
        pressedShape: Shape = shape,
    ) = CardShape(shape, focusedShape, pressedShape)

    @ReadOnlyComposable
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
    ) = CardColors(
        containerColor,
        contentColor,
        focusedContainerColor,
        focusedContentColor,
        pressedContainerColor,
        pressedContentColor,
    )

    fun scale(
        scale: Float = 1f,
        focusedScale: Float = 1.1f,
        pressedScale: Float = scale,
    ) = CardScale(scale, focusedScale, pressedScale)

    @ReadOnlyComposable
    @Composable
    fun border(
        border: Border = Border.None,
        focusedBorder: Border = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.border), ContainerShape),
        pressedBorder: Border = focusedBorder,
    ) = CardBorder(border, focusedBorder, pressedBorder)

    fun glow(
        glow: Glow = Glow.None,
        focusedGlow: Glow = glow,
        pressedGlow: Glow = glow,
    ) = CardGlow(glow, focusedGlow, pressedGlow)
}
