package com.mediacanvas.noontheme.template.build;

import android.content.Context;
import android.os.AsyncTask;

import com.media.net.ktheme.ThemeActivity;

import java.io.File;

import bsh.Interpreter;
import unnamed.Logger;
import unnamed.StorageUtils;

/**
 * Runs a theme project's mcbuild.bsh (params[0]) in the background; the script leaves
 * out/<projectId>.apk. The result goes to ThemeActivity.onBuildResult on the main thread:
 * 0 when the apk is there, -1 otherwise.
 */
public class BeanShellTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = BeanShellTask.class.getSimpleName();
    private Context m_context;
    private String m_projectId;

    public BeanShellTask(Context context, String projectId) {
        m_context = context;
        m_projectId = projectId;
    }

    @Override
    protected Integer doInBackground(String... params) {
        File script = new File(params[0]);
        try {
            Interpreter interpreter = new Interpreter();
            interpreter.set("projectPath", script.getParent());
            interpreter.set("projectId", m_projectId);
            interpreter.set("androidJar", StorageUtils.getDataPath(m_context) + "KTheme/TDroidfile/android.jar");
            interpreter.source(script.getAbsolutePath());
        } catch (Throwable e) {
            Logger.error(TAG, "build failed: " + e);
        }
        File apk = new File(script.getParent(), "out/" + m_projectId + ".apk");
        return apk.exists() ? 0 : -1;
    }

    @Override
    protected void onPostExecute(Integer nResult) {
        ((ThemeActivity) m_context).onBuildResult(nResult);
    }

    public void ClearTaskProgress() {
        cancel(false);
    }
}
