/*
 * An uncaught-exception handler that restarts the app at Splash, passing the stack trace text and
 * a caller-given class name as extras, then kills the process so the crashed state stops running.
 */
package com.torremex.www.shaheen.utils;

import android.content.Context;
import android.content.Intent;

import com.torremex.www.shaheen.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler {

    private final Context context;

    private String className = "";

    public CrashHandler(Context context, Class<?> activityClass, String className) {
        this.context = context;
        this.className = className;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(context, Splash.class);
        intent.putExtra("StackTrace", stackTrace.toString() + " ");
        intent.putExtra("ClassName", className + " ");
        // NEW_TASK lets the launch work from a non-activity context such as the application;
        // CLEAR_TOP drops screens above an existing Splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
