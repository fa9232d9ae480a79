/*
 * Adds an action to the action list for image/ppm files that opens a graph editor window when
 * invoked; the platform creates the action with the selected DataObject.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.loaders.DataObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.brarafen.workspace.OpenImageRice")
@ActionRegistration(displayName = "#CTL_OpenImageRice")
@ActionReference(path = "Loaders/image/ppm/Actions", position = 100)
public final class OpenImageRice implements ActionListener {

    private final DataObject context;

    public OpenImageRice(DataObject context){
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Every invocation creates a new GraphEditorTopComponent, opens it and gives it focus;
        // existing editors are not reused.
        GraphEditorTopComponent e = new GraphEditorTopComponent();
        e.open();
        // Activation follows open, so the new editor is already shown when it takes focus.
        e.requestActive();
    }
}
