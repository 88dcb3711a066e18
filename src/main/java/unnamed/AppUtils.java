/*
 * Static helpers for an Android app. They hash the app's own signing certificates, check its
 * package names, inspect connectivity (the active network kind, VPN transport and the first
 * non-loopback IPv4 address) and show a themed custom toast. The constructor fills the shared
 * static fields appContext and themePrefs. getAppContext falls back to the application instance
 * when appContext is null, but showToast reads themePrefs directly, so it needs an AppUtils to
 * have been constructed first. Fixed strings come from StringDecoder.decode at call time, and a
 * native library is loaded the first time the class is initialized.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class AppUtils implements SettingsStrings {
    /**
     * Shared by every static method through getAppContext; each new AppUtils overwrites it, so the
     * last construction wins.
     */
    public static Context appContext;
    public static SettingsManager themePrefs;

    /**
     * The instance keeps no state of its own; constructing it only fills the two static fields
     * that the static helpers read.
     */
    public AppUtils(Context ctx) {
        appContext = ctx;
        themePrefs = SettingsManager.getInstance(ctx);
    }

    public static String emptyString = new String(new byte[]{});
    static {
    		// Runs once when the class is first initialized; if the library cannot be loaded, the
    		// error ends class initialization and every later use of AppUtils fails.
    		System.loadLibrary(StringDecoder.decode("", ""));
    }

      /**
       * Returns null when signing info or signatures are missing, or when the package lookup or
       * the digest algorithm fails. Otherwise each signer's DER bytes are digested and each byte
       * is formatted, the last character of each formatted digest is dropped, and the digests are
       * joined with a decoded separator.
       */
      public static String getSignatureHash(Context ctx) {
        try {
            PackageInfo pkgInfo = getPackageInfo(ctx);
            Signature[] signatures;
            // This version gate must match the flag chosen in getPackageInfo, because signingInfo
            // is only filled when GET_SIGNING_CERTIFICATES was requested, and signatures only when
            // GET_SIGNATURES was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = pkgInfo.signingInfo;
                if (signingInfo == null) return null;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                signatures = pkgInfo.signatures;
            }
            if (signatures == null || signatures.length == 0) return null;

            StringBuilder sb = new StringBuilder();
            for (Signature sig : signatures) {
                byte[] der = sig.toByteArray();
                // A new MessageDigest is created for each signer, so no digest state carries over
                // between certificates.
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("", ""));
                byte[] digest = md.digest(der);
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) hex.append(String.format(StringDecoder.decode("", ""), b));
                sb.append(hex.substring(0, hex.length() - 1)).append(StringDecoder.decode("", ""));
            }
            // Trims the single separator appended after the last signer; with two signers the
            // result is digest1, separator, digest2.
            return sb.toString().substring(0, sb.length() - 1);

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace(); return null;
        }
   }
    
    /**
     * Walks interfaces and their addresses in enumeration order and returns the first one that is
     * IPv4 and not loopback. When no such address exists, or listing the interfaces throws, the
     * decoded fallback built from encoded and key is returned instead.
     */
    public static String getLocalIpAddress() {
        String encoded = "";
        String key = "";
    	try {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface iface = en.nextElement();
            Enumeration<InetAddress> addrs = iface.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress addr = addrs.nextElement();
                if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                    return addr.getHostAddress();
                }
            }
        }
        // These assignments run only when the loops finish without a match; the exception path
        // keeps the values set before the try.
        encoded = "";
        key = "";
    } catch (SocketException ex) {
        // Ignore
    }
    return StringDecoder.decode(encoded, key);
	}
	
	// 返回网络类型文字
	public static String getNetworkType(){
        Context context = getAppContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""))).getActiveNetworkInfo();
        String encoded;
        String key;
        if(info!=null&&info.isConnected()){
            if(info.getType()==ConnectivityManager.TYPE_WIFI){
                encoded = "";
                key = "";
            }else if(info.getType()==ConnectivityManager.TYPE_MOBILE){
                switch (info.getSubtype()){
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        encoded = "";
                        key = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        encoded = "";
                        key = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    // The bare subtype value 19 is grouped with LTE and IWLAN.
                    case 19:
                        encoded = "";
                        key = "";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        encoded = "";
                        key = "";
                        break;
                    // Any mobile subtype not listed above, including NETWORK_TYPE_UNKNOWN, ends up
                    // here.
                    default:
                        encoded = "";
                        key = "";
                        break;
                }
            }else{
                encoded = "";
                key = "";
            }
        }else{
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }
	
    /**
     * Requests signing data with the flag that suits the running SDK and throws
     * NameNotFoundException if the package lookup fails.
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
    }
    
	/**
	 * Two checks must both pass, and it stops at the first mismatch. The string resource
	 * expectedPackageName must equal one decoded string, and the runtime package name must equal a
	 * second decoded string.
	 */
	public static boolean isPackageValid() {
	    String correctPackageName = StringDecoder.decode("", "");
	    if (!getAppContext().getString(ResourceIds.expectedPackageName).equals(correctPackageName)) {
	        return false;
	    }
	    correctPackageName = StringDecoder.decode("", "");
	    if (!getAppContext().getPackageName().equals(correctPackageName)) {
	        return false;
	    }
	    return true;
	}

    /**
     * Returns true only when a ConnectivityManager exists and its active NetworkInfo is non-null,
     * available and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(StringDecoder.decode("", ""));
        if (manager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        }
    }
	
	/**
	 * Below API M, activeNetwork stays null and is passed to getNetworkCapabilities as is. The
	 * result is true only when capabilities come back and include TRANSPORT_VPN.
	 */
	public static boolean isVpnConnected(Context context) {
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));

	        Network activeNetwork = null;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            activeNetwork = cm.getActiveNetwork();
	        }
	        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
	        return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
    public static Context getAppContext() {
		    return appContext != null ? appContext : PrideVexApplication.getInstance();
	}
	
	// 默认返回第二个参数
	public static String pickSecond(String discard, String keep) {
    	return keep;
     }

    /**
     * Inflates the custom toast layout with no parent and picks the container background, title
     * colour and info colour from themePrefs.isDarkTheme(): the title is black in dark theme and
     * white otherwise. Text is sized at 12 and 10 dip, and the toast is shown for the long
     * duration.
     */
    public static void showToast(String title, String info) {
        Toast toast = new Toast(getAppContext());
        toast.setDuration(Toast.LENGTH_LONG);

        View v = LayoutInflater.from(getAppContext()).inflate(LayoutIds.customToast, null);
        View layout = v.findViewById(ViewIds.toastContainer);
        layout.setBackgroundResource(themePrefs.isDarkTheme() ? BackgroundRes.toastBackgroundDark
                : BackgroundRes.toastBackgroundLight);

        TextView titleTextView = v.findViewById(ViewIds.toastTitle);
        TextView infoTextView = v.findViewById(ViewIds.toastInfo);
        titleTextView.setTextColor(themePrefs.isDarkTheme() ? Color.BLACK : Color.WHITE);
        infoTextView.setTextColor(themePrefs.isDarkTheme() ? getAppContext().getResources().getColor(ColorIds.toastInfoDark)
                : getAppContext().getResources().getColor(ColorIds.toastInfoLight));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        titleTextView.setText(title);
        infoTextView.setText(info);

        toast.setView(v);
        toast.show();
    }
    
      /**
       * Loads a Typeface from the asset path and stores it into the static Typeface field whose
       * name is given in font, so later text using that field picks up the new face. Any failure,
       * such as a missing asset or an unknown field name, only shows a short toast with the
       * exception message.
       */
      public void applyFont(String font, String fpath) {
        try {
            final Typeface wantedFont = Typeface.createFromAsset(AppUtils.getAppContext().getAssets(), fpath);
            final Field field = Typeface.class.getDeclaredField(font);
            field.setAccessible(true);
            field.set(null, wantedFont);
        } catch (final Exception e) {
            Toast.makeText(AppUtils.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
