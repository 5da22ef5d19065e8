/*
 * Abstract base whose subclasses supply thread dispatch, path building, font-result callbacks,
 * release and suppressed-exception handling. It also gives default TemporalAccessor behavior that
 * relies on the subclass's isSupported and getLong. get reads the long value through getLong and
 * checks it against range. query reports no zone, chronology or precision. range gives supported
 * ChronoFields their fixed range and lets any other field refine its own range against this
 * object.
 */
package androidx.transition;

import android.graphics.Path;
import android.graphics.Typeface;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalAmount;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;
import org.threeten.bp.temporal.ValueRange;

public abstract class PathMotion implements TemporalAmount, TemporalAccessor {
    public abstract void executeOnDiskIO(Runnable runnable);

    public abstract Path getPath(float f, float f2, float f3, float f4);

    public abstract boolean isMainThread();

    public abstract void onFontRetrievalFailed(int i);

    public abstract void onFontRetrieved(Typeface typeface, boolean z);

    public abstract void postToMainThread(Runnable runnable);

    public abstract void release();

    public abstract void addSuppressedException(Throwable th, Throwable th2);

    @Override // org.threeten.bp.temporal.TemporalAccessor
    public int get(TemporalField field) {
        // checkValidIntValue throws if the long value lies outside the range or cannot be held in
        // an int.
        return range(field).checkValidIntValue(getLong(field), field);
    }

    @Override // org.threeten.bp.temporal.TemporalAccessor
    public <R> R query(TemporalQuery<R> query) {
        // These three queries answer null, which says this accessor has no zone, chronology or
        // precision; any other query decides for itself through queryFrom.
        if (query == TemporalQueries.ZONE_ID || query == TemporalQueries.CHRONO || query == TemporalQueries.PRECISION) {
            return null;
        }
        return query.queryFrom(this);
    }

    @Override // org.threeten.bp.temporal.TemporalAccessor
    public ValueRange range(TemporalField field) {
        if (field instanceof ChronoField) {
            if (isSupported(field)) {
                return field.range();
            }
            // A ChronoField that isSupported rejects leads to this exception rather than a range.
            throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
        }
        return field.rangeRefinedBy(this);
    }
}
