package org.brarafen.workspace;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.ContextGlobalProvider;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Test helper standing for the user: what is selected (the global context, registered in
 * META-INF/services), and the answers given to option panes and file choosers as they open.
 */
public class TestUser implements ContextGlobalProvider {

    private static final InstanceContent SELECTION = new InstanceContent();
    private static final Lookup CONTEXT = new AbstractLookup(SELECTION);
    /** The value an option pane is answered with: an option label, or an Integer for yes/no. */
    static volatile Object answer = JOptionPane.YES_OPTION;
    static volatile File[] chosenFiles = new File[0];
    static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());
    /** Option panes seen once: a pane shown off the event thread is answered only when seen again,
     * so that its dialog's show() has entered its modal loop and is ended by the answer. */
    private static final Set<JOptionPane> SEEN = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());

    static {
        Thread answering = new Thread(TestUser::answerDialogs, "test user");
        answering.setDaemon(true);
        answering.start();
    }

    @Override
    public Lookup createGlobalContext() {
        return CONTEXT;
    }

    static void select(Object... objects) {
        SELECTION.set(Arrays.asList(objects), null);
    }

    private static void answerDialogs() {
        while (true) {
            try {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            answer((JDialog) w);
                        }
                    }
                });
            } catch (Exception ex) {
                // keep answering
            }
        }
    }

    private static void answer(JDialog dialog) {
        JOptionPane pane = find(dialog, JOptionPane.class);
        if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
            if (SEEN.add(pane)) {
                MESSAGES.add(String.valueOf(pane.getMessage()));
                return;
            }
            Object value = answer;
            if (pane.getOptionType() == JOptionPane.DEFAULT_OPTION && pane.getOptions() == null) {
                value = JOptionPane.OK_OPTION;
            }
            pane.setValue(value);
            return;
        }
        JFileChooser chooser = find(dialog, JFileChooser.class);
        if (chooser != null) {
            chooser.setSelectedFiles(chosenFiles);
            chooser.approveSelection();
        }
    }

    static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
