/*
 * Adds an action at position 50 in the context menu of image/text_ricegr files that opens a new
 * particles editor window and focuses it.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.loaders.DataObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.brarafen.workspace.EditViewGrains")
@ActionRegistration(displayName = "#CTL_EditViewGrains")
@ActionReference(path = "Loaders/image/text_ricegr/Actions", position = 50)
public final class EditViewGrains implements ActionListener {

    private final DataObject context;

    public EditViewGrains(DataObject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        // Each invocation opens a new ParticlesEditorTopComponent; an already open one is not
        // reused.
        ParticlesEditorTopComponent petc = new ParticlesEditorTopComponent();
        // The window is opened before requestActive, so it is already shown when it takes focus.
        petc.open();
        petc.requestActive();
    }
}
