/*
 * Connects the Rice options panel to the platform's options dialog. The panel is created on first
 * use, and each edit to its four controls fires PROP_CHANGED so the dialog asks isChanged again,
 * which compares the panel's values with those read from preferences. update and cancel load the
 * stored values into the panel, and applyChanges writes the panel's values back. The four panel
 * keys are the only preferences read or written here.
 */
package org.netbeans.modules.riceoptions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * The Rice panel of Tools > Options (registered in the workspace module's layer). Its module
 * preferences, NbPreferences.forModule(RiceOptionsOptionsPanelController.class), hold the
 * options that the finders and the structure editor read ("spikletlength", "smoothing",
 * "minsize", "calcmethod") and the scale that the image editor measures ("cminreal").
 */
public final class RiceOptionsOptionsPanelController extends OptionsPanelController {

    /**
     * Carries the dialog's listeners; the event only signals that something changed.
     */
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private RiceOptionsPanel panel;

    private static Preferences preferences() {
        return NbPreferences.forModule(RiceOptionsOptionsPanelController.class);
    }

    /**
     * The single panel is built once, so its controls are wired to changed() exactly once.
     */
    private RiceOptionsPanel panel() {
        if (panel == null) {
            panel = new RiceOptionsPanel();
            panel.spikletLength.addChangeListener(e -> changed());
            panel.smoothing.addActionListener(e -> changed());
            panel.minSize.addActionListener(e -> changed());
            panel.calcMethod.addActionListener(e -> changed());
        }
        return panel;
    }

    private void changed() {
        // PropertyChangeSupport skips an event only when old and new values are equal and
        // non-null, so passing null for both always fires.
        changes.firePropertyChange(PROP_CHANGED, null, null);
    }

    @Override
    public void update() {
        panel().showValues(RiceOptionsPanel.stored(preferences()));
    }

    @Override
    public void applyChanges() {
        RiceOptionsPanel.store(preferences(), panel().values());
    }

    @Override
    public void cancel() {
        // Discards edits by reloading the stored values; nothing is written.
        update();
    }

    @Override
    public boolean isValid() {
        // The spinner model limits the length to 1..100000 and the combo boxes offer only their
        // listed choices, so every panel state can be stored.
        return true;
    }

    @Override
    public boolean isChanged() {
        // stored fills unset keys with their defaults, so an untouched panel showing defaults
        // counts as unchanged.
        return !Arrays.equals(panel().values(), RiceOptionsPanel.stored(preferences()));
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return panel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }
}
