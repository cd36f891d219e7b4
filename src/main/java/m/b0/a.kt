@file:JvmName("a")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package m.b0

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

internal val HEX_DIGITS = "0123456789abcdef".asUtf8ToByteArray()

/**
 * Precondition: the byte at byteCount is '\n'. For "ab\r\n", byteCount is 3, so this reads "ab"
 * and skips 2 bytes.
 */
internal fun Buffer.readUtf8Line(byteCount: Long): String =
    if (byteCount > 0L && this[byteCount - 1] == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readUtf8(byteCount - 1L)
        skip(2L)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readUtf8(byteCount)
        skip(1L)
        result
    }

/**
 * Returns the index of the matched option, or -1 if none matches. With selectTruncated, it returns
 * -2 when the data runs out mid-match. Only local cursors move, so no bytes are consumed.
 */
internal fun Buffer.selectPrefix(
    options: Options,
    selectTruncated: Boolean = false,
): Int {
    // An empty buffer matches nothing; -2 when truncated matches are asked for.
    val head = this.head ?: return if (selectTruncated) -2 else -1

    var currentHead: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var triePos = 0
    var result = -1

    // Each trie node starts with its cost (negative for a scan node, otherwise the
    // number of select entries) and the prefix index matched so far, or -1.
    loop@ while (true) {
        val selectChunkCost = trie[triePos++]
        val selectChunkBaseIndex = trie[triePos++]
        if (selectChunkBaseIndex != -1) {
            result = selectChunkBaseIndex
        }

        if (currentHead === null) break

        val nextStep: Int
        if (selectChunkCost < 0) {
            // Scan node: the next bytes must equal the following trie entries in order.
            val scanEnd = triePos + selectChunkCost * -1
            while (true) {
                // Masked to 0..255 so it compares equal to the unsigned byte values in the trie.
                val b = data[pos++].toInt() and 0xff
                if (b != trie[triePos++]) return result

                val scanComplete = triePos == scanEnd
                // Fell off the end of the segment; advance to the next one.
                if (pos == limit) {
                    currentHead = currentHead!!.next!!
                    pos = currentHead.pos
                    data = currentHead.data
                    limit = currentHead.limit
                    // Segments form a ring, so coming back to head means every byte has been read.
                    if (currentHead === head) {
                        // Out of data partway through a scan; the code after the loop reports
                        // truncation.
                        if (!scanComplete) break@loop
                        currentHead = null // We were exhausted.
                    }
                }

                if (scanComplete) {
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Select node: find the entry equal to the next byte.
            val b = data[pos++].toInt() and 0xff
            val selectEnd = triePos + selectChunkCost
            while (true) {
                if (triePos == selectEnd) return result

                if (b == trie[triePos]) {
                    // Next steps sit selectChunkCost entries after their bytes. Entry i of the
                    // bytes pairs with entry i of the steps.
                    nextStep = trie[triePos + selectChunkCost]
                    // Fell off the end of the segment; advance to the next one.
                    if (pos == limit) {
                        currentHead = currentHead!!.next!!
                        pos = currentHead.pos
                        data = currentHead.data
                        limit = currentHead.limit
                        if (currentHead === head) {
                            currentHead = null // We were exhausted.
                        }
                    }
                    break
                }
                triePos++
            }
        }

        // A non-negative step is the matched index, a negative one the next node's position.
        if (nextStep >= 0) return nextStep
        // Negative steps hold the next node's position, so negate it back.
        triePos = -nextStep
    }

    // Reached only when the data ran out before the trie settled on an answer.
    if (selectTruncated) return -2
    return result
}
