package ast.android.streamworksmobile.setting;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Helper class for application level settings
 *
 */
public class AppSetting {
	
	public final static String SERVER = "SERVER";
	public final static String USER = "USER";
	public final static String TOKEN = "TOKEN";
	public final static String PORT = "PORT";
	public final static String SESSION_TOKEN = "SESSION_TOKEN";
	public final static String TRUSTED_HOSTS = "TRUSTED_HOSTS";
	/**
	 * Separator for the trusted-hosts list stored under TRUSTED_HOSTS; a host name containing "$"
	 * would be split apart.
	 */
	public final static String HOST_SEPARATOR = "$";
	
	public final static String VERSION = "VERSION";
    /**
     * The .enc name does not mean encryption: values are only Base64-encoded before storing.
     */
    public final static String APP_SETTINGS_FILE_NAME = "app_settings.enc";
    
	/**
	 * Stores a value to the preference file using specified key
	 * 
	 * @param context Access to application-specific resources and classes
	 * @param key A unique key to identify the value
	 * @param valueToStore The value to store
	 */
    public static void setValue(ContextWrapper context, String key, String valueToStore) {        
        SharedPreferences settings = context.getSharedPreferences(APP_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // getBytes uses the platform default charset; getValue decodes with the same default, so
        // both must run with a matching charset for non-ASCII text. A null valueToStore throws
        // NullPointerException.
        String base64EncodedData = Base64.encodeToString(valueToStore.getBytes(), Base64.URL_SAFE);
        editor.putString(key, base64EncodedData);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Read a value from the preference file with the specified key
     * 
     * @param context Access to application-specific resources and classes
     * @param key The key of the value which should be returned
     * @return The value which is store at the specified key
     */
    public static String getValue(ContextWrapper context, String key) {
        SharedPreferences settings = context.getSharedPreferences(APP_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key yields null rather than an empty string.
        String base64EncodedData = settings.getString(key, null);
        String stringToReturn = null;
        if (base64EncodedData != null) {
            // Throws IllegalArgumentException if the stored value is not valid Base64.
            byte[] decodedData = Base64.decode(base64EncodedData, Base64.URL_SAFE);
            stringToReturn = new String(decodedData);
        }
        return stringToReturn;
    }
    
}
