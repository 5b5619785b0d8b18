package app.format;

import java.util.Date;

import org.joda.time.ReadablePeriod;

/** Converts a date to a label. */
public interface DateLabeler {
	/**
	 * Returns the label text for the given date.
	 */
	String formatDate(Date date);

	ReadablePeriod period();
}
