/*
 * Holds a map of string settings with a count and a SiteConfig; getIntValue returns 0 for a
 * missing or empty key and otherwise parses the text.
 */
package app.settings;

import app.config.SiteConfig;

import java.util.Map;

public class SettingsStore
{
    private int count;
    private Map values;
    private SiteConfig box;

    public int getCount() {
        return count;
    }

    public Map getValues() {
        return values;
    }

    public int getIntValue(String key)
    {
        String temp;
        temp= (String)values.get(key);
        if(temp==null || temp.length()==0)
            return 0;
        // Text that is not an integer makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(temp);
    }

    public void setBox(SiteConfig box) {
        this.box = box;
    }
    public void setValues(Map values) {
        this.values = values;
    }
    public String getValue(String key)
    {
        return (String)values.get(key);
    }

}
