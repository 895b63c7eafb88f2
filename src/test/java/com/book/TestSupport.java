package com.book;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.book.activity.AdsActivity;
import com.book.activity.MainActivity;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.util.BookmarkAnalyzer;
import com.cyrinix.book.widget.BookWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Starts the launcher as Android does and waits until the book is loaded and drawn. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Singletons that hold the previous test's application, and the start-up flags. */
    public static void reset() throws Exception {
        // The BookmarkAnalyzer singleton keeps the context it was built with. Each test gets a new
        // application, so the field is cleared by reflection, and the next getInstance builds a
        // new instance.
        Field field = BookmarkAnalyzer.class.getDeclaredField("m_instance");
        field.setAccessible(true);
        field.set(null, null);
        // Off by default, so a start shows neither the rating request nor the app-ad dialog;
        // StartDialogsTest turns them on again.
        AdsActivity.firstLoad = false;
        AdsActivity.showAdDialog = false;
    }

    public static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitReady();
        // A first draw of the widget lays out and renders the page, as the first frame on a device
        // would.
        draw(widget());
        return controller;
    }

    /** Lets the book load off the main thread, then runs what it posts. */
    public static void waitReady() throws InterruptedException {
        // Waits at most 500 × 10 ms = 5 s. On timeout it goes on without failing, and the
        // assertions that follow report it.
        for (int i = 0; i < 500 && !LibraryApplication.getInstance().isReady(); i++)
            Thread.sleep(10);
        // A further 200 ms after ready, for what the loader posts once ready; idle then runs it on
        // the main looper.
        Thread.sleep(200);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BookWidget widget() {
        return LibraryApplication.getInstance().getBookWidget();
    }

    /** Draws the view as the screen would, and runs what the drawing posts. */
    public static Bitmap draw(View view) {
        // The view must already be laid out: Bitmap.createBitmap throws when the width or height
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        idle();
        return bitmap;
    }
}
