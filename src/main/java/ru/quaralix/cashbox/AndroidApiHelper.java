/*
 * Wraps one Android Context to answer device and package queries, open system settings and
 * installer screens, decode barcode images with ZXing, read the battery level, post a foreground
 * notification and broadcast device details. Most queries catch their exceptions and return an
 * empty string, or -1 for version codes, so callers get a neutral value instead of an error.
 * initApp and releaseApp hand control to SystemApi's init and exit calls. The activity-launching
 * methods set FLAG_ACTIVITY_NEW_TASK on their intents, because the stored context need not be an
 * Activity.
 */
package ru.quaralix.cashbox;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.trans.api.constants.GlobalConstants;
import com.melmerio.utils.CommonConvert;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AndroidApiHelper {
    /**
     * Supplies the package manager, system services and activity launching for every method; it is
     * set once by the constructor.
     */
    private Context mContext;

    public AndroidApiHelper(Context context) {
        mContext = context;
    }
    
    public String getDsn() {
        return android.os.Build.SERIAL;
    }
    
    /**
     * Any failure to start the settings screen is swallowed here, while showDateTimeConfig opens
     * the same screen and lets exceptions reach the caller.
     */
    public void showDateTimeSettings(){
    	Intent intent = new Intent( Settings.ACTION_DATE_SETTINGS);
    	try{
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	mContext.startActivity(intent);
    	}
    	catch(Exception e){
    		
    	}
    }
    
    public String packageName() {
        try {
            String ret = mContext.getPackageName();
            
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String();
    }
    
    public String versionName() {
        try {
            String ret = mContext
                .getPackageManager()
                .getPackageInfo(mContext.getPackageName(), 0)
                .versionName;
            
            return ret;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String();
    }
    
    /**
     * The int versionCode is widened to long; -1 comes back when the package lookup fails.
     */
    public long versionCode() {
        try {
            long ret = mContext
                .getPackageManager()
                .getPackageInfo(mContext.getPackageName(), 0)
                .versionCode;
            
            return ret;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Returns the absolute path of the installed APK from publicSourceDir only when that file
     * exists; otherwise, or on any exception, it returns the empty string. The TEST log lines
     * record each step.
     */
    public String packagePath() {
    	try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			Log.w("TEST", pi.packageName + "/" + mContext.getPackageName());	
			
			ApplicationInfo i = pi.applicationInfo;
			Log.w("TEST", i.publicSourceDir + "/" + i.packageName);
			File file = new File(i.publicSourceDir);
			if(file.exists()) {
				Log.w("TEST", file.getAbsolutePath() + "/" + i.packageName);
				return file.getAbsolutePath();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        return new String();
    }
    
	/**
	 * If the archive cannot be parsed, getPackageArchiveInfo yields null, the field access throws,
	 * and the catch turns that into the empty string; fileVersionName and fileVersionCode behave
	 * the same way, with the latter returning -1.
	 */
	public String filePackageName(String FileName) {
		String apkPath = FileName;
		String PACKAGE_NAME;
		try {
			PackageManager pm = mContext.getPackageManager(); // 得到pm对象
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0); // 通过getPackageArchiveInfo()方法得到PackageInfo对象,PackageInfo包含了一则apk文件的全部信息
			PACKAGE_NAME = info.packageName;
			return PACKAGE_NAME;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String();
	}
	
	public String fileVersionName(String FileName) {
		String apkPath = FileName;
		String VERSION_NAME;
		try {
			PackageManager pm = mContext.getPackageManager(); // 得到pm对象
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0); // 通过getPackageArchiveInfo()方法得到PackageInfo对象,PackageInfo包含了一则apk文件的全部信息
			VERSION_NAME = info.versionName;
			return VERSION_NAME;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String();
	}
	
	public long fileVersionCode(String FileName) {
		String apkPath = FileName;
		long VERSION_CODE;
		try {
			PackageManager pm = mContext.getPackageManager(); // 得到pm对象
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0); // 通过getPackageArchiveInfo()方法得到PackageInfo对象,PackageInfo包含了一则apk文件的全部信息
			VERSION_CODE = info.versionCode;
			return VERSION_CODE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public void initApp(String appPath)
	{
		try {
			Log.w("AndroidApiHelper","initApp " + appPath);
			// A zero char is appended to the path before conversion, so the bytes handed to
			// SystemInit_Api end with a terminator.
			SystemApi.SystemInit_Api(0, CommonConvert.StringToBytes(appPath + '\0'), mContext);
			Log.w("AndroidApiHelper","initApp ");
			Log.w("AndroidApiHelper","initApp " + GlobalConstants.CurAppDir);
		} catch (Exception e) {
			Log.w("AndroidApiHelper","initApp exception");
			e.printStackTrace();
		}
	}
	
	public void releaseApp()
	{
		SystemApi.SystemExit_Api();
	}
	
	/**
	 * Returns the IMEI for the given SIM slot or the empty string; a failure inside getImei, such
	 * as a missing permission, is swallowed and leaves imei null, which the check below replaces.
	 */
	public String getIMEIForSlot(int slot)
	{
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					imei = tm.getImei(slot);
				}
				catch (Exception e) {
					
				}
				
			}
			if (imei == null || imei.length() == 0)
			{
				imei = new String("");
			}
		}
		catch (Exception e) {
			
		}
		return imei;
	}
	
	/**
	 * Decodes the encoded image, copies its pixels into a ZXing luminance source and runs a
	 * multi-format reader. An undecodable image makes decodeByteArray return null, so the next
	 * call throws; a picture with no readable code makes decode throw. Both reach the catch and
	 * yield the empty string.
	 */
	public String scanBarcode(byte[] barcodeImage)
	{
		try
		{
			Bitmap barcodeBitmap = BitmapFactory.decodeByteArray(barcodeImage, 0, barcodeImage.length);
		    // decode to the same zxing format
		    int[] intArray = new int[barcodeBitmap.getWidth() * barcodeBitmap.getHeight()];
		    barcodeBitmap.getPixels(intArray, 0, barcodeBitmap.getWidth(), 0, 0, barcodeBitmap.getWidth(), barcodeBitmap.getHeight());
		    LuminanceSource sourceQrCode = new RGBLuminanceSource(barcodeBitmap.getWidth(), barcodeBitmap.getHeight(), intArray);
		    BinaryBitmap bitmapQrCode = new BinaryBitmap(new HybridBinarizer(sourceQrCode));

		    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(5);
		    // Seventeen formats are allowed, and the reader tries only the formats in this list.
		    Vector<BarcodeFormat> possibleFormats = new Vector<BarcodeFormat>();
		    possibleFormats.add(BarcodeFormat.AZTEC);
		    possibleFormats.add(BarcodeFormat.CODABAR);
		    possibleFormats.add(BarcodeFormat.CODE_128);
		    possibleFormats.add(BarcodeFormat.CODE_39);
		    possibleFormats.add(BarcodeFormat.CODE_93);
		    possibleFormats.add(BarcodeFormat.DATA_MATRIX);
		    possibleFormats.add(BarcodeFormat.EAN_13);
		    possibleFormats.add(BarcodeFormat.EAN_8);
		    possibleFormats.add(BarcodeFormat.ITF);
		    possibleFormats.add(BarcodeFormat.MAXICODE);
		    possibleFormats.add(BarcodeFormat.PDF_417);
		    possibleFormats.add(BarcodeFormat.QR_CODE);
		    possibleFormats.add(BarcodeFormat.RSS_14);
		    possibleFormats.add(BarcodeFormat.RSS_EXPANDED);
		    possibleFormats.add(BarcodeFormat.UPC_A);
		    possibleFormats.add(BarcodeFormat.UPC_E);
		    possibleFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);

		    hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);

		    // set the characterset to decode, this is optional
		    hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		    hints.put(DecodeHintType.ALLOWED_EAN_EXTENSIONS, Boolean.FALSE);
		    // PURE_BARCODE false lets the code sit anywhere in a larger picture, and TRY_HARDER
		    // trades speed for a more thorough search.
		    hints.put(DecodeHintType.PURE_BARCODE, Boolean.FALSE);
		    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		    MultiFormatReader qrReader = new MultiFormatReader();
		    qrReader.reset();
		    qrReader.setHints(hints);
		    final Result result = qrReader.decode(bitmapQrCode);

		    Log.d("ZXING","scanBarcode " + result.getBarcodeFormat().toString() + " " + result.getTimestamp() + " " + result.toString());

		    // return decoded barcode text
		    return result.getText();
		}
		catch (Exception e) {
			Log.e("ZXING", e.toString());
			return new String("");
		}
	}
	
    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * subscribing to updates. Level 45 with scale 50 gives 90.0; if either extra is missing, the
     * -1 defaults fail the check and 50 is returned.
     */
    public float getAccumLevel() {
        Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Log.w("ACCUM", "LEVEL: " + level + ", SCALE: " + scale);
        if (level >= 0 && scale > 0) {
            return (100.0f * ((float)level / (float)scale));
        }
        return 50;
    }
    
	public void showDateTimeConfig()
	{
		Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public void showWifiConfig()
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public void showGsmConfig()
	{
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public void showMobileDataConfig()
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Targets the settings app's data usage activity by class name; if that activity is
		// absent, startActivity throws and nothing here catches it.
		intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
		mContext.startActivity(intent);
	}
	
	/**
	 * Returns the display name of the first interface, in enumeration order, that is up and
	 * neither loopback nor point-to-point, or the empty string if none matches.
	 */
	public String currentNetworkInterfaceName() {
    	try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
			    if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isPointToPoint()) {
			        return networkInterface.getDisplayName();
			    }
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return new String();
	}
	
	/**
	 * Prefixes each app-specific external directory with ":::", so two directories /a and /b give
	 * ":::/a:::/b"; an empty array gives the empty string.
	 */
	public String sdcardStorage() {
		try {
			File[] files = ContextCompat.getExternalFilesDirs(mContext, null);
			String output = new String("");
			for (int i = 0; i < files.length; ++i) {
				output += ":::" + files[i].getAbsolutePath();
			}
			return output;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return new String();
	}
	
	/**
	 * Only opens the system uninstall screen; true means the intent was started, not that the
	 * package was removed.
	 */
	public boolean uninstallPackage(String packageName)
	{
		Log.d("INSTALLER","Uninstalling package " + packageName);
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(uninstallIntent);
		return true;
	}
	
	/**
	 * Delegates directly, so it shows the same confirmation screen.
	 */
	public boolean forceUninstallPackage(String packageName) {
		return uninstallPackage(packageName);
	}
	
	public boolean installPackage(String fileUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileUrl)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Keeps the caller's policy so it can be restored right after the installer starts; before
		// Android N it stays null and the policy is left alone.
		StrictMode.VmPolicy savedPolicy = null;
		// Relax the VM policy so a file:// URI can be passed to the installer
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			savedPolicy = StrictMode.getVmPolicy();
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.penaltyLog().build());
		}
		mContext.startActivity(intent);
		if (savedPolicy != null) {
			StrictMode.setVmPolicy(savedPolicy);
		}
		return true;
	}

	/**
	 * Does nothing below Android O. On O and later it promotes the given service to the foreground
	 * with a notification that opens CbMainActivity when tapped; Android expects a service started
	 * through startForegroundService to do this promptly.
	 */
	public void initForeGround(Service s) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

	        Intent notificationIntent = new Intent(mContext, CbMainActivity.class);
	        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
	                0, notificationIntent, 0);

	        Notification notification = new Notification.Builder(mContext, "87607896ds")
	                .setContentTitle("Service started")
	                .setContentText("Service started")
	                .setContentIntent(pendingIntent)
	                .setTicker("Service started")
	                .build();

	        s.startForeground(127787, notification);
	    } 
	}
	
	/**
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that have not yet been launched get
	 * the broadcast. The versionCode argument goes under the cashboxModel extra and the name under
	 * cashboxModelName. false is returned only when building or sending the intent throws.
	 */
	public boolean sendAboutToLouncher(String serialNumber, String modelName, int versionCode) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setAction("org.ru.quaralix.QUARALIX_PACKAGE_INFO");
			intent.putExtra("cashboxSerial", serialNumber);
			intent.putExtra("cashboxModel", versionCode);
			intent.putExtra("cashboxModelName", modelName);
			intent.putExtra("package", mContext.getPackageName());
			mContext.sendBroadcast(intent);
			Log.d("CASHBOX", serialNumber + " / " + modelName + " / " + versionCode + " / " + mContext.getPackageName());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Looks the package up by name; NameNotFoundException means it is not installed and gives
	 * false.
	 */
	public boolean isPackageInstalled(String packageName) {
		try {	        
	        Log.d("INSTALLER","package " + packageName);
	        mContext.getPackageManager().getPackageInfo(packageName, 0);
	        return true;
	    } 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
	    }
		return false;
	}
}
