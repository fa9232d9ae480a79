/*
 * Adds a Rice menu and RiceImage toolbar action that runs grain trait finding over the files of
 * the current rice project's image folder. The folder's child list goes to GrainTraitsFinder in
 * one call.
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

@ActionID(category = "Images", id = "org.brarafen.workspace.FindGrainTraitsAction")
@ActionRegistration(displayName = "#CTL_FindGrainTraitsAction")
@ActionReferences({
    // Position 500 places it after skeleton finding at 300 and before grain finding at 600 in both
    // the toolbar and the menu.
    @ActionReference(path = "Toolbars/RiceImage", position = 500),
    @ActionReference(path = "Menu/Rice", position = 500)
})
public final class FindGrainTraitsAction implements ActionListener {

    private final RiceProject context;

    public FindGrainTraitsAction(RiceProject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // A missing project is ignored silently.
        if (context == null) {
            return;
        }
        FileObject imagefolder = context.getRiceImageFolder(true);
        FileObject[] images = imagefolder.getChildren();
        int size = images.length;
        // An empty folder shows a hint and stops before the finder is called.
        if (size == 0) {
            JOptionPane.showMessageDialog(null, "Please add some images using '+' button and try again.");
            return;
        }

        // Every child of the image folder is passed, with no filtering by extension.
        GrainTraitsFinder.findGrainsTraits(images);
    }
}
