/*
 * Picks the project the workspace works on: the only open project, or the platform's main project
 * when several are open, or null when none is open.
 */
package org.brarafen.workspace;

import org.bioalg.riceprojecttype.RiceProject;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

public abstract class ProjectUIManager {
    public static RiceProject getMainProject(){
        Project[] rp= OpenProjects.getDefault().getOpenProjects();
        if(rp.length==1){
            return (RiceProject) rp[0];
        }else if(rp.length>1){
            return (RiceProject) OpenProjects.getDefault().getMainProject();
        }
        return null;
    }
}
