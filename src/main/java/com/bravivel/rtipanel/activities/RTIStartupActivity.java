/*
 * Works as an entry point that opens RTIWelcomeActivity only when the app is not already running
 * other activities, then always finishes itself. needStartApp looks through the running tasks for
 * the first one whose base activity belongs to this package. If that task holds exactly one
 * activity, only this startup screen exists, so the welcome screen starts. When no matching task
 * is found, or the lookup throws SecurityException, it falls back to starting the welcome screen.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

public class RTIStartupActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        if (needStartApp()) 
        {
            startActivity(new Intent(this, RTIWelcomeActivity.class));
        }

        // finish runs in both cases, so this screen never stays on the back stack.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(null);
    }

    private boolean needStartApp() 
    {
    	boolean result = true;

        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am != null) {
                // Asks for up to 1024 tasks, and only the first task from this package is checked.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1024);

                if (tasks != null && !tasks.isEmpty()) {
                    // Get package name of our application that we get from its Activity
                    String pkgName = getPackageName();
                    int N = tasks.size();

                    for (int i = 0; i < N; i++) {
                        ActivityManager.RunningTaskInfo task = tasks.get(i);

                        if (task != null && pkgName.equals(task.baseActivity.getPackageName())) 
                        {
                            // If there's only one activity of our application then it means the startup activity is running.
                            result = task.numActivities == 1;
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException e) 
        {
        }

        return result;
    }
}
