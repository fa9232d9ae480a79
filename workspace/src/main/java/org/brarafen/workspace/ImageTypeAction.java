/*
 * Keeps one on/off setting, stored as a string under "isdarkBackGround" in the module's
 * preferences, behind a toggle action shown both as a toolbar toggle button and as a check-box
 * menu item. The constructor restores the stored state, and each invocation flips it and saves it
 * again.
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

public final class ImageTypeAction extends BooleanStateAction implements ActionListener {

    private JToggleButton toggleButton;
    private JCheckBoxMenuItem menuButton;

    public String getName() {
        return NbBundle.getMessage(ImageTypeAction.class, "CTL_ImageTypeAction");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The superclass call flips the boolean state, so the value read next is the new one that
        // gets saved.
        super.actionPerformed(event);
        boolean state = getBooleanState();
        NbPreferences.forModule(ImageTypeAction.class).put("isdarkBackGround", String.valueOf(state));
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public ImageTypeAction() {
        String state = NbPreferences.forModule(ImageTypeAction.class).get("isdarkBackGround", "");
        // A stored value that BasicMath.isBoolean rejects leaves the action off.
        if (BasicMath.isBoolean(state)) {
            setBooleanState(Boolean.parseBoolean(state));
        } else {
            setBooleanState(false);
        }
        // Both presenters are connected to this one action, so they always show the same state.
        toggleButton = new JToggleButton();
        Actions.connect(toggleButton, this);
        menuButton = new JCheckBoxMenuItem(getName());
        Actions.connect(menuButton, this);
    }


    public Component getToolbarPresenter() {
        return toggleButton;
    }

    public JMenuItem getMenuPresenter() {
        return menuButton;
    }

    @Override
    protected String iconResource() {
        return "org/brarafen/workspace/icons/blackwhite.png";
    }
}
