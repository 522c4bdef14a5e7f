package com.bribetia.autostartmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part under Robolectric for the start and the tests: installs other apps,
 * creates the AutoStartService that ManagerActivity starts and lets the main looper run.
 */
class Phone {

    static final String BOOT = "android.intent.action.BOOT_COMPLETED";
    static final String NET = "android.net.conn.CONNECTIVITY_CHANGE";

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    ServiceController<AutoStartService> service;
    private int startId;

    /** Installs an app from dir (/data/app/ or /system/app/). */
    void install(String pkg, String label, String dir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = dir + pkg + ".apk";
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
    }

    /** Gives an installed app a receiver of action. */
    void receiver(String pkg, String cls, String action) {
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = pkg;
        receiver.name = cls;
        receiver.applicationInfo = packages.getInternalMutablePackageInfo(pkg).applicationInfo;
        packages.addOrUpdateReceiver(receiver);
        packages.addIntentFilterForReceiver(new ComponentName(pkg, cls), new IntentFilter(action));
    }

    /** Launches ManagerActivity and hands the intent it started to the service, created once. */
    ManagerActivity launch() {
        ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        service = service == null ? Robolectric.buildService(AutoStartService.class, started).create()
            : service.withIntent(started);
        service.startCommand(0, ++startId);
        idle();
        return activity;
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of ManagerActivity's list. */
    static List<View> rows(ManagerActivity activity) {
        return rows((ListView) activity.findViewById(R.id.app_list));
    }

    /** The rows of a list, as the screen shows them. */
    static List<View> rows(ListView list) {
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> names(ManagerActivity activity) {
        List<String> names = new ArrayList<String>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.item_appname)).getText().toString());
        }
        return names;
    }
}
