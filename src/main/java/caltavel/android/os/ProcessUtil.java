/*
 * Finds the name of the current process by matching its pid against the running app processes that
 * ActivityManager reports.
 */
package caltavel.android.os;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {
    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static String getAppProcessName(Context context) {
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : getActivityManager(context).getRunningAppProcesses())
            if (info.pid == pid) return info.processName;
        // If no running process matches this pid, the pid as decimal text is returned instead of a
        // name.
        return Integer.toString(pid);
    }
}
