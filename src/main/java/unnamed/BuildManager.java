/*
 * Drives theme project builds under the device data directory. Each method first resolves the base
 * path through StorageUtils.getDataPath, and returns -10000 or null when no path is available. A
 * project lives under KTheme/Tproject/<projectId>: the build script mcbuild.bsh sits at its top
 * and the built APK at out/<projectId>.apk. prepareDirs creates the out and gen package folders,
 * startBuild launches a BeanShellTask kept in G.m_bshTask, and clearBuildTask later reaches that
 * same task.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.media.net.ktheme.ThemeActivity;
import com.mediacanvas.noontheme.template.build.BeanShellTask;
import com.mediacanvas.noontheme.template.build.G;

import java.io.File;

public class BuildManager {

    /**
     * G.fnInit runs before G.m_projValue is used, and the app name fills both name parameters.
     * Once a data path is found the result is always 0.
     */
    public static int applySettings(ThemeActivity activity, String strAppName, String strPckageId)
    {
        int nError = 0;

        String strDevicePath;
        strDevicePath = StorageUtils.getDataPath(activity.getApplicationContext());
        if(strDevicePath == null || strDevicePath.equals(""))
            return -10000;

        G.fnInit(activity);

        G.m_projValue.fnApplySettings(strDevicePath, strAppName, strAppName, strPckageId);

        return nError;

    }

    public static int startBuild(Context context, String projectId)
    {
        int nError = 0;

        String strDevicePath;
        strDevicePath = StorageUtils.getDataPath(context);
        if(strDevicePath == null || strDevicePath.equals(""))
        {
            Logger.debug("MCTBuildMgr", "OnStartBuild(), strDevicePath = (Error)");
            return -10000;
        }

        try
        {
            Logger.debug("MCTBuildMgr", "OnStartBuild(), strDevicePath = "+strDevicePath);

            // With a data path of /sdcard/. and projectId p1, the script path is
            // /sdcard/.KTheme/Tproject/p1/mcbuild.bsh.
            String scriptPath = strDevicePath + "KTheme/Tproject/"+projectId+"/mcbuild.bsh";
            // Each call replaces the task held in G.m_bshTask, so clearBuildTask only reaches the
            // most recently started build.
            G.m_bshTask = new BeanShellTask(context, projectId);
            G.m_bshTask.execute(new String[]	{

                    scriptPath
            });

        }catch(Throwable e)
        {
           // Any Throwable while creating or starting the task, errors included, is logged and
           // turned into -10001.
           Logger.error("MCTBuildMgr", "OnStartBuild() Throwable:"+e.toString());
            return -10001;
        }

        return nError;

    }
	
	public  static Uri getApkUri(Context context, String projectId)  
    {
        String strDevicePath;
        strDevicePath = StorageUtils.getDataPath(context);
        if(strDevicePath == null || strDevicePath.equals(""))
            return null;

        Uri apkUri = null;

        try {



            // Same layout as startBuild. For project p1 the file is KTheme/Tproject/p1/out/p1.apk
            // under the data path, and the Uri stays null unless that file exists.
            File targetFile = new File(strDevicePath + "KTheme/Tproject/"+projectId+"/out/"+projectId+".apk");

            if (targetFile.exists())
            {
                apkUri = Uri.fromFile(targetFile);

            }

        } catch (Exception e) {

        }

        return apkUri;
    }
	
	public static File getApkFile(Context context, String projectId)
    {
        String strDevicePath;
        strDevicePath = StorageUtils.getDataPath(context);
        if(strDevicePath == null || strDevicePath.equals(""))
            return null;

        File targetFile = null;

        try {



            // Returns the File only when it exists, so callers never get a path to an APK that is
            // not there.
            targetFile = new File(strDevicePath + "KTheme/Tproject/"+projectId+"/out/"+projectId+".apk");

            if (targetFile.exists())
            {
                return targetFile;

            }else
            {
                return null;
            }

        } catch (Exception e) {

        }

        return null;
    }
	
	public static int prepareDirs(Context context, String projectId, String packageName)
    {
        int nError = 0;

        String strDevicePath;
        strDevicePath = StorageUtils.getDataPath(context);
        if(strDevicePath == null || strDevicePath.equals(""))
            return -10000;

        // A package name com.ex.app becomes com/ex/app, which gives out/com/ex/app and
        // gen/com/ex/app. The results of ensureDirectory are not checked, so 0 is returned even if
        // creation fails.
        String strOut = packageName.replace(".", "/");
        DirUtils.ensureDirectory(strDevicePath + "KTheme/Tproject/"+projectId+"/out/" + strOut);
        DirUtils.ensureDirectory(strDevicePath + "KTheme/Tproject/"+projectId+"/gen/" + strOut);

        return nError;

    }

    public static void clearBuildTask()
    {
        // Does nothing when no build has been started yet.
        if(G.m_bshTask != null)
        {
            G.m_bshTask.ClearTaskProgress();
        }
    }
}
