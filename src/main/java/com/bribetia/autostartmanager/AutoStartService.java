/*
 * Keeps a database of the boot and connectivity-change receivers of apps outside /system, and
 * switches those receivers on or off through PackageManager. The receiver turns broadcasts into
 * numbered messages for the handler: package installs and removals, locale changes, allow and
 * disallow requests and activity events. For each message the handler opens the database, runs the
 * matching update, closes the database and broadcasts ACTION_UPDATE_UI. The DatabaseOperater field
 * is shared state: handler messages and first-run setup open it lazily and release it when done,
 * so helpers that use it assume it is already open. On creation the service fills the database on
 * first run, registers its receivers and then queues a pass that pushes every stored state back
 * onto its component.
 */
package com.bribetia.autostartmanager;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bribetia.autostartmanager.database.DatabaseHelper;
import com.bribetia.autostartmanager.database.DatabaseOperater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutoStartService extends Service {

	private static String TAG = "AutoStartService";
	/**
	 * When false, the verbose logs guarded by this flag are skipped; the unguarded Log calls still
	 * run.
	 */
	private static boolean DEBUG = false;
	/**
	 * Null whenever no database work is in progress; openDb and closeDb create and release it
	 * around each unit of work.
	 */
	private DatabaseOperater mDatabaseOperater;
	private SharedPreferences mPreference;
	private PackageManager pm;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the service, and all database work runs there one message at a time. Codes: 1
	 * removed, 2 added, 3 locale, 4 allow, 5 disallow, 6 reapply stored states, 7 activity event,
	 * 8 refresh states from the package manager. obj carries a package name or a tag.
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG,">>> handler <<<");
			// String.valueOf turns a null obj into the text "null" rather than failing, for
			// example an allow broadcast sent without the package extra.
			String tag = String.valueOf(msg.obj);
			if (DEBUG) {
				Log.d(TAG, "tag: " + tag);
			}
			openDb();
			switch (msg.what) {
			case 1: // package removed
				updateAfterInstallOrRemovePackage(tag, false);
				break;
			case 2: // package added
				updateAfterInstallOrRemovePackage(tag, true);
				break;
			case 3:
				updateAppNameAfterConfigChanged();
				break;
			case 4:
				allowAutoStart(tag);
				break;
			case 5:
				disallowAutoStart(tag);
				break;
			case 6:
				// The tag "component" posted by onCreate and onDestroy reaches this call; only the
				// tag handle_3part_changed skips it.
				if (!tag.equals("handle_3part_changed")) {
					updateComponentStateWithDatabase();
				}
				break;
			case 7:
				// The receiver builds the tag as flag, comma, package. For example,
				// "create_activity,com.example.app" gives f[0] create_activity and f[1]
				// com.example.app; any other flag, such as the destroy tag, does nothing.
				String[] f = tag.split(",");
				boolean enable = f[0].equals(Constants.ACTIVITY_CREATE_TAG);
				if (enable) {
					changedStateWhenAppRunning(f[1]);
				}
				break;
			case 8: // launch refresh
				// With update true, existing rows only have their state refreshed from the package
				// manager; no rows are inserted, so receivers not yet recorded stay absent.
				initPackageInfo(getResolveInfoList(), true);
				break;
			default:
				break;
			}
			// Pairs with openDb above, so the database is held for a single message only.
			closeDb();
			sendUpdateUiBroadcast();
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes this a start-only service; clients cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "service create...");
		mPreference = getSharedPreferences(Constants.PREFERENCE_NAME,
				MODE_PRIVATE);
		pm = getPackageManager();

		// Runs before registerBroadcast, so no package or request broadcast is handled until the
		// initial rows exist.
		initData();
		registerBroadcast();
		
		// Queued rather than called directly, so the reapply pass runs after onCreate returns,
		// with the database opened by the handler.
		handler.obtainMessage(6, "component").sendToTarget();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "service onStartCommand...");
		// The intent can be null, for instance when the system restarts a sticky service, so it is
		// checked before the extra is read.
		if (intent != null && intent.getBooleanExtra("update_data", false)) {
			handler.obtainMessage(8, "update_data").sendToTarget();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Does nothing when already open, so nested calls such as updateAfterInstallOrRemovePackage
	 * under the handler share one operator.
	 */
	private void openDb() {
		if (mDatabaseOperater == null) {
			mDatabaseOperater = new DatabaseOperater(AutoStartService.this);
		}
	}

	private void closeDb() {
		if (mDatabaseOperater != null) {
			mDatabaseOperater.releaseDatabase();
			// Clearing the field makes the next openDb build a fresh operator.
			mDatabaseOperater = null;
		}
	}

	/**
	 * register broadcast
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);

		IntentFilter ft = new IntentFilter();
		ft.addAction(Intent.ACTION_LOCALE_CHANGED);
		ft.addAction(Constants.ACTION_ALLOW_AUTOSTART);
		ft.addAction(Constants.ACTION_DISALLOW_AUTO);
		ft.addAction(Constants.ACTION_INIT_DATA);
		ft.addAction(Constants.ACTIVITY_ACTION);
		// This second registration only accepts broadcasts from senders holding
		// PERMISSION_AUTO_START.
		registerReceiver(receiver, ft, Constants.PERMISSION_AUTO_START, null);
	}

	private void unregisterBroadcast() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()...");
		super.onDestroy();
		// Unregistering first stops new package or request messages from being queued during
		// teardown.
		unregisterBroadcast();
		// The reapply message is handled later on the looper, after the closeDb below; the handler
		// reopens the database itself through openDb.
		handler.obtainMessage(6, "component").sendToTarget();
		closeDb();
	}

	/***
	 * init data when first run
	 */
	private void initData() {
		// Setup runs when the first_run key is absent or still true; afterwards it is stored as
		// false, so later creations skip the full scan.
		if (!mPreference.contains(Constants.APP_FIRST_RUN)
				|| mPreference.getBoolean(Constants.APP_FIRST_RUN, false)) {

			openDb();
			List<ResolveInfo> list = getResolveInfoList();
			initPackageInfo(list, false);
			closeDb();

			SharedPreferences.Editor edit = mPreference.edit();
			edit.putBoolean(Constants.APP_FIRST_RUN, false);
			edit.putString(Constants.LOCALE, Locale.getDefault().getLanguage());
			edit.commit();
		}
	}

	/**
	 * Collects the component class names stored for one package. A null cursor yields an empty
	 * list, which makes the callers report no change.
	 */
	private static List<String> getReceiverComponents(String pkg,
			DatabaseOperater databaseOperater) {

		List<String> receivers = new ArrayList<String>();

		Cursor c = databaseOperater.fetchDataWithGroupBy(DatabaseHelper.DB_COLUMNS.PNAME + "=?",
				new String[] { pkg }, false);
		if (c == null) {
			Log.e(TAG, " c == null");
		} else {
			while (c.moveToNext()) {
				String rs = c.getString(c
						.getColumnIndex(DatabaseHelper.DB_COLUMNS.CNAME));
				receivers.add(rs);
			}
			c.close();
		}

		return receivers;
	}

	/**
	 * NEVER change component without backup
	 */
	public static void setComponentEnabled(ComponentName name, boolean enable,
			PackageManager pm, boolean keepRun) {

		// If the package is no longer installed, the lookup throws and the method returns without
		// changing anything. keepRun adds DONT_KILL_APP so the app keeps running; with flag 0 the
		// platform may stop the app when the component changes.
		Log.i(TAG, name + " set enabled:" + enable);

		int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		try {
			pm.getPackageInfo(name.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		int keepFlag = keepRun ? PackageManager.DONT_KILL_APP : 0;
		pm.setComponentEnabledSetting(name, state, keepFlag);
		if (DEBUG) {
			Log.d(TAG,
					"Package: " + name.getPackageName() + ", name: "
							+ name.getClassName() + ", state: "
							+ pm.getComponentEnabledSetting(name));
		}
	}

	/**
	 * Applies the same state to every component the database lists for the package. Returns true
	 * only when there was at least one row, and needs mDatabaseOperater to be open.
	 */
	private boolean setComponentEnabled(String pkgname, boolean enable,
			boolean keep) {

		boolean changed = false;
		ComponentName mCompName;

		List<String> receivers = getReceiverComponents(pkgname, mDatabaseOperater);
		if (!receivers.isEmpty()) {
			for (String r : receivers) {
				mCompName = new ComponentName(pkgname, r);
				setComponentEnabled(mCompName, enable, pm, keep);
			}
			changed = true;
		}

		return changed;
	}

	public boolean disableReceiverComponent(String pkgname, boolean keep) {
		return setComponentEnabled(pkgname, false, keep);
	}

	public boolean enableReceiverComponent(String pkgname, boolean keep) {
		return setComponentEnabled(pkgname, true, keep);
	}

	/***
	 * send broadcast that database has been changed
	 */
	private void sendUpdateUiBroadcast() {
		Intent it = new Intent(Constants.ACTION_UPDATE_UI);
		sendBroadcast(it);
	}

	/**
	 * update database when install or remove package
	 */
	private void updateAfterInstallOrRemovePackage(String pname, boolean install) {

		// Covers calls made outside the handler; under the handler it reuses the operator that is
		// already open.
		openDb();
		if (install) {
			// On install, only this package's boot and connectivity receivers are inserted, each
			// with its current state; on removal every row of the package is deleted.
			initPackageInfo(getResolveInfoListOfPackage(pname));
		} else {
			mDatabaseOperater.deleteDataWithPackageName(pname);
		}
		sendUpdateUiBroadcast();
	}

	/**
	 * GET_DISABLED_COMPONENTS keeps receivers this service has disabled in the result; without it
	 * a disallowed app would vanish from later scans. Receivers whose app source path starts with
	 * /system/ are dropped.
	 */
	private List<ResolveInfo> queryReceiverByAction(String action) {

		Intent it = new Intent(action);
		List<ResolveInfo> l = pm.queryBroadcastReceivers(it,
				PackageManager.GET_DISABLED_COMPONENTS
						| PackageManager.GET_SIGNATURES);
		List<ResolveInfo> systemReceivers = new ArrayList<ResolveInfo>();
		for (ResolveInfo j : l) {
			if (isSystemApp(j.activityInfo.applicationInfo.sourceDir)) {
				systemReceivers.add(j);
			}
		}
		l.removeAll(systemReceivers);
		return l;
	}

	private List<ResolveInfo> getResolveInfoList() {

		// Boot receivers come first, so a receiver that answers both actions is recorded with the
		// boot action.
		List<ResolveInfo> infoList = queryReceiverByAction("android.intent.action.BOOT_COMPLETED");

		List<ResolveInfo> networkReceivers = queryReceiverByAction("android.net.conn.CONNECTIVITY_CHANGE");
		for (ResolveInfo i : networkReceivers) {
			boolean duplicate = false;
			if (DEBUG) {
				Log.d(TAG, "" + i.activityInfo.name);
			}
			for (ResolveInfo j : infoList) {
				// Duplicates are matched by class name alone, so a connectivity receiver is
				// skipped if any boot receiver in any package has the same class name.
				if (i.activityInfo.name.equals(j.activityInfo.name)) {
					if (DEBUG) {
						Log.e(TAG, "true");
					}
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				infoList.add(i);
			}
		}
		return infoList;
	}

	private List<ResolveInfo> getResolveInfoListOfPackage(String pkgName) {
		// Rescans all receivers and keeps those of one package; an unknown package gives an empty
		// list, which initPackageInfo ignores.
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();
		List<ResolveInfo> resInfoList = getResolveInfoList();
		for (ResolveInfo info : resInfoList) {
			if (info.activityInfo.packageName.equals(pkgName)) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * init package info
	 */
	private void initPackageInfo(List<ResolveInfo> list) {
		initPackageInfo(list, false);
	}

	private void initPackageInfo(List<ResolveInfo> list, boolean update) {
		// Null or empty input returns before the UI broadcast is sent.
		if (list == null || list.size() == 0) {
			return;
		}

		String pkgName = null;
		String cName = null;
		boolean action = false;
		for (ResolveInfo info : list) {

			pkgName = info.activityInfo.packageName;
			cName = info.activityInfo.name;
			// True when the receiver's filter matches BOOT_COMPLETED; otherwise the receiver came
			// from the connectivity query.
			action = info.filter
					.matchAction("android.intent.action.BOOT_COMPLETED");

			if (DEBUG) {
				Log.d(TAG, "pkg: " + pkgName + ", " + cName + ", " + action);
			}

			if (update) {
				updateDatabaseComponentStateIfNeed(pkgName, cName);
			} else {
				initPackageInfoAndSaveToDatabase(pkgName, cName, action);
			}
		}
		sendUpdateUiBroadcast();
	}

	/**
	 * Check components state and update database if it was changed.
	 */
	private void updateDatabaseComponentStateIfNeed(String pkgName,
			String cName) {

		// Compares the live setting with the stored STATE of the first row for this class name,
		// and rewrites STATE and ALLOW only when they differ. Example: stored 2 (disabled), later
		// re-enabled elsewhere so the live value is 1; the row becomes STATE 1, ALLOW 1. A default
		// state of 0 also counts as allowed.
		ComponentName mCompName;

		if (DEBUG) {
			Log.e(TAG, pkgName + ", " + cName);
		}

		Cursor c = mDatabaseOperater.fetchDataWithGroupBy(DatabaseHelper.DB_COLUMNS.CNAME + "='"
				+ cName + "'", null, false);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			mCompName = new ComponentName(pkgName, cName);
			int state = pm.getComponentEnabledSetting(mCompName);
			int old_state = c.getInt(c
					.getColumnIndex(DatabaseHelper.DB_COLUMNS.STATE));
			if (state != old_state) {
				ContentValues v = new ContentValues();
				v.put(DatabaseHelper.DB_COLUMNS.STATE, state);
				v.put(DatabaseHelper.DB_COLUMNS.ALLOW,
						state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? 1
								: 0);
				mDatabaseOperater.updateData(DatabaseHelper.DB_COLUMNS.CNAME + "='" + cName + "'",
						v);
				if (DEBUG) {
					Log.i(TAG, "\told state:" + old_state + "new state:"
							+ state);
				}
			}
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Pushes stored states back onto the package manager, always with DONT_KILL_APP. Columns are
	 * read by position (2 as package, 4 as component, 5 as state), so this depends on the column
	 * order of the query.
	 */
	private void updateComponentStateWithDatabase() {
		ComponentName mCompName;
		Log.d(TAG, "update component state start...");
		Cursor cursor = mDatabaseOperater.fetchDataWithGroupBy(null, null, false);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String p_name = cursor.getString(2);
				String c_name = cursor.getString(4);
				// Any stored value other than DISABLED, including DEFAULT 0, is applied as
				// explicitly enabled.
				boolean enable = cursor.getShort(5) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
				mCompName = new ComponentName(p_name,c_name);
				setComponentEnabled(mCompName, enable, pm, true);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		Log.d(TAG, "update component state end...");
	}

	private void initPackageInfoAndSaveToDatabase(String pkgName,
			String cName, boolean action) {
		ComponentName mCompName;
		mCompName = new ComponentName(pkgName, cName);
		// Stores the component's current setting, so an app already disabled before first run is
		// recorded as not allowed.
		int state = pm.getComponentEnabledSetting(mCompName);
		if (DEBUG) {
			Log.d(TAG, "Package: " + pkgName + ", name: " + cName + ", state: "
					+ state);
		}
		ContentValues v = genValues(pkgName, cName, state, action);
		mDatabaseOperater.insertData(v);
	}

	/**
	 * ALLOW is 0 only for DISABLED and 1 for enabled or default. UID and AUTO are fixed at 1.
	 * ACTION holds the boot string when the filter matched BOOT_COMPLETED, otherwise the network
	 * string.
	 */
	public ContentValues genValues(String pkgName, String cName, int state,
			boolean action) {
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String appname = (String) pm.getApplicationLabel(info.applicationInfo);

		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.DB_COLUMNS.PNAME, pkgName);
		values.put(DatabaseHelper.DB_COLUMNS.CNAME, cName);
		values.put(DatabaseHelper.DB_COLUMNS.APPNAME, appname);
		values.put(DatabaseHelper.DB_COLUMNS.STATE, state);
		values.put(DatabaseHelper.DB_COLUMNS.UID, 1);
		values.put(
				DatabaseHelper.DB_COLUMNS.ALLOW,
				(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? 0
						: 1));
		values.put(DatabaseHelper.DB_COLUMNS.AUTO, 1);
		values.put(DatabaseHelper.DB_COLUMNS.ACTION,
				action ? Constants.APP_ACTION_BOOT
						: Constants.APP_ACTION_NETWORD);
		return values;
	}

	/**
	 * Classifies by install path alone: /system/app/X.apk counts as system, /data/app/X.apk does
	 * not.
	 */
	public static boolean isSystemApp(String path) {
		return path.startsWith("/system/");
	}

	/**
	 * Only queues messages; all database and package-manager work happens in the handler. Package
	 * actions carry the name in the data URI, so package:com.example.app becomes com.example.app.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action: " + action);
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// install
				String pname = intent.getDataString().replace("package:", "");
				handler.obtainMessage(2, pname)
						.sendToTarget();

			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// remove
				String pname = intent.getDataString().replace("package:", "");
				handler.obtainMessage(1, pname)
						.sendToTarget();

			} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				// language changed
				handler.obtainMessage(3,
						"config_change").sendToTarget();

			} else if (action.equals(Constants.ACTION_ALLOW_AUTOSTART)) {
				String name = intent
						.getStringExtra(Constants.PACKAGE_NAME);
				handler.obtainMessage(4, name)
						.sendToTarget();

			} else if (action.equals(Constants.ACTION_DISALLOW_AUTO)) {
				String name = intent
						.getStringExtra(Constants.PACKAGE_NAME);
				handler.obtainMessage(5, name)
						.sendToTarget();
			} else if (action.equals(Constants.ACTIVITY_ACTION)) {
				// The flag and package are joined with a comma for handler case 7 to split.
				String flag = intent.getStringExtra("action");
				String pname = intent.getStringExtra("package");

				Log.d(TAG, "activity: " + flag);
				handler.obtainMessage(7, flag + "," + pname)
						.sendToTarget();
			}
		}
	};
	
	/**
	 * when the target app is running and not allowed, re-enable its disabled components
	 */
	public void changedStateWhenAppRunning(String pkg) {
		// Looks only at the first row for the package. If that row is not allowed and its
		// component is currently disabled, all of the package's receivers are enabled with
		// DONT_KILL_APP. The database is not written here.
		Cursor c = null;
		ComponentName mCompName;
		int state;
		boolean need_restore = false;

		if (DEBUG) {
			Log.d(TAG, "changedStateWhenAppRunning(): package: " + pkg);
		}

		c = mDatabaseOperater.fetchDataWithGroupBy(DatabaseHelper.DB_COLUMNS.PNAME + "=?",
				new String[] { pkg }, false);
		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return;
		}

		c.moveToFirst();
		// Column 7 is read by position as the allow flag; 1 means allowed.
		boolean allow = c.getInt(7) == 1;
		if (!allow) {
			mCompName = new ComponentName(pkg, c.getString(4));
			state = pm.getComponentEnabledSetting(mCompName);
			need_restore = state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			if (need_restore) {
				enableReceiverComponent(pkg, true);
			}
		}
		c.close();
	}

	public void allowAutoStart(String pname) {

		Log.d(TAG, "allowAutoStart():" + pname);

		// The rows are updated only when the package has recorded components; keep is true, so
		// enabling does not stop the app.
		if (enableReceiverComponent(pname, true)) {
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.DB_COLUMNS.ALLOW, 1);
			values.put(DatabaseHelper.DB_COLUMNS.STATE,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
			mDatabaseOperater.updateDataWithPackageName(pname, values);
		}
		sendUpdateUiBroadcast();
	}

	public void disallowAutoStart(String pname) {
		Log.d(TAG, "disallowAutoStart():" + pname);
		// Disabling passes keep false, so the app may be stopped along with the change, and the UI
		// broadcast here is sent only when rows changed.
		if (disableReceiverComponent(pname, false)) {
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.DB_COLUMNS.ALLOW, 0);
			values.put(DatabaseHelper.DB_COLUMNS.STATE,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
			mDatabaseOperater.updateDataWithPackageName(pname, values);
			if (DEBUG) {
				Log.d(TAG, "disallowAutoStart():update finish...");
			}
			sendUpdateUiBroadcast();
		}
	}

	/**
	 * Relabels every row in the current language, reading column 2 as the package and column 0 as
	 * the row id. A row whose package is gone throws NameNotFoundException and keeps its old name.
	 */
	private void updateAppNameAfterConfigChanged() {
		Cursor c = null;
		if (DEBUG) {
			Log.i(TAG, "updateAppNameAfterConfigChanged()");
		}
		c = mDatabaseOperater.fetchDataWithGroupBy(null, null, false);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				PackageInfo info = null;
				try {
					info = pm.getPackageInfo(c.getString(2),
							PackageManager.GET_UNINSTALLED_PACKAGES);
					String name = pm.getApplicationLabel(info.applicationInfo)
							.toString();
					ContentValues v = new ContentValues();
					v.put(DatabaseHelper.DB_COLUMNS.APPNAME, name);
					mDatabaseOperater.updateDataWithId(c.getString(0), v);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		c.close();
		sendUpdateUiBroadcast();
	}
}
