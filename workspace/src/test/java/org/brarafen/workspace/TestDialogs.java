package org.brarafen.workspace;

import java.awt.Dialog;
import java.util.function.Consumer;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Test helper: the platform's dialogs (registered in META-INF/services) answered with OK at
 * once, after fill has worked on the dialog's panel as the user would.
 */
public class TestDialogs extends DialogDisplayer {

    static volatile Consumer<Object> fill = panel -> {
    };

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        fill.accept(descriptor.getMessage());
        return NotifyDescriptor.OK_OPTION;
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        throw new UnsupportedOperationException();
    }
}
