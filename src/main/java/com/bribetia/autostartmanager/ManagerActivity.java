/*
 * Shows the apps whose rows in the local database are not marked disabled, and lets the user move
 * apps between that list and the disabled set by sending broadcasts. onCreate starts
 * AutoStartService with an update_data flag, opens the database, registers a receiver for
 * Constants.ACTION_UPDATE_UI and wires the views. onResume and every change re-query through
 * updateListView, which owns mCursor. A row's remove button sends ACTION_DISALLOW_AUTO for that
 * package, and the add dialog lists disabled packages and sends ACTION_ALLOW_AUTOSTART for each
 * one the user checks. The table is only read here; every change goes out as a broadcast.
 */
package com.bribetia.autostartmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.autostartmanager.database.DatabaseHelper;
import com.bribetia.autostartmanager.database.DatabaseOperater;

import java.util.ArrayList;

/**
 * Lists the apps whose receivers are not disabled; the add dialog offers the disabled ones.
 */
public class ManagerActivity extends Activity {

    private final static String TAG = "ManagerActivity";
    /**
     * The list shows rows whose state is anything but disabled.
     */
    private static String ALLOW_AOTU_SEL = DatabaseHelper.DB_COLUMNS.STATE + " <> "
            + PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    /**
     * The add dialog offers the rows whose state is disabled, the complement of ALLOW_AOTU_SEL.
     */
    private static String DISABLE_AOTU_SEL = DatabaseHelper.DB_COLUMNS.STATE + " = "
            + PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    private ActionBar mActionBar;
    
    /**
     * Opened in onCreate and released in onDestroy; every query in the activity goes through it.
     */
    private DatabaseOperater mDatabaseOperater;
    /**
     * Cursor behind the current adapter; updateListView replaces and closes it, and onDestroy
     * closes the last one.
     */
    private Cursor mCursor;
    private CursorAdapter mAdapter;
    private ListView mListView;

    private Button addButton;
    private TextView mTipsMsg;
    private LinearLayout mTitleLayout;

    private PackageManager pm;

    /**
     * Package names the user toggled on in the add dialog, kept until OK sends a broadcast for
     * each.
     */
    private ArrayList<String> addList;
    /**
     * One listener shared by every row's remove button; the row's package name travels in the
     * button's tag.
     */
    private DisableButtonClick mDisableButtonListener;

    /**
     * Built once in initView and shown by UpdateUiReceiver around each refresh.
     */
    private ProgressDialog proDialog;
    private UpdateUiReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            
        Log.d(TAG, "onCreate");

        // Asks AutoStartService for a data update on each creation; startService returns at once,
        // so the first query in onResume does not wait for the service.
        Intent intent  = new Intent(this,AutoStartService.class);
        intent.putExtra("update_data", true);
        startService(intent);

        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        
        mDatabaseOperater = new DatabaseOperater(ManagerActivity.this);
        // The constructor has already opened the database, so this call finds both fields set and
        // does nothing.
        mDatabaseOperater.openDatabase();

