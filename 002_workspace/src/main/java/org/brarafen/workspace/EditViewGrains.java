package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.loaders.DataObject;

public final class EditViewGrains implements ActionListener {

    private final DataObject context;

    public EditViewGrains(DataObject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        // Each invocation opens a new ParticlesEditorTopComponent; an already open one is not
        // reused.
        ParticlesEditorTopComponent retc = new ParticlesEditorTopComponent();
        retc.open();
        retc.requestActive();
    }
}
