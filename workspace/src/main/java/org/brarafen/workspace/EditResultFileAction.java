/*
 * Adds an action to the context menu of image/text_ricepr files that opens a new results editor
 * window and gives it focus.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.loaders.DataObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

/**
 * Position 100 orders it among the other actions listed for that file type.
 */
@ActionID(category = "File", id = "org.brarafen.workspace.EditResultFileAction")
@ActionRegistration(displayName = "#CTL_EditResultFileAction")
@ActionReference(path = "Loaders/image/text_ricepr/Actions", position = 100)
public final class EditResultFileAction implements ActionListener {

    private final DataObject context;

    public EditResultFileAction(DataObject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Each invocation opens a new ResultsEditorTopComponent; an already open one is not
        // reused.
        ResultsEditorTopComponent retc = new ResultsEditorTopComponent();
        // Opening comes first so the window is shown before requestActive makes it the focused
        // one.
        retc.open();
        retc.requestActive();
    }
}
