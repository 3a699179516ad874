package app.medicalid.profile.ui.measure.convert;

import android.content.Context;

/**
 * Base for formatters bound to one unit; V is the type a stored value splits into.
 */
public abstract class ValueFormatter<T, V> {

        public final T value;

        public ValueFormatter(T value) {
            this.value = value;
        }

        /**
         * Converts a value stored in base units to the text shown for this unit.
         *
         * @param stored stored value in base units
         * @return formatted text
         */
        public abstract String format(Context context, double stored);
    }