        pm = getPackageManager();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_UI);
        mReceiver = new UpdateUiReceiver();
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole lifetime of the activity, not only while it is visible.
        registerReceiver(mReceiver, filter);
        
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Re-queries on every resume, so changes made while the activity was in the background
        // show up on return.
        updateListView();
    }

    private void initView(){
        mTitleLayout = (LinearLayout) findViewById(R.id.view_layout);
        mTipsMsg = (TextView) findViewById(R.id.list_summery_msg);
        mListView = (ListView) findViewById(R.id.app_list);
        addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(new AddButtonClick());
        
        mDisableButtonListener = new DisableButtonClick();

        proDialog = new ProgressDialog(this);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setMessage("wait...");
        // Neither the back key nor a touch outside can close the spinner; only dismiss does.
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Each call runs a new query and swaps in a new adapter, so the list always reflects the
     * current database state. The previous cursor is closed once its adapter is replaced.
     */
    private void updateListView(){

        // The old cursor is closed only after the new adapter is set, because closing it first
        // would leave the list bound to a closed cursor.
        Cursor oldCursor = mCursor;
        // Grouping by package name gives one row per app even when a package has several rows in
        // the table.
        mCursor = mDatabaseOperater.fetchDataWithGroupBy(ALLOW_AOTU_SEL,null,true);
        mAdapter = new AppCursorAdapter(this,mCursor);
        mListView.setAdapter(mAdapter);
        if(oldCursor != null)
            oldCursor.close();
         
        // A null cursor falls into the else branch, so the header and the normal message stay
        // visible.
        if(mCursor != null &&  mCursor.getCount()==0){
            mTitleLayout.setVisibility(View.GONE);
            mTipsMsg.setText(R.string.list_empty_msg);
        }else{
            mTitleLayout.setVisibility(View.VISIBLE);
            mTipsMsg.setText(R.string.list_msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCursor != null)
            mCursor.close();
        if(mDatabaseOperater != null)
            mDatabaseOperater.releaseDatabase();
    
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The action bar's up arrow closes the activity instead of navigating to a parent.
        if(item.getItemId() == android.R.id.home){
            finish();
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Groups one row's views for a single bind; a new one is made on every bind and is not stored
     * on the view.
     */
    class Item{
        
        public ImageView appIcon;
        public TextView appName;
        public Button itemRemove;
    }

    /**
     * Binds rows of the grouped query by column index, following DatabaseOperater.queryColumns:
     * index 2 is package_name and index 3 is app_name.
     */
    class AppCursorAdapter extends CursorAdapter{
        
        public AppCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        /**
         * Not an Adapter override despite its name: bindView calls it to fill an already inflated
         * row, and it returns that same view.
         */
        public View getView(View convertView, Context context, Cursor cursor){

            Item holder = new Item();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.item_image);
            holder.appName = (TextView) convertView.findViewById(R.id.item_appname);
            holder.itemRemove = (Button) convertView.findViewById(R.id.item_remove);

            Drawable icon = null;
            // If the package cannot be found, the stack trace is printed and icon stays null,
            // which clears the row's image.
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled with their
                // data kept.
                PackageInfo packageInfo = pm.getPackageInfo(cursor.getString(2), 
                    PackageManager.GET_UNINSTALLED_PACKAGES);
                icon = pm.getApplicationIcon(packageInfo.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            holder.appName.setText(cursor.getString(3));
            holder.appIcon.setImageDrawable(icon);
            // The package name stored in the tag is what DisableButtonClick reads back.
            holder.itemRemove.setTag(cursor.getString(2));
            holder.itemRemove.setOnClickListener(mDisableButtonListener);
            return convertView;
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            
            getView(view, context, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            
            LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because CursorAdapter adds the returned view to the list
            // itself; parent only supplies layout params.
            View view = mInflater.inflate(R.layout.list_item_view, parent, false);
            return view;
        }
    }

    class DisableButtonClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch(v.getId()){
            case R.id.item_remove:
                String packageName = v.getTag().toString();
                Log.d(TAG, "name : " + packageName);
                                    
                // Sent through the application context; the row disappears only if its state in
                // the database is already disabled when updateListView below re-queries.
                Intent it = new Intent(Constants.ACTION_DISALLOW_AUTO);
                it.putExtra(Constants.PACKAGE_NAME, packageName);
                getApplicationContext().sendBroadcast(it);
                
                break;
            }

            // Runs after every click this listener gets, not only in the remove case.
            updateListView();
        }
    }

    class AddButtonClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch(v.getId()){
                case R.id.button_add:

                    // Stays open while the dialog is up, because the dialog reads its items from
                    // it; the dismiss listener closes it.
                    final Cursor cs = mDatabaseOperater.fetchDataWithGroupBy(DISABLE_AOTU_SEL,null,true);

                    // addList lives as long as the activity. It is cleared each time the dialog
                    // opens, so checks from a dialog dismissed without OK are dropped.
                    if(addList == null){
                        Log.d(TAG, "new list.....");
                        addList = new ArrayList<String>();
                    }
                    addList.clear();
                    
                    if(cs != null && cs.getCount()>0){
                        // Each item's label comes from column 3 (app_name) and its checked state
                        // from column 7 (allow), where 1 means checked. Only rows the user toggles
                        // reach addList, so a row already checked through allow is not sent unless
                        // it is unchecked and checked again.
                        AlertDialog dialog = new AlertDialog.Builder(ManagerActivity.this)
                            .setMultiChoiceItems(cs, cs.getColumnName(7), 
                                cs.getColumnName(3), new DialogInterface.OnMultiChoiceClickListener() {
                                        
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // the list may have left the cursor on another row
                                    cs.moveToPosition(which);
                                    if(isChecked){
                                        addList.add(cs.getString(2));
                                        Log.d(TAG, "add: "+ cs.getString(2));
                                    }else{
                                        // remove drops the first matching name, so checking and
                                        // then unchecking the same row leaves addList as it was.
                                        addList.remove(cs.getString(2));
                                        Log.d(TAG, "remove: "+ cs.getString(2));
                                    }
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, addList.toString());

                                    // With nothing toggled on, OK just closes the dialog, and no
                                    // broadcast or refresh happens.
                                    if(addList.size() > 0){
                                        for(String item:addList){
                                            Intent it = new Intent(Constants.ACTION_ALLOW_AUTOSTART);
                                            it.putExtra(Constants.PACKAGE_NAME, item);
                                            getApplicationContext().sendBroadcast(it);
                                        }

                                        updateListView();

                                        // Cleared after the sends; the next dialog also clears it
                                        // when it opens.
                                        addList.clear();
                                    }
                                }
                            })
                            .setTitle(R.string.dialog_msg)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Runs whether OK, the back key or any other path closes the
                                    // dialog, so the cursor is closed however the dialog ends.
                                    cs.close();
                                }
                            })
                            .create();

                        // With outside touches ignored, only OK or the back key closes the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    }else{
                        // An empty cursor is closed here, because no dialog will take it over.
                        if(cs != null)
                            cs.close();
                        AlertDialog dialog = new AlertDialog.Builder(ManagerActivity.this)
                                .setTitle("")
                                .setMessage(R.string.toask_no_more_app)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    
                    break;
            }
        }
    }

    /**
     * Re-queries the list whenever Constants.ACTION_UPDATE_UI arrives, showing the spinner before
     * the refresh and dismissing it after.
     */
    class UpdateUiReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            
            proDialog.show();
            updateListView();
            proDialog.dismiss();
        }
    }
}
