package org.brarafen.workspace;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.bioalg.mathprocessor.BasicMath;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Form that takes a physical amount and unit for a shown pixel count. It holds a pixel label, a
 * unit combo box, and an amount field with a unit label after it.
 */
public class ScaleSelectorPanel extends JPanel {

    private JComboBox jComboBoxUnit;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabelAmount;
    private JLabel jLabelPixels;
    private JTextField jTextFieldAmount;

    /** Creates new form ScaleSelectorPanel */
    public ScaleSelectorPanel() {
        initComponents();
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jLabelPixels = new JLabel();
        jLabel2 = new JLabel();
        jComboBoxUnit = new JComboBox<String>();
        jLabel3 = new JLabel();
        jTextFieldAmount = new JTextField();
        jLabelAmount = new JLabel();

        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(ScaleSelectorPanel.class, "ScaleSelectorPanel.jLabel1.text"));

        jLabelPixels.setBackground(new Color(255, 255, 255));
        Mnemonics.setLocalizedText(jLabelPixels, NbBundle.getMessage(ScaleSelectorPanel.class, "ScaleSelectorPanel.jLabelPixels.text"));

        Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(ScaleSelectorPanel.class, "ScaleSelectorPanel.jLabel2.text"));

        // Unit names are shown as they are and copied verbatim into the amount label. The listener
        // is attached after the model is set, so the label keeps its bundle text until the user
        // picks a unit.
        jComboBoxUnit.setModel(new DefaultComboBoxModel<String>(new String[] { "Inch", "Centimeter (cm)", "Millimetre (mm)", "Micrometre (\u03BCm)" }));
        jComboBoxUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxUnitActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(ScaleSelectorPanel.class, "ScaleSelectorPanel.jLabel3.text")); // NOI18N

        jTextFieldAmount.setText(NbBundle.getMessage(ScaleSelectorPanel.class, "ScaleSelectorPanel.jTextFieldAmount.text")); // NOI18N

        Mnemonics.setLocalizedText(jLabelAmount, NbBundle.getMessage(ScaleSelectorPanel.class, "ScaleSelectorPanel.jLabelAmount.text"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Fixed preferred widths: pixel label 136, amount field 88, amount label 126, unit combo
        // 220. Free space goes to the left gap, which is at least 41.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap(41, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(18, 18, 18)
                        .add(jLabelPixels, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel3)
                            .add(jLabel2))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(jTextFieldAmount, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabelAmount, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
                            .add(jComboBoxUnit, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))))
                .add(31, 31, 31))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(21, 21, 21)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabelPixels))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jComboBoxUnit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jTextFieldAmount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelAmount))
                .addContainerGap(53, Short.MAX_VALUE))
        );
    }

    /**
     * Keeps the label after the amount field showing the chosen unit.
     */
    private void jComboBoxUnitActionPerformed(ActionEvent evt) {
        jLabelAmount.setText((String)jComboBoxUnit.getSelectedItem());
    }

    /**
     * Shows the given text as it is. Any formatting is up to the caller.
     */
    public void setPixels(String pixels)
    {
        jLabelPixels.setText(pixels);
    }

    /**
     * Falls back to 1 when BasicMath.isdouble rejects the text, so callers never see a parse
     * exception. For example, "2.5" gives 2.5 and "abc" gives 1. Zero and negative values are
     * returned unchanged.
     */
    public double getAmount()
    {
        if (BasicMath.isdouble(jTextFieldAmount.getText()))
            return Double.parseDouble(jTextFieldAmount.getText());
        return 1;
    }
    
}
