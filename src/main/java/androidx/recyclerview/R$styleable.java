/*
 * Holds the attribute id array used to read styled RecyclerView attributes.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969307, 2130969699, 2130969772, 2130969783};
}
