/*
 * A Parcelable status entry holding either a literal message or a string-resource id with format
 * arguments, plus an ErrorCode type and a creation timestamp. formatMessage turns it into text: a
 * literal message wins, otherwise the resource is looked up. The appVersion resource is
 * special-cased to report the version and a build label taken from the signing certificate's
 * digest. The Parcel constructor and writeToParcel must keep the same field order: args, message,
 * code, type value, timestamp.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

import unnamed.Logger.ErrorCode;

public class StatusMessage implements Parcelable {

    /**
     * args is used only when message is null. The message constructor leaves args null, and the
     * resource constructor leaves message null.
     */
    public Object[] args = null;
    public String message = null;

    public int code;
    public ErrorCode type = ErrorCode.UNKNOWN;
    /**
     * Set when the object is created; the Parcel constructor replaces it with the sent value.
     */
    public long timestamp = System.currentTimeMillis();

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other
     * corrupts every field after it.
     */
    public StatusMessage(Parcel source) {
        args = source.readArray(Object.class.getClassLoader());
        message = source.readString();
        code = source.readInt();
        type = ErrorCode.fromValue(source.readInt());
        timestamp = source.readLong();
    }

    /**
     * hadOne is true only before the first element, so the separator goes between items, never
     * first. Example: ["a", 1, null] with ", " gives "a, 1, null". An empty array gives "".
     */
    public static String joinWithSeparator(CharSequence separator, final Object[] source) {
        StringBuilder builder = new StringBuilder();
        boolean hadOne = true;

        for (Object o : source) {
            if (hadOne) {
                hadOne = false;
            } else {
                builder.append(separator);
            }

            builder.append(o);
        }

        return builder.toString();
    }

    /**
     * Hashes the encoded first signing certificate and compares it with Logger's two known
     * digests. A match gives an empty build label; any other digest gives a decoded label. A
     * caught exception leaves the decoded default values in place.
     */
    public final String describeAppVersion(Context context) {
        context.getPackageManager();
        String buildType = StringDecoder.decode("", "");
        String verName = StringDecoder.decode("", "");
        try {
            Signature sig = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0];

            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance(StringDecoder.decode("", ""))
                    .generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("", ""));
            md.update(cert.getEncoded());
            byte[] signatureHash = md.digest();

            if (Arrays.equals(signatureHash, Logger.knownSignatureA) ||
                    Arrays.equals(signatureHash, Logger.knownSignatureB)) {
                buildType = "";
            } else {
                buildType = StringDecoder.decode("", "");
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The decoded format takes versionName, then versionCode.
            verName = String.format(StringDecoder.decode("", ""), packageInfo.versionName, packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (CertificateException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }

        // Both values are inserted into the appVersion resource, version first.
        return context.getResources().getString(ResourceIds.appVersion, verName, buildType);
    }

    public ErrorCode getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String formatMessage(Context context) {
        // A null context falls back to the application instance, so the raw-id branch below runs
        // only if that is null too.
        if (context == null) {
            context = PrideVexApplication.getInstance();
        }

        try {
            String resText;
            if (message != null) {
                resText = message;
            } else if (context == null) {
                // No context available: fall back to the raw resource id and arguments
                String str = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), code);
                resText = args != null ? str + joinWithSeparator(StringDecoder.decode("", ""), args) : str;
            } else {
                // appVersion is handled on its own because its text is computed instead of read
                // from resources.
                if (code == ResourceIds.appVersion) {
                    resText = describeAppVersion(context);
                } else {
                    // args is null only when null is passed explicitly; the varargs constructor
                    // with no extras passes an empty array, which takes the second call.
                    if (args == null) {
                        resText = context.getString(code);
                    } else {
                        resText = context.getString(code, args);
                    }
                }
            }

            return resText;
        } catch (UnknownFormatConversionException e) {
            // When a context exists, the format error is rethrown as the same type with the text
            // of formatMessage(null) appended to its message.
            if (context != null) {
                throw new UnknownFormatConversionException(e.getLocalizedMessage() + formatMessage(null));
            } else {
                throw e;
            }
        } catch (FormatFlagsConversionMismatchException e) {
            if (context != null) {
                throw new FormatFlagsConversionMismatchException(
                        e.getLocalizedMessage() + formatMessage(null),
                        e.getConversion());
            } else {
                throw e;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Always formats with the application instance as context.
        return formatMessage(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeArray accepts only types a Parcel can hold; other argument objects make it throw.
        dest.writeArray(args);
        dest.writeString(message);
        dest.writeInt(code);
        dest.writeInt(type.getValue());
        dest.writeLong(timestamp);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<StatusMessage> CREATOR = new Creator<StatusMessage>() {
        @Override
        public StatusMessage createFromParcel(Parcel source) {

            return new StatusMessage(source);
        }

        @Override
        public StatusMessage[] newArray(int size) {
            return new StatusMessage[size];
        }
    };

    public StatusMessage(ErrorCode type, int code, Object... args) {
        this.type = type;
        this.code = code;
        this.args = args;
    }

    public StatusMessage(ErrorCode type, String message) {
        this.type = type;
        this.message = message;
    }

}
