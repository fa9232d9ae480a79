/*
 * A toggle for colored-image mode, shown as a toolbar toggle button and a menu checkbox that share
 * one state, which is stored in the module's preferences under iscoloredimage so it survives
 * restarts.
 */
package org.brarafen.workspace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

import org.bioalg.mathprocessor.BasicMath;
import org.openide.awt.Actions;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.actions.BooleanStateAction;

public final class ColoredImageAction extends BooleanStateAction implements ActionListener {

    private JToggleButton toggleButton;
    private JCheckBoxMenuItem menuButton;

    @Override
    public String getName() {

        return NbBundle.getMessage(ImageTypeAction.class, "CTL_ColoredImageAction");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // BooleanStateAction flips the state in super, so the value read and stored afterwards is
        // the new one.
        super.actionPerformed(e);
        boolean newState = getBooleanState();
        NbPreferences.forModule(ColoredImageAction.class).put("iscoloredimage", String.valueOf(newState));
    }

    public ColoredImageAction() {
        super();
        // Only a stored value that BasicMath.isBoolean accepts is parsed; any other value starts
        // the toggle off.
        String state = NbPreferences.forModule(ColoredImageAction.class).get("iscoloredimage", "");
        if (BasicMath.isBoolean(state)) {
            setBooleanState(Boolean.parseBoolean(state));
        } else {
            setBooleanState(false);
        }
        // Both presenters are created once and connected to this action, so the same instances are
        // returned on every request and follow each state change.
        toggleButton = new JToggleButton();
        Actions.connect(toggleButton, this);
        menuButton = new JCheckBoxMenuItem(getName());
        Actions.connect(menuButton, this);
    }

    @Override
    public Component getToolbarPresenter() {
        return toggleButton;
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return menuButton;
    }

    @Override
    protected String iconResource() {
        return "org/brarafen/workspace/icons/color.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
