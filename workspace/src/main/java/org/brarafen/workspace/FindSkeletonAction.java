/*
 * Adds a Rice menu and RiceImage toolbar action that runs structure finding over the files in the
 * current rice project's image folder. It reads the folder's children once and hands the whole
 * array to StructureFinder, once a project is set and the folder is not empty.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.bioalg.riceprojecttype.RiceProject;
import org.openide.filesystems.FileObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Images", id = "org.brarafen.workspace.FindSkeletonAction")
@ActionRegistration(displayName = "#CTL_FindSkeletonAction")
@ActionReferences({
    // Position 300 is the lowest among these Rice actions, so it comes first in the toolbar and
    // menu.
    @ActionReference(path = "Toolbars/RiceImage", position = 300),
    @ActionReference(path = "Menu/Rice", position = 300)
})
public final class FindSkeletonAction implements ActionListener {

    private final RiceProject context;

    public FindSkeletonAction(RiceProject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // A null project returns silently, without a message.
        if (context == null) {
            return;
        }
        FileObject imagefolder = context.getRiceImageFolder(true);
        FileObject[] images = imagefolder.getChildren();
        int size = images.length;
        // With no images a hint is shown and StructureFinder is not called.
        if (size==0){
            JOptionPane.showMessageDialog(null, "Please add some images using '+' button and try again.");
            return;
        }
        // Runs structure finding over every file in the image folder. Unlike the express run, no
        // grain finding follows.
        StructureFinder.findStructure(images);
    }
}
