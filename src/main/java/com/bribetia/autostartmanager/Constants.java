package com.bribetia.autostartmanager;

public class Constants {

	public static String ACTION_ALLOW_AUTOSTART = "com.bribetia.action.allow";
	public static String ACTION_DISALLOW_AUTO = "com.bribetia.action.disallow";
	public static String ACTION_UPDATE_UI = "com.bribetia.action.update.ui";
	public static String ACTION_INIT_DATA = "com.bribetia.action.update.init_data";
	public static String ACTIVITY_ACTION = "com.bribetia.broadcast.system.activityaction";
	public static String ACTIVITY_CREATE_TAG = "create_activity";
	public static String ACTIVITY_DESTROY_TAG = "destroy_activity";
	public static String PERMISSION_AUTO_START = "com.bribetia.autostartmanager.permission.AUTO_START";
	
	public static String FLAG_AUTO_ALLOW = "allow";
	
	public static String DATABASE_NAME = "autoStart.db";
	public static String TABLE_NAME = "apps";
	
	public static String APP_ACTION_BOOT = "boot_completed";
	public static String APP_ACTION_NETWORD = "connect_changed";
	
	public static String PREFERENCE_NAME = "auto_start_apps_pre";
	public static String APP_FIRST_RUN = "first_run";
	public static String LOCALE = "locale";
	
	public static int TYPE_SYSTEM = 0;
	public static int TYPE_DOWNLOAD = 1;
	public static String PACKAGE_NAME = "package_name";
	
	public static String[] IGNORE_LIST = new String[]{
		"android"						 , 			//OS
		"com.google.android.syncadapters.contacts",		//Google Contact
		"com.android.providers.contacts" , 				//Contact Service
		"com.qualcomm.cabl"				 ,				//Display
		"com.bribetia.flashbar2"  		     , 				//Flashbar
		"com.bribetia.notificatonmanager"   ,				//Notification Manager
		
		"com.android.qualcomm"			 , 				//QC
		"com.qualcomm.display"			 , 				//QC
		
		"com.android.bluetooth"		     , 				//Bluetooth
		"com.bribetia.autostartmanager"	 , 				//AutoStartManager
		"com.bribetia.internetpinger"		 , 			    //InternetPinger
		"com.android.cellbroadcastreceiver" , 			//CellBroadcastReceiver	
		"com.android.contacts"			 , 				//Contact
		"com.android.exchange"			 , 				//Exchange Service
		"com.android.gallery3d"			 ,				//Gallery
		"com.android.mms"				 , 				//MMS
		"com.android.nfc"				 ,				//NFC
		"com.android.phone"				 , 				//Phone Service
		"com.android.powersaving"		 , 				//PowerSaving
		"com.android.providers.calendar" ,				//Calendar Service
		"com.android.providers.downloads", 				//Download Service
		"com.android.providers.media"	 , 				//Media Service
		"com.android.stk"				 , 				//SIM Service
		"com.android.systemui"			 , 				//SystemUI
		"com.android.vending"            , 				//Google Play Store
		"com.cct.update"				 , 				//System Update
		"com.google.android.gm"          , 				//GMail
		"com.google.android.gms"		 , 				//Google Service
		"com.google.android.gsf" 		 , 				//Google Service
		"com.google.android.gsf.login"   , 				//Google Login
		"com.qrd.simcontacts"			 , 				//SimContact 
		"com.qualcomm.CellBCSetting"	 , 				//QualcommCell
		"com.qualcomm.privinit"			 , 				//Qualcomm Private Initial Service
		"com.qualcomm.restore.airplanemode",			//Qualcomm Airplane
		"com.qualcomm.wiper"			 , 				//Qualcomm Test App
		"com.quicinc.fmradio"            , 				//FM
		"com.bribetia.smartguard"			 , 				//Smartguard
	};
}
