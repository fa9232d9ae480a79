package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.bioalg.riceprojecttype.RiceProject;
import org.openide.filesystems.FileObject;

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
        if (size == 0) {
            JOptionPane.showMessageDialog(null, "Please add some images using '+' button and try again.");
            return;
        }

        // Every child of the image folder is passed, with no filtering by extension.
        GrainTraitsFinder.findGrainsTraits(images);
    }
}
