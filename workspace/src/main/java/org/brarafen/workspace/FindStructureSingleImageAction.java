/*
 * Context-menu action on image/ppm files that runs StructureFinder on the selected file alone, the
 * single-file counterpart of the structure pass in ExpressRunAction.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.loaders.DataObject;

@ActionID(category = "File", id = "org.brarafen.workspace.FindStructureSingleImageAction")
@ActionRegistration(displayName = "#CTL_FindStructureSingleImageAction")
@ActionReference(path = "Loaders/image/ppm/Actions", position = 200)
public final class FindStructureSingleImageAction implements ActionListener {

    private final DataObject context;

    public FindStructureSingleImageAction(DataObject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The platform supplies the DataObject of the clicked file, and its primary file is what
        // gets analysed.
        StructureFinder.findStructure(context.getPrimaryFile());
    }
}
