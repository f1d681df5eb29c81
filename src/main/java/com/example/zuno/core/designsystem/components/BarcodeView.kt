package com.example.zuno.core.designsystem.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Barcode view that renders a bar pattern procedurally
 * based on a deterministic hash of the input data.
 *
 * The barcode shows as alternating dark/light bars with
 * guard bars on each side.
 */
@Composable
fun BarcodeView(
    data: String,
    modifier: Modifier = Modifier,
    height: androidx.compose.ui.unit.Dp = 48.dp,
    barColor: Color = Color.Black,
    backgroundColor: Color = Color.White
) {
    // The pattern is rebuilt only when data changes; a new colour or height reuses it.
    val barPattern = remember(data) {
        generateBarcodePattern(data)
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
        ) {
            val totalBars = barPattern.size
            // Blank data yields no bars, and this return also keeps the width division below from
            // dividing by zero.
            if (totalBars == 0) return@Canvas

            // For "AB" there are 4 + 2*8 + 6 = 26 bars, so a 260px canvas gives 10px per bar.
            val barWidth = size.width / totalBars
            val barHeight = size.height

            for (i in barPattern.indices) {
                if (barPattern[i]) {
                    val x = i * barWidth
                    // The 1.5px minimum keeps thin bars visible, but on a narrow canvas
                    // neighbouring bars then overlap.
                    drawRect(
                        color = barColor,
                        topLeft = Offset(x, 0f),
                        size = Size(barWidth.coerceAtLeast(1.5f), barHeight)
                    )
                }
            }
        }
    }
}

/**
 * Generate a barcode-like bar pattern procedurally.
 *
 * Uses a hash-based approach that creates consistent barcode patterns with:
 * - Start guard bars (black-white-black-white)
 * - Data encoding bars (deterministic from input hash)
 * - End guard bars (black-white-black-black-white-black)
 *
 * Each character encodes as 8 bars total (pattern of black/white).
 */
private fun generateBarcodePattern(data: String): List<Boolean> {
    if (data.isBlank()) return emptyList()

    val pattern = mutableListOf<Boolean>()

    // Start guard: black-white-black-white (4 bars)
    pattern.addAll(listOf(true, false, true, false))

    // Data bars: encode each character as a specific bar pattern
    var hash = data.hashCode()
    // The pattern always has 4 + 8 * data.length bars.
    for (i in data.indices) {
        val charCode = data[i].code
        // Mix hash with character for variation
        val mixed = (charCode * 31 + hash) and 0x7F

        // Each character: 7 bits + 1 separator space
        for (bit in 0 until 7) {
            // Bit 0 is drawn first, and the 0x7F mask keeps mixed in 0..127 even when hash is
            // negative.
            val isBlack = ((mixed shr bit) and 1) == 1
            pattern.add(isBlack)
        }
        // Separator (always white/space between characters)
        pattern.add(false)

        // Int overflow wraps silently here, which is harmless because only the low 7 bits of mixed
        // are used.
        hash = (hash * 17 + charCode)
    }

    // End guard: black-white-black-black-white-black (6 bars)
    pattern.addAll(listOf(true, false, true, true, false, true))

    return pattern
}
