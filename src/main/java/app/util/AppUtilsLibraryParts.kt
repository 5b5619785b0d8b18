// Library internals (colours, okhttp host parsing, coroutine start, scroll and discount tags) that R8
// merged into AppUtils; nothing in the app calls them and their types are not public, so this file
// stays out of the build.
package app.util

/**
 * Helpers for colour maths, attribute colour lookup, starting a coroutine and host-name
 * normalisation; apart from the XYZ array held by ColorMath.tempXyz they keep no state.
 */
object AppUtilsLibraryParts {
    fun onScrolled(listener: ScrollListener, dx: Float, dy: Float) {
        throw NullPointerException()
    }

        @JvmStatic
        fun isLightColor(color: Int): Boolean {
            if (color != Color.TRANSPARENT) {
                // Converts the colour to XYZ and checks the luminance component
                val tempArray = ColorMath.tempXyz
                // The XYZ array is reused from ColorMath.tempXyz and is created with three slots
                // only when none is stored yet.
                var outXyz = tempArray.get() as DoubleArray?
                if (outXyz == null) {
                    outXyz = DoubleArray(3)
                    tempArray.set(outXyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (outXyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }
                // Each channel is scaled to 0..1 and linearised by the sRGB rule: values under
                // 0.04045 are divided by 12.92, and larger ones go through the 2.4 power curve.
                var sr = red / 255.0
                sr = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
                var sg = green / 255.0
                sg = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
                var sb = blue / 255.0
                sb = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
                outXyz[0] = (0.1805 * sb + (0.3576 * sg + 0.4124 * sr)) * 100.0
                outXyz[1] = (0.0722 * sb + (0.7152 * sg + 0.2126 * sr)) * 100.0
                outXyz[2] = (sb * 0.9505 + (sg * 0.1192 + sr * 0.0193)) * 100.0
                if (outXyz[1] / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun setTagValue(view: View, listener: DiscountCodeCopyListener) {
            // The listener is stored under the discount_code_text_view id, so it must be read back
            // with that same key and does not replace the view's untagged tag.
            view.setTag(R.id.discount_code_text_view, listener)
        }

        @JvmStatic
        fun startCoroutineSafely(
            block: TwoArgFunction,
            receiver: a_2,
            completion: a_2,
        ) {
            // Builds an unintercepted coroutine from block, receiver and completion, wraps it with
            // its interceptor and passes it with Unit to d_2.d.
            try {
                d_2.d(
                    CoroutineIntrinsics.intercepted(
                        CoroutineIntrinsics.createUnintercepted(block, receiver, completion)
                    ), Unit, null
                )
            } catch (e: Throwable) {
                // If starting throws, the completion is first resumed with the failure and the
                // same throwable is then rethrown, so both the caller and the completion see it.
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun resolveColorAttr(context: Context, attrResId: Int, defaultColor: Int): Int {
            val tv = AttrResolver.resolve(context, attrResId)
            // An attribute that resolves to a resource id is loaded through ColorCompat, and an
            // inline value such as #FF0000 returns its raw data. An attribute that does not
            // resolve returns defaultColor.
            return tv?.run {
                if (resourceId != 0) {
                    ColorCompat.getColor(context, resourceId)
                } else data
            } ?: defaultColor
        }

        @JvmStatic
        fun resolveViewColor(view: View, def: Int): Int {
            // Unlike resolveColorAttr there is no default: a resolution failure throws from
            // AttrResolver.resolveOrThrow, which also receives the view's canonical class name.
            val tv = AttrResolver.resolveOrThrow(view.context, view.javaClass.canonicalName, def)
            return if (tv.resourceId != 0) {
                ColorCompat.getColor(view.context, tv.resourceId)
            } else tv.data
        }

        @JvmStatic
        fun scaleAlpha(scale: Float, backgroundColor: Int, color: Int): Int {
            // The colour's own alpha is scaled and rounded before compositing. Alpha 255 with
            // scale 0.5 gives round(127.5) = 128, and that half-opaque colour is then laid over
            // backgroundColor.
            return ColorMath.composite(
                ColorMath.withAlpha(color, Math.round(Color.alpha(color) * scale)),
                backgroundColor)
        }

        @JvmStatic
        fun normalizeHost(host: String): String? {
            // Hosts that contain a colon are treated as IPv6 literals, with or without brackets,
            // and come back in compressed text. All other hosts go through IDNA. For example
            // "[::1]" gives "::1" and "Example.COM" gives "example.com", while an unparsable
            // literal or a name with forbidden characters gives null.
            if (host.contains(":")) {
                // IPv6 literal, optionally wrapped in brackets.
                val inetAddress = when {
                    host.startsWith("[") && host.endsWith("]") -> {
                        parseIpv6(1, host.length - 1, host)
                    }
                    else -> {
                        parseIpv6(0, host.length, host)
                    }
                } ?: return null
                val address = inetAddress.address
                if (address.size == 16) {
                    // IPv6 address: find the longest run of zero groups to compress with "::".
                    var longestRunOffset = -1
                    var longestRunLength = 0
                    var i = 0
                    while (i < address.size) {
                        var runOffset = i
                        // Each pass walks from i over consecutive all-zero 16-bit groups. i then
                        // jumps past the run and past the nonzero group that ended it.
                        while (runOffset < 16 && address[runOffset].toInt() == 0 && address[runOffset + 1].toInt() == 0) {
                            runOffset += 2
                        }
                        val runLength = runOffset - i
                        // Only runs of at least two zero groups (4 bytes) qualify, and the first
                        // of equal runs wins, so a lone zero group is printed as 0.
                        if (runLength > longestRunLength && runLength >= 4) {
                            longestRunOffset = i
                            longestRunLength = runLength
                        }
                        i = runOffset + 2
                    }
                    val result = TextBuffer()
                    i = 0
                    while (i < address.size) {
                        // For ::1 the run starts at 0 with length 14: one ':' is written, i jumps
                        // to 14, and the last group adds ':' and '1'.
                        if (i == longestRunOffset) {
                            result.writeByte(':'.code)
                            i += longestRunLength
                            // A run that reaches the end needs a second colon, so 1:: ends with
                            // "::" rather than a single colon.
                            if (i == 16) {
                                result.writeByte(':'.code)
                            }
                        } else {
                            if (i > 0) {
                                result.writeByte(':'.code)
                            }
                            result.writeHex(
                                ((address[i].toInt() and 0xff) shl 8) or
                                        (address[i + 1].toInt() and 0xff)
                            )
                            i += 2
                        }
                    }
                    return result.readString(result.size, Charsets.UTF_8)
                }
                if (address.size != 4) {
                    throw AssertionError("Invalid IPv6 address: '$host'")
                }
                // An IPv4-mapped IPv6 address.
                return inetAddress.hostAddress
            }

            try {
                // Canonicalize the host name using java.net and convert to lowercase.
                val encoded = IDN.toASCII(host).lowercase(Locale.US)
                if (encoded.isEmpty()) return null

                // Confirm that the normalized result contains no forbidden characters.
                for (i in 0 until encoded.length) {
                    val c = encoded[i]
                    // Control characters, non-ASCII characters and the listed delimiters (space,
                    // #, %, /, :, ?, @, brackets and backslash) reject the whole name.
                    if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                        return null
                    }
                }

                return encoded
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        @JvmStatic
        @Throws(UnknownHostException::class)
        fun parseIpv6(pos: Int, limit: Int, input: String): InetAddress? {
            var pos = pos
            val address = ByteArray(16)
            var pointer = 0
            var compressionOffset = -1
            var groupOffset = -1
            while (pos < limit) {
                // Too many groups.
                if (pointer == address.size) return null

                if (pos + 2 <= limit && input.startsWith("::", pos)) {
                    // Only one "::" compression is allowed.
                    if (compressionOffset != -1) return null
                    // The pointer moves two bytes past "::" because the compression stands for at
                    // least one zero group; compressionOffset marks where the groups after it
                    // begin.
                    pointer += 2
                    compressionOffset = pointer
                    if (pos + 2 == limit) break
                    // Too many groups.
                    if (pointer == address.size) return null
                    groupOffset = pos + 2
                } else {
                    if (pointer != 0) {
                        if (!input.startsWith(":", pos)) {
                            // A '.' means the previous group starts an IPv4 suffix.
                            if (input.startsWith(".", pos)) {
                                // The group just parsed is reread as the first decimal octet, so
                                // dotOffset starts at that group's two bytes and the dotted part
                                // overwrites them.
                                var dotOffset = pointer - 2
                                val firstOctetOffset = dotOffset
                                var octetEnd: Int
                                while (groupOffset < limit) {
                                    if (dotOffset == 16) return null
                                    if (dotOffset != firstOctetOffset) {
                                        if (input[groupOffset] != '.') {
                                            return null
                                        }
                                        groupOffset++
                                    }
                                    var octet = 0
                                    octetEnd = groupOffset
                                    while (octetEnd < limit) {
                                        val c = input[octetEnd]
                                        if (c < '0' || c > '9') break
                                        // Leading zeros are not allowed.
                                        if (octet == 0 && groupOffset != octetEnd) {
                                            return null
                                        }
                                        octet = octet * 10 + (c - '0')
                                        if (octet > 255) return null
                                        octetEnd++
                                    }
                                    if (octetEnd - groupOffset == 0) return null
                                    address[dotOffset] = octet.toByte()
                                    dotOffset++
                                    groupOffset = octetEnd
                                }
                                // Exactly four octets end two bytes past pointer. In that case the
                                // IPv4 part fills its four bytes and the scan stops; any other
                                // count falls through to null.
                                if (dotOffset == pointer + 2) {
                                    pointer += 2
                                    break
                                }
                            }
                            return null
                        }
                        pos++
                    }
                    groupOffset = pos
                }

                // Parse a group of one to four hex digits.
                pos = groupOffset
                var groupValue = 0
                while (pos < limit) {
                    val hexDigit = NetUtils.parseHexDigit(input[pos])
                    if (hexDigit == -1) break
                    groupValue = (groupValue shl 4) + hexDigit
                    pos++
                }
                val groupLength = pos - groupOffset
                // A group must have one to four hex digits, so "12345" is rejected, and so is a
                // trailing single colon, which leaves an empty group.
                if (groupLength == 0 || groupLength > 4) {
                    return null
                }
                // Store the 2-byte result in the address.
                address[pointer++] = (groupValue ushr 8 and 0xff).toByte()
                address[pointer++] = (groupValue and 0xff).toByte()
            }
            // A short address without "::" is invalid. With it, the bytes written after
            // compressionOffset are moved to the end, and the gap left behind is filled with
            // zeros.
            if (pointer != address.size) {
                if (compressionOffset == -1) return null
                val length = pointer - compressionOffset
                System.arraycopy(
                    address,
                    compressionOffset,
                    address,
                    address.size - length,
                    length
                )
                Arrays.fill(
                    address,
                    compressionOffset,
                    address.size - pointer + compressionOffset,
                    0.toByte()
                )
            }
            return InetAddress.getByAddress(address)
        }
}
