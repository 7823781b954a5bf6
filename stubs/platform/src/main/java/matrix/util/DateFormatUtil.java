// Stands in for the platform API: the platform's date format.
package matrix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import matrix.db.Context;

public class DateFormatUtil {
	public static DateFormat initDateFormat(Context context, Locale locale) {
		return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", locale);
	}
}
