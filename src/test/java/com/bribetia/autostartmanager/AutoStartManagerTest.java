/*
 * Robolectric tests that drive ManagerActivity and the AutoStartService it starts on a simulated
 * Phone, then check three things: the rows on screen, the enabled state of each receiver in the
 * package manager, and the receiver records read back through DatabaseOperater. Each test starts
 * from setUp's installs, launches the screen, then clicks rows, the add button or dialog buttons,
 * or sends broadcasts. The helpers run the main looper after each action so that posted work has
 * finished before anything is asserted.
 */
package com.bribetia.autostartmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.autostartmanager.database.DatabaseOperater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoStartManagerTest {

    private static final String MAIL = "com.example.mail";
    private static final String CHAT = "com.example.chat";
    private static final ComponentName MAIL_BOOT = new ComponentName(MAIL, MAIL + ".BootReceiver");
    private static final ComponentName MAIL_NET = new ComponentName(MAIL, MAIL + ".NetReceiver");
    private static final ComponentName CHAT_NET = new ComponentName(CHAT, CHAT + ".NetReceiver");

    /**
     * A new Phone per test, so installs, component states and the started service do not carry
     * over between tests.
     */
    private Phone phone;
    /**
     * The package manager that Phone.packages shadows, so states set here and states set by the
     * code under test are the same state.
     */
    private PackageManager pm;

    @Before
    public void setUp() {
        phone = new Phone();
        pm = phone.app.getPackageManager();
        phone.install(MAIL, "Mail", "/data/app/");
        phone.receiver(MAIL, MAIL_BOOT.getClassName(), Phone.BOOT);
        phone.receiver(MAIL, MAIL_NET.getClassName(), Phone.NET);
        phone.install(CHAT, "Chat", "/data/app/");
        phone.receiver(CHAT, CHAT_NET.getClassName(), Phone.NET);
        // The Clock app sits under /system/app/; it never appears in the expected names, and only
        // three receivers (Mail's two and Chat's one) are expected in the records.
        phone.install("com.example.clock", "Clock", "/system/app/");
        phone.receiver("com.example.clock", "com.example.clock.BootReceiver", Phone.BOOT);
    }

    @Test
    public void managerScreenListsEachDownloadedAppOnce() {
        ManagerActivity screen = phone.launch();

        assertEquals("Auto Start Manager", screen.getActionBar().getTitle().toString());
        // Only the two /data/app/ apps are listed, with Chat's row before Mail's.
        assertEquals(Arrays.asList("Chat", "Mail"), Phone.names(screen));
        for (View row : Phone.rows(screen)) {
            assertNotNull(((ImageView) row.findViewById(R.id.item_image)).getDrawable());
            assertEquals(View.VISIBLE, row.findViewById(R.id.item_remove).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_layout).getVisibility());
        assertEquals(screen.getString(R.string.list_msg), summary(screen));

        // The cursor is taken before the refresh broadcast so that the test can check it after the
        // adapter has been given a new one.
        Cursor shown = ((CursorAdapter) ((ListView) screen.findViewById(R.id.app_list)).getAdapter()).getCursor();
        phone.broadcast(new Intent(Constants.ACTION_UPDATE_UI));
        assertTrue("a refresh closes the cursor it replaces", shown.isClosed());

        // Clicking the home item must finish the activity.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removeButtonDisallowsTheAppAndEmptyListHidesHeader() {
        ManagerActivity screen = phone.launch();

        remove(screen, "Mail");
        assertEquals(Arrays.asList("Chat"), Phone.names(screen));
        // Removing Mail disables both of its receivers and leaves Chat's receiver enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(MAIL_BOOT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(MAIL_NET));
        // Each of Mail's two records reads allow 0 and state 2, where 2 is
        // COMPONENT_ENABLED_STATE_DISABLED.
        assertEquals(Arrays.asList("0/2", "0/2"), allowAndState(MAIL));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(CHAT_NET));

        remove(screen, "Chat");
        assertTrue(Phone.names(screen).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.view_layout).getVisibility());
        assertEquals(screen.getString(R.string.list_empty_msg), summary(screen));
    }

    @Test
    public void addDialogAllowsCheckedAppsAgain() {
        ManagerActivity screen = phone.launch();
        remove(screen, "Mail");
        remove(screen, "Chat");

        // With both apps removed, the dialog offers both, in the same Chat-then-Mail order.
        AlertDialog dialog = clickAdd(screen);
        assertEquals(Arrays.asList("Chat", "Mail"), choices(dialog));
        ListView choices = dialog.getListView();
        // Clicking positions 0 and 1 checks both choices before the positive button applies them.
        shadowOf(choices).performItemClick(0);
        shadowOf(choices).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();

        assertEquals(Arrays.asList("Chat", "Mail"), Phone.names(screen));
        // After the add, each record reads allow 1 and state 1, where 1 is
        // COMPONENT_ENABLED_STATE_ENABLED.
        assertEquals(Arrays.asList("1/1", "1/1"), allowAndState(MAIL));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(MAIL_BOOT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(CHAT_NET));
    }

    @Test
    public void addButtonWithNothingToAllowOrNothingChecked() {
        ManagerActivity screen = phone.launch();

        // With nothing removed, the add button shows a message instead of a list.
        AlertDialog none = clickAdd(screen);
        assertEquals(screen.getString(R.string.toask_no_more_app), shadowOf(none).getMessage().toString());

        remove(screen, "Mail");
        // A choice is checked and the dialog is then left with back, so that choice must not be
        // applied.
        AlertDialog backedOut = clickAdd(screen);
        shadowOf(backedOut.getListView()).performItemClick(0);
        backedOut.onBackPressed();
        // The reopened dialog starts with nothing checked, so pressing the positive button closes
        // it, leaves Mail's receiver disabled and leaves the list showing only Chat.
        AlertDialog dialog = clickAdd(screen);
        assertEquals(screen.getString(R.string.dialog_msg), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Chat"), Phone.names(screen));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(MAIL_BOOT));
    }

    @Test
    public void serviceRecordsDownloadedReceiversAndAppliesTheirStateAtStartAndDestroy() {
        ManagerActivity screen = phone.launch();

        // The joined columns 2, 4, 3 and 8 give package, receiver class, label and action for each
        // record. The list is sorted because the test does not rely on the order of the query.
        assertEquals(Arrays.asList(
            CHAT + "/" + CHAT_NET.getClassName() + "/Chat/" + Constants.APP_ACTION_NETWORD,
            MAIL + "/" + MAIL_BOOT.getClassName() + "/Mail/" + Constants.APP_ACTION_BOOT,
            MAIL + "/" + MAIL_NET.getClassName() + "/Mail/" + Constants.APP_ACTION_NETWORD), sorted(recorded(null, 2, 4, 3, 8)));

        remove(screen, "Mail");
        // The receiver is enabled behind the app's back; destroying the service must set it back
        // to the recorded disabled state.
        pm.setComponentEnabledSetting(MAIL_BOOT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        phone.service.destroy();
        Phone.idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(MAIL_BOOT));

        pm.setComponentEnabledSetting(MAIL_BOOT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Dropping the controller makes the next launch create a fresh service, whose start also
        // applies the recorded state.
        phone.service = null;
        phone.launch();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(MAIL_BOOT));
        // Still three records after a second service start, so the receivers are not recorded
        // twice.
        assertEquals(3, recorded(null, 0).size());
    }

    @Test
    public void installedAppIsListedAndRemovedAppLeavesTheList() {
        ManagerActivity screen = phone.launch();

        phone.install("com.example.news", "News", "/data/app/");
        phone.receiver("com.example.news", "com.example.news.BootReceiver", Phone.BOOT);
        phone.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
        assertEquals(Arrays.asList("Chat", "Mail", "News"), Phone.names(screen));

        // The receivers and the package are taken out of the simulated phone before the removal
        // broadcast, so the refresh no longer finds Mail. Its records are expected to be gone
        // afterwards.
        phone.packages.removeReceiver(MAIL_BOOT);
        phone.packages.removeReceiver(MAIL_NET);
        phone.packages.removePackage(MAIL);
        phone.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + MAIL)));
        assertEquals(Arrays.asList("Chat", "News"), Phone.names(screen));
        assertTrue(allowAndState(MAIL).isEmpty());
    }

    @Test
    public void localeChangeRereadsAppNames() {
        ManagerActivity screen = phone.launch();

        // The labels are changed in place on the installed packages, and only the locale broadcast
        // makes the screen read them again.
        phone.packages.getInternalMutablePackageInfo(MAIL).applicationInfo.nonLocalizedLabel = "Courrier";
        phone.packages.getInternalMutablePackageInfo(CHAT).applicationInfo.nonLocalizedLabel = "Discussion";
        phone.broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // The rows keep Chat's position before Mail's, so the list is not re-sorted by the new
        // labels.
        assertEquals(Arrays.asList("Discussion", "Courrier"), Phone.names(screen));
    }

    @Test
    public void appComingToTheFrontGetsItsReceiversBack() {
        ManagerActivity screen = phone.launch();
        remove(screen, "Mail");
        remove(screen, "Chat");

        // This broadcast carries the create tag and Mail's package name as extras.
        Intent front = new Intent(Constants.ACTIVITY_ACTION);
        front.putExtra("action", Constants.ACTIVITY_CREATE_TAG);
        front.putExtra("package", MAIL);
        phone.broadcast(front);

        // Mail's receivers are enabled in the package manager, while Chat's receiver stays
        // disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(MAIL_BOOT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(MAIL_NET));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(CHAT_NET));
        // Mail's records still read allow 0 and state 2, so bringing the app to the front changes
        // only the live component state, not the stored one.
        assertEquals(Arrays.asList("0/2", "0/2"), allowAndState(MAIL));
    }

    @Test
    public void launchRefreshesReceiverStateChangedOutsideTheApp() {
        phone.launch();
        // Chat's receiver is disabled outside the app between two launches.
        pm.setComponentEnabledSetting(CHAT_NET, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        ManagerActivity screen = phone.launch();

        // The second launch picks that change up: Chat leaves the list, its record reads 0/2 and
        // the add dialog offers it.
        assertEquals(Arrays.asList("Mail"), Phone.names(screen));
        assertEquals(Arrays.asList("0/2"), allowAndState(CHAT));
        assertEquals(Arrays.asList("Chat"), choices(clickAdd(screen)));
    }

    /**
     * Sorts the list in place and returns the same list, so the call can sit inside an assertion.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /** The names that the add dialog offers. */
    private static List<String> choices(AlertDialog dialog) {
        List<String> names = new ArrayList<String>();
        for (View row : Phone.rows(dialog.getListView())) {
            // Each dialog row is itself the TextView that holds the app's name.
            names.add(((TextView) row).getText().toString());
        }
        return names;
    }

    private static String summary(ManagerActivity screen) {
        return ((TextView) screen.findViewById(R.id.list_summery_msg)).getText().toString();
    }

    private static void remove(ManagerActivity screen, String name) {
        // Clicks the remove button on every row whose name matches, then runs the looper once
        // after the loop.
        for (View row : Phone.rows(screen)) {
            if (((TextView) row.findViewById(R.id.item_appname)).getText().toString().equals(name)) {
                row.findViewById(R.id.item_remove).performClick();
            }
        }
        Phone.idle();
    }

    private static AlertDialog clickAdd(ManagerActivity screen) {
        screen.findViewById(R.id.button_add).performClick();
        Phone.idle();
        // Because the looper has just run, the latest alert dialog is the one this click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** "allow/state" of each of the package's recorded receivers. */
    private List<String> allowAndState(String pkg) {
        // Column 7 is read as the allow value and column 5 as the state value.
        return recorded(pkg, 7, 5);
    }

    /** The columns of each recorded receiver (of pkg, or of all for null), joined by "/". */
    private List<String> recorded(String pkg, int... columns) {
        // A null pkg passes no selection and no arguments, so the query covers the records of
        // every package.
        Cursor c = new DatabaseOperater(phone.app).fetchDataWithGroupBy(
            pkg == null ? null : "package_name = ?", pkg == null ? null : new String[]{pkg}, false);
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int column : columns) {
                // A "/" is added only in front of the second and later values, so a row with one
                // column has no separator.
                row.append(row.length() == 0 ? "" : "/").append(c.getString(column));
            }
            values.add(row.toString());
        }
        // The cursor is closed once all its rows have been copied into the list.
        c.close();
        return values;
    }
}
