/*
 * Holds a shared singleton typed as a chat message-list Formatter, plus a helper that joins a
 * string with a temporal field's text.
 */
package androidx.transition;

import com.stfalcon.chatkit.messages.MessagesListAdapter;

import org.threeten.bp.temporal.TemporalField;

public final class UnsupportedFieldMessage implements MessagesListAdapter.Formatter {
    public static final UnsupportedFieldMessage INSTANCE = new UnsupportedFieldMessage();

    public static String concat(String str, TemporalField temporalField) {
        // Plain string concatenation, so a null field adds the text "null".
        return str + temporalField;
    }
}
