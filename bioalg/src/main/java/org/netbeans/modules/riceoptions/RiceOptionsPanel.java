package org.netbeans.modules.riceoptions;

import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.bioalg.mathprocessor.BasicMath;

/**
 * The Rice panel of Tools > Options. Smoothing and minimum size are stored as the index n of
 * the choice, which the finders turn into a window of 2(n+1)+1 and a size of 20(n+1) pixels;
 * the colouring method is stored as the index of the structure editor's pass.
 */
final class RiceOptionsPanel extends JPanel {

    static final String[] KEYS = {"spikletlength", "smoothing", "minsize", "calcmethod"};
    /** What the readers use when a key is unset. */
    private static final int[] DEFAULTS = {50, 0, 0, 0};
    private static final int CHOICES = 10;
    final JSpinner spikletLength = new JSpinner(new SpinnerNumberModel(50, 1, 100000, 1));
    final JComboBox<String> smoothing = new JComboBox<String>();
    final JComboBox<String> minSize = new JComboBox<String>();
    final JComboBox<String> calcMethod = new JComboBox<String>(new String[]{"Incremental", "Colour rules"});

    RiceOptionsPanel() {
        for (int n = 0; n < CHOICES; n++) {
            smoothing.addItem((2 * (n + 1) + 1) + " pixels");
            minSize.addItem((20 * (n + 1)) + " pixels");
        }
        JPanel fields = new JPanel(new GridLayout(0, 2, 8, 8));
        fields.add(new JLabel("Spikelet length (pixels)"));
        fields.add(spikletLength);
        fields.add(new JLabel("Smoothing window"));
        fields.add(smoothing);
        fields.add(new JLabel("Minimum grain size"));
        fields.add(minSize);
        fields.add(new JLabel("Structure colouring"));
        fields.add(calcMethod);
        add(fields);
    }

    int[] values() {
        return new int[]{(Integer) spikletLength.getValue(), smoothing.getSelectedIndex(), minSize.getSelectedIndex(), calcMethod.getSelectedIndex()};
    }

    void showValues(int[] values) {
        spikletLength.setValue(values[0]);
        smoothing.setSelectedIndex(values[1]);
        minSize.setSelectedIndex(values[2]);
        calcMethod.setSelectedIndex(values[3]);
    }

    static int[] stored(Preferences preferences) {
        int[] values = DEFAULTS.clone();
        for (int i = 0; i < KEYS.length; i++) {
            String value = preferences.get(KEYS[i], "");
            if (BasicMath.isInteger(value)) {
                values[i] = Integer.parseInt(value.trim());
            }
        }
        return values;
    }

    static void store(Preferences preferences, int[] values) {
        for (int i = 0; i < KEYS.length; i++) {
            preferences.put(KEYS[i], String.valueOf(values[i]));
        }
    }
}
