/*
 * Maps small integer codes to fixed names: codes 1 to 6 give progress field names and codes 1 to 2
 * give policy names.
 */
package androidx.work;

public final class EnumStrings {
    public static String progressFieldName(int field) {
        // Any code outside 1 to 6 returns the literal text "null", not a null reference.
        return field == 1 ? "ElapsedTime" : field == 2 ? "UploadRate" : field == 3 ? "Progress" : field == 4 ? "UploadedFiles" : field == 5 ? "RemainingFiles" : field == 6 ? "TotalFiles" : "null";
    }

    public static String stringValueOf(int policy) {
        return policy == 1 ? "EXPONENTIAL" : policy == 2 ? "LINEAR" : "null";
    }
}
