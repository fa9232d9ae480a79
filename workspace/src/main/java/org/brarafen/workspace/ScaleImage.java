/*
 * Toolbar and menu action that asks for a scale factor in a modal dialog. If OK is chosen, it
 * passes every entry of the project's image folder, with that factor, to ImageScaler. It acts on
 * the RiceProject given to its constructor and stops with a message when the image folder is
 * empty.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.bioalg.riceprojecttype.RiceProject;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Images", id = "org.brarafen.workspace.ScaleImage")
@ActionRegistration(displayName = "#CTL_ScaleImage")
@ActionReferences({
    @ActionReference(path = "Toolbars/RiceImage", position = 200),
    @ActionReference(path = "Menu/Rice", position = 200)
})
public final class ScaleImage implements ActionListener {

    private final RiceProject context;

    public ScaleImage(RiceProject context) {
        this.context = context;
    }

    public void actionPerformed(ActionEvent ev) {
        ScalingPanel scalerPanel = new ScalingPanel();
        DialogDescriptor dd = new DialogDescriptor(
          scalerPanel,
          "Scale image factor",
          true,
          DialogDescriptor.OK_CANCEL_OPTION,
          DialogDescriptor.OK_OPTION,
          null
);
// The dialog is modal, so notify returns the chosen option only after the dialog closes. Scaling
// runs only for OK_OPTION, not for Cancel or for closing the window.
Object result = DialogDisplayer.getDefault().notify(dd);

// detect user selection
if (null != result && DialogDescriptor.OK_OPTION == result) {
            
            if ( context == null )
                return;
            FileObject imagefolder = context.getRiceImageFolder(true);
            FileObject[] images = imagefolder.getChildren();
            int size = images.length;
            if ( size == 0 )
            {
                JOptionPane.showMessageDialog(null,
                    "Please add some images using '+' button and try again.");
                return;
            }
            // The ratio is read from the panel after the dialog closes, so the value shown when OK
            // was pressed is used; each child of the folder is passed, whatever its type.
            ImageScaler.scale(images, scalerPanel.getScaleRatio());
}
    }
}
