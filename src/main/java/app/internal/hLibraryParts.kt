// Library internals (CardView, Material shapes, AppOps, durations) that R8 merged into h; nothing
// in the app calls them and their types are not public, so this file stays out of the build.
package app.internal

object hLibraryParts {
    // Applies the padding to the card background and updates the card's shadow padding.
    fun B(delegate: CardDelegate, padding: Float) {
        val background = p(delegate)
        val cardDelegate = delegate as CardView.a
        val useCompatPadding = cardDelegate.`this$0`.useCompatPadding
        val cardView = cardDelegate.`this$0`
        val preventCornerOverlap = cardView.preventCornerOverlap
        // The background changes only when the padding or either flag differs, so a repeated call
        // with the same values skips updateBounds and the redraw.
        if (padding != background.padding || background.insetForPadding != useCompatPadding || background.insetForRadius != preventCornerOverlap) {
            background.padding = padding
            background.insetForPadding = useCompatPadding
            background.insetForRadius = preventCornerOverlap
            background.updateBounds(null)
            background.invalidateSelf()
        }
        // Without compat padding the content padding is zeroed. With it, padding is derived from
        // the background's padding and radius and rounded up (3.2 becomes 4), then applied equally
        // to left and right and to top and bottom.
        if (!cardView.useCompatPadding) {
            cardDelegate.a(0, 0, 0, 0)
        } else {
            // Read back from the background after the update above, so the padding just stored
            // serves as the elevation here.
            val elevation = p(delegate).padding
            val radius = p(delegate).radius
            val horizontalPadding = Math.ceil(CardPadding.horizontal(elevation, radius, cardView.preventCornerOverlap).toDouble()).toInt()
            val verticalPadding = Math.ceil(CardPadding.vertical(elevation, radius, cardView.preventCornerOverlap).toDouble()).toInt()
            cardDelegate.a(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }

    /**
     * Returns a new, empty map that keeps keys sorted by natural ordering and allows concurrent
     * reads and writes.
     */
    fun e(): Any {
        return ConcurrentSkipListMap<Any, Any>()
    }

        /**
         * Elevation is set only when the background is a ShapeBackground; a null or other
         * background is left alone.
         */
        @JvmStatic
        fun A(view: View, elevation: Float) {
            val background: Drawable? = view.background
            if (background is ShapeBackground) {
                background.setElevation(elevation)
            }
        }

        /**
         * Reapplies the ancestor elevation through D, but only for a ShapeBackground.
         */
        @JvmStatic
        fun C(view: View) {
            val background: Drawable? = view.background
            if (background is ShapeBackground) {
                D(view, background)
            }
        }

        // Sums the elevation of all ancestor views and applies it when the elevation overlay is enabled.
        @JvmStatic
        fun D(view: View, drawable: ShapeBackground) {
            // With no overlay, or a disabled one, no ancestors are walked. The loop stops at the
            // first parent that is not a View; for example, ancestors with elevations 2 and 4 sum
            // to 6.
            val overlay = drawable.state.elevationOverlay
            if (overlay != null && overlay.enabled) {
                var parent: ViewParent? = view.parent
                var parentElevation = 0.0f
                while (parent is View) {
                    parentElevation += ViewSupport.Api21.getElevation(parent)
                    parent = parent.parent
                }
                val state = drawable.state
                // updateZ runs only when the summed elevation actually changed.
                if (state.parentAbsoluteElevation != parentElevation) {
                    state.parentAbsoluteElevation = parentElevation
                    drawable.updateZ()
                }
            }
        }

        // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied.
        @JvmStatic
        fun h(
            ctx: Context,
            perm: String,
        ): Int {
            // The permission is checked for this process's pid and uid. A denied permission
            // returns -1 before any app-op lookup, and a permission with no app op counts as
            // granted.
            val pid: Int = Process.myPid()
            val uid: Int = Process.myUid()
            var packageName: String? = ctx.packageName
            if (ctx.checkPermission(perm, pid, uid) == -1) return -1
            val op: String = AppOpsHelper.permissionToOp(perm) ?: return 0
            // With no package name on the context, the first package listed for the uid is used;
            // no package at all returns -1.
            if (packageName == null) {
                val pkgs: Array<String>? = ctx.packageManager
                    .getPackagesForUid(uid)
                if (pkgs == null || pkgs.size <= 0) {
                    return -1
                }
                packageName = pkgs[0]
            }
            val currentUid: Int = Process.myUid()
            val currentPackageName: String? = ctx.packageName
            // The direct check runs only when the uid and package still match the current process;
            // otherwise the op is noted as a proxy op for packageName.
            val mode: Int = if (currentUid == uid && Objects.equals(currentPackageName, packageName)) {
                // On API 29 and up the op is checked for the calling uid, and only if that result
                // is 0 it is checked again for this uid with the context's op package name; the
                // last result decides.
                if (Build.VERSION.SDK_INT >= 29) {
                    val appOpsManager: AppOpsManager = AppOpsApi29.getAppOpsManager(ctx)
                    val callingUid: Int = Binder.getCallingUid()
                    var m: Int = AppOpsApi29.checkOpNoThrow(
                        appOpsManager, op, callingUid,
                        packageName
                    )
                    if (m == 0) {
                        m = AppOpsApi29.checkOpNoThrow(
                            appOpsManager, op, uid,
                            AppOpsApi29.getOpPackageName(ctx)
                        )
                    }
                    m
                } else {
                    AppOpsHelper.noteProxyOpNoThrow(
                        AppOpsHelper.getSystemService(
                            ctx,
                            AppOpsManager::class.java
                        ), op, packageName
                    )
                }
            } else {
                AppOpsHelper.noteProxyOpNoThrow(
                    AppOpsHelper.getSystemService(
                        ctx,
                        AppOpsManager::class.java
                    ), op, packageName
                )
            }
            // Any mode other than MODE_ALLOWED maps to -2.
            return if (mode != AppOpsManager.MODE_ALLOWED) {
                -2
            } else {
                0
            }
        }

        /**
         * Units declared no later than SECONDS convert straight to nanoseconds and shift left one,
         * leaving the low bit 0. For example, 3 seconds is 3,000,000,000 ns and is stored as
         * 6,000,000,000. Larger units go through I, which range-checks first.
         */
        @JvmStatic
        fun H(value: Int, unit: DurationUnit): Long {
            return if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
                HelperUtils.convertDurationUnit(value.toLong(), unit, DurationUnit.NANOSECONDS) shl 1
            } else {
                I(value.toLong(), unit)
            }
        }

        // Values that fit in nanoseconds are stored as nanoseconds shifted left; others as clamped milliseconds with the low bit set.
        @JvmStatic
        fun I(value: Long, unit: DurationUnit): Long {
            // The bound is expressed in the caller's unit, so the range check needs no overflowing
            // conversion. For example, 1 minute is inside it and becomes 60,000,000,000 ns, stored
            // as 120,000,000,000 with the low bit 0.
            val maxNsInUnit: Long = HelperUtils.convertDurationUnit(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
            if (-maxNsInUnit <= value && value <= maxNsInUnit) {
                return HelperUtils.convertDurationUnit(value, unit, DurationUnit.NANOSECONDS) shl 1
            } else {
                return (DurationUnit.MILLISECONDS.b().convert(value, unit.b()).coerceIn(-4611686018427387903L, 4611686018427387903L) shl 1) + 1L
            }
        }

        /**
         * Corner type 1 yields a cut corner; every other value, including 0 and negatives, yields
         * a rounded one.
         */
        @JvmStatic
        fun j(cornerType: Int): CornerStyle {
            return if (cornerType == 1) CutCorner() else RoundCorner()
        }

        /**
         * A delegate or background of another type throws ClassCastException.
         */
        @JvmStatic
        fun p(delegate: CardDelegate): RoundRectBackground {
            return (delegate as CardView.a).a as RoundRectBackground
        }

        /**
         * Fills a missing editor hint from the nearest ancestor that is a HintProvider. Nothing
         * changes when there is no connection, when a hint is already set, or when no ancestor
         * provides one. The first provider found wins even if its hint is null.
         */
        @JvmStatic
        fun y(connection: InputConnection?, info: EditorInfo, view: View) {
            if (connection == null || info.hintText != null) {
                return
            }

            var parentObject: Any? = view.parent
            while (parentObject is View) {
                if (parentObject is HintProvider) {
                    info.hintText = parentObject.getHint()
                    return
                }
                parentObject = parentObject.parent
            }
        }
}
