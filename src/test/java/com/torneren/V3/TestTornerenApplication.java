package com.torneren.V3;

import com.torneren.V3.widget.TopToast;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The application Robolectric runs the tests with (it picks this "Test" name beside the manifest's
 * application). Each test starts without a top bar: the one an earlier test showed belonged to a
 * window that is gone, and reads its settings from its own application, not from the preferences
 * object that an earlier test's application handed out. This host has no Google Play services:
 * binding their advertising-ID service fails, as on a phone without them (Robolectric would report
 * it bound and never connect it, and the Facebook SDK's start task would wait for it for ever).
 */
public class TestTornerenApplication extends TornerenApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
        ReflectionHelpers.setStaticField(TopToast.class, "isShowing", false);
        ReflectionHelpers.setStaticField(TopToast.class, "instance", null);
        ReflectionHelpers.setStaticField(RecorderPreferences.class, "prefs", null);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
