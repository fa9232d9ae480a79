/*
 * Maps fixed relative paths under the project directory to folders and report files, creating them
 * only when asked. Creation failures are printed and give null, so callers must handle a null
 * FileObject in both modes. The project's lookup is built once on first request and carries the
 * project, its state, its information and its logical view; the platform reads the project's
 * services from it.
 */
package org.bioalg.riceprojecttype;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Icon;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * A rice project: a folder holding a riceproject/ subfolder. Images are kept in images/, result
 * files in results/ and reports in reports/. Each getter creates what it names when create is
 * true, and gives null for a missing one when it is false.
 */
public class RiceProject implements Project {

    private final FileObject projectDirectory;
    private final ProjectState state;
    /**
     * Null until the first getLookup call, then kept for the life of the project.
     */
    private Lookup lookup;

    public RiceProject(FileObject projectDirectory, ProjectState state) {
        this.projectDirectory = projectDirectory;
        this.state = state;
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectDirectory;
    }

    /**
     * Synchronized so that concurrent first calls build a single lookup; every later call returns
     * the same instance.
     */
    @Override
    public synchronized Lookup getLookup() {
        if (lookup == null) {
            // Lookups.fixed makes the contents unchangeable after creation, so adding another
            // service means editing this list.
            lookup = Lookups.fixed(this, state, new Info(), new RiceProjectLogicalView(this));
        }
        return lookup;
    }

    /**
     * Returns the existing child at path, or with create true makes it, together with any missing
     * parent folders, so reports/grains also creates reports. An IOException is printed and the
     * method returns null.
     */
    private FileObject folder(String path, boolean create) {
        FileObject fo = projectDirectory.getFileObject(path);
        if (fo == null && create) {
            try {
                fo = FileUtil.createFolder(projectDirectory, path);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return fo;
    }

    /**
     * Works like folder but creates an empty data file, making reports/ first when it is missing.
     */
    private FileObject file(String path, boolean create) {
        FileObject fo = projectDirectory.getFileObject(path);
        if (fo == null && create) {
            try {
                fo = FileUtil.createData(projectDirectory, path);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return fo;
    }

    public FileObject getRiceImageFolder(boolean create) {
        return folder("images", create);
    }

    public FileObject getRiceResultsImageFolder(boolean create) {
        return folder("results", create);
    }

    public FileObject GetParticleResultFolder(boolean create) {
        return folder("reports/grains", create);
    }

    public FileObject getRiceResultsMasterFile(boolean create) {
        return file("reports/master.csv", create);
    }

    public FileObject getRiceResultsDetailsFile(boolean create) {
        return file("reports/details.csv", create);
    }

    public FileObject getRiceGrainResultsMasterFile(boolean create) {
        return file("reports/grains.csv", create);
    }

    /**
     * Name and display name are both the project folder's name. Listeners are not kept, so no
     * property change is ever reported.
     */
    private final class Info implements ProjectInformation {

        @Override
        public String getName() {
            return projectDirectory.getName();
        }

        @Override
        public String getDisplayName() {
            return projectDirectory.getName();
        }

        @Override
        public Icon getIcon() {
            return ImageUtilities.loadImageIcon(RiceProjectFactory.ICON, false);
        }

        @Override
        public Project getProject() {
            return RiceProject.this;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }
    }
}
