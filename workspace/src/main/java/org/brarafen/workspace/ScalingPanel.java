/*
 * A form with one label and one spinner, laid out left to right, from which the chosen factor is
 * read back as a double.
 */
package org.brarafen.workspace;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.openide.util.NbBundle;

/**
 * Asks for the factor by which ScaleImage resizes the project images.
 */
public class ScalingPanel extends JPanel {

    /**
     * Starts at 1.0, which leaves sizes unchanged, and allows 0.01 to 10.0 in steps of 0.05.
     */
    private final JSpinner jSpinnerFactor = new JSpinner(new SpinnerNumberModel(1.0, 0.01, 10.0, 0.05));

    public ScalingPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel(NbBundle.getMessage(ScalingPanel.class, "ScalingPanel.jLabelFactor.text")));
        add(jSpinnerFactor);
    }

    /**
     * SpinnerNumberModel holds its value as a Number, so it is cast to Number before doubleValue.
     */
    public double getScaleRatio() {
        return ((Number) jSpinnerFactor.getValue()).doubleValue();
    }
}
