/*
 * The arrays are final only as references; their elements are public, so any code can overwrite
 * them.
 */
package app.res;

/** Attribute id arrays used for styleable lookups. */
public final class ResourceIds {
    public static final int[] themeAttrIds = {
            2130969254,
            2130969751,
    };
    public static final int[] styleAttrIds = {
            16842931,
            2130969266,
            2130969267,
            2130969268,
            2130969317,
            2130969327,
            2130969328,
    };
}
