/*
 * Extends the library application's startup by registering Crashlytics crash reporting via Fabric
 * and initializing the ScreenUtil singleton.
 */
package com.book;

import com.cyrinix.book.LibraryApplication;
import com.book.util.ScreenUtil;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class BookApplication extends LibraryApplication {



    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        ScreenUtil.getInstance().init(this);
    }
}
