/*
 * Runs once at process start, after the base library setup: it starts Crashlytics crash reporting,
 * then gives the app-ad storage and screen utility singletons the application object.
 */
package com.book;

import com.cyrinix.book.LibraryApplication;
import com.book.appad.AppAdStorage;
import com.book.util.ScreenUtil;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class BookApplication extends LibraryApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        AppAdStorage.getInstance().init(this);
        ScreenUtil.getInstance().init(this);
    }
}
