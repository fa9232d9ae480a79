/*
 * Runs grain finding over every entry of the selected project's image folder without asking for
 * confirmation; it is also bound to the D-F shortcut, where D is the platform's default
 * accelerator modifier.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.bioalg.riceprojecttype.RiceProject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileObject;

@ActionID(category = "Images", id = "org.brarafen.workspace.FindGrainsAction")
@ActionRegistration(iconBase = "org/brarafen/workspace/icons/iconfind24.png", displayName = "#CTL_FindGrainsAction")
@ActionReferences({
    @ActionReference(path = "Toolbars/RiceImage", position = 600),
    @ActionReference(path = "Menu/Rice", position = 600),
    @ActionReference(path = "Shortcuts", name = "D-F")
})
public final class FindGrainsAction implements ActionListener {

    private final RiceProject context;

    public FindGrainsAction(RiceProject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // With no project selected it returns silently, unlike ExpressRunAction, which shows a
        // message.
        if (context == null) {
            return;
        }
        FileObject imagefolder = context.getRiceImageFolder(true);
        FileObject[] images = imagefolder.getChildren();
        int size = images.length;
        if (size == 0) {
            JOptionPane.showMessageDialog(null, "Please add some images using '+' button and try again.");
            return;
        }
        // Uses the array overload of findgrains; the single-image action calls the one taking a
        // single FileObject.
        GrainsFinder.findgrains(images);
    }
}
