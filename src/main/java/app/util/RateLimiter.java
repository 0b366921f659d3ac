/*
 * Process-wide throttle keyed by sender_eventName. isIntervalElapsed returns true only when more
 * than intervalSeconds have passed since the stored time, and then resets that time to now. The
 * first call for a key stores now and returns false; recordTime overwrites the stored time
 * directly.
 */
package app.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class RateLimiter
{
    //当前限速工具的间隔时间，默认60分钟
    private static long intervalSeconds=60*60;

    private static Map timestamps=new HashMap();

    //传入sender和eventName获得key,来判断是否超过间隔时间
    public static boolean isIntervalElapsed(String sender, String eventName){
        String key=sender + "_" + eventName;
        Date lastTime;
        if (timestamps.get(key)!=null) {
            lastTime=(Date) timestamps.get(key);
        } else {
            lastTime=new Date();
            timestamps.put(key, lastTime);
        }
        long deltaSeconds=((new Date()).getTime()-lastTime.getTime()) / 1000;
        if (intervalSeconds < deltaSeconds) {
            timestamps.put(key, new Date());
            return true;
        }
        return false;
    }

    public static void recordTime(String sender, String eventName, Date date){
        String key=sender + "_" + eventName;
        timestamps.put(key, date);
    }
}
