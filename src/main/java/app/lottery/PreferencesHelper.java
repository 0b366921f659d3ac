/*
 * Reads, writes and clears named SharedPreferences files in private mode through the given
 * Context, and returns the device serial from Build.SERIAL.
 */
package app.lottery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferencesHelper {
    Context context;

    public PreferencesHelper(Context context) {
         this.context=context;
    }

    public boolean clearPreferences(String preferencesName){
        boolean value=false;
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // commit writes synchronously and its result becomes the return value; the value stays
        // false when no preferences object was returned.
        if(preferences!=null)
           value=preferences.edit().clear().commit();

        return value;
    }

    public Map getAllPreferences(String preferencesName){

        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
       if(preferences==null){
           return new HashMap();
       }
        // Returns getAll's map of every stored key and its value.
        return preferences.getAll();
    }


    public  String getSerial(){
        String value = Build.SERIAL;

        return  value;
    }

    public boolean putAllPreferences(String preferenceName, Map keyValues) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();

        // Every key and value is cast to String, so any other type throws ClassCastException
        // before commit. A null value makes putString remove that key.
        for (Map.Entry entry : (Set<Map.Entry>) keyValues.entrySet()) {
            editor.putString((String) entry.getKey(), (String) entry.getValue());
        }

        // All entries are committed together in one synchronous write; the boolean reports whether
        // it succeeded.
        return editor.commit();
    }
}
