/*
 * Runs the full analysis on every entry of the selected project's image folder: once a project is
 * selected, the folder is non-empty and the user confirms, StructureFinder processes all images
 * and then GrainsFinder processes the same array.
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

@ActionID(category = "Images", id = "org.brarafen.workspace.ExpressRunAction")
@ActionRegistration(displayName = "#CTL_ExpressRunAction")
@ActionReferences({
    @ActionReference(path = "Toolbars/RiceImage", position = 700),
    @ActionReference(path = "Menu/Rice", position = 700)
})
public final class ExpressRunAction implements ActionListener {

    private final RiceProject context;

    public ExpressRunAction(RiceProject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // A message dialog tells the user why nothing ran, instead of returning silently.
        if (context == null) {
            JOptionPane.showMessageDialog(null, "Please Select a project.");
            return;
        }
        FileObject imagefolder = context.getRiceImageFolder(true);
        // The folder's children are passed on unfiltered, whatever their type.
        FileObject[] images = imagefolder.getChildren();
        int size = images.length;
        if (size == 0) {
            JOptionPane.showMessageDialog(null, "Please add some images using '+' button and try again.");
            return;
        }
        int option = JOptionPane.showConfirmDialog(null, "Do you want to process all images in the project?", "Express Run",
                JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes runs; No or closing the dialog aborts.
        if (option != JOptionPane.YES_OPTION) {
            return;
        }
        // The structure pass finishes over the whole array before the grains pass starts.
        StructureFinder.findStructure(images);
        GrainsFinder.findgrains(images);
    }
}
