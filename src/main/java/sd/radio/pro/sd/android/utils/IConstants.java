package sd.radio.pro.sd.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the screens.
 */
public interface IConstants {

    /**
     * Record start times on screen, e.g. "23/06/2016 14:05". SimpleDateFormat is not thread-safe,
     * so use it on the UI thread only.
     */
    SimpleDateFormat DISPLAY_DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
}
