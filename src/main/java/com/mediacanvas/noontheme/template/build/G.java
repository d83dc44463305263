package com.mediacanvas.noontheme.template.build;

import android.content.Context;

/**
 * Globals of the theme build: the settings of the project to build (BuildManager.applySettings)
 * and the build task that runs its mcbuild.bsh (BuildManager.startBuild).
 */
public class G {
    public static ProjectValue m_projValue;
    public static BeanShellTask m_bshTask;

    public static void fnInit(Context context) {
        if (m_projValue == null)
            m_projValue = new ProjectValue();
    }

    public static class ProjectValue {
        public String m_strDevicePath;
        public String m_strAppName;
        public String m_strAppLabel;
        public String m_strPackageId;

        public void fnApplySettings(String strDevicePath, String strAppName, String strAppLabel, String strPackageId) {
            m_strDevicePath = strDevicePath;
            m_strAppName = strAppName;
            m_strAppLabel = strAppLabel;
            m_strPackageId = strPackageId;
        }
    }
}
