// Stand-in for the old Android support library's ContextCompat; hands on to the framework.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Always calls Context.getColor, unlike the library, which falls back below API 23.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
