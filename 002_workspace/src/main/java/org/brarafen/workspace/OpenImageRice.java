package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.loaders.DataObject;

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
        e.requestActive();
    }
}
