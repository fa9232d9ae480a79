/*
 * Registered as a ProjectFactory service, so the platform asks it about each folder it considers
 * as a project. A folder counts only when it holds a riceproject child folder. Loading wraps the
 * folder and its state in a RiceProject, and saving writes nothing.
 */
package org.bioalg.riceprojecttype;

import java.io.IOException;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.util.lookup.ServiceProvider;

/**
 * Recognises a folder holding a riceproject/ subfolder as a rice project.
 */
@ServiceProvider(service = ProjectFactory.class)
public class RiceProjectFactory implements ProjectFactory {

    public static final String PROJECT_MARKER = "riceproject";
    /**
     * Icon resource shared by the project information and the root node of the logical view.
     */
    static final String ICON = "org/brarafen/fileexplorer/rice.png";

    @Override
    public boolean isProject(FileObject projectDirectory) {
        FileObject marker = projectDirectory.getFileObject(PROJECT_MARKER);
        // A plain file named riceproject does not count; the child has to be a folder.
        return marker != null && marker.isFolder();
    }

    @Override
    public Project loadProject(FileObject dir, ProjectState state) throws IOException {
        // Null tells the caller the folder is not a rice project.
        return isProject(dir) ? new RiceProject(dir, state) : null;
    }

    /**
     * The body is empty, so no project state is ever written.
     */
    @Override
    public void saveProject(Project project) throws IOException, ClassCastException {
    }
}
