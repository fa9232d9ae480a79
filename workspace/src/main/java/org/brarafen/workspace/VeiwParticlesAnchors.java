/*
 * Toggle action whose on/off state is kept as a string under "viewparticlesanchors" in
 * ImageTypeAction's module preferences. The constructor restores that state and binds a toolbar
 * toggle button and a checkbox menu item to the action. Each toggle saves the new state and, when
 * a ParticlesEditorTopComponent is active, repaints the main window and tells that editor to
 * update its scene.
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
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class VeiwParticlesAnchors extends BooleanStateAction implements ActionListener {

        private JToggleButton toggleButton;
    private JCheckBoxMenuItem menuButton;

    @Override
    public String getName() {
        // The label comes from ImageTypeAction's bundle and also serves as the menu item text.
        return NbBundle.getMessage(ImageTypeAction.class, "CTL_VeiwParticlesAnchors");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The superclass call flips the boolean state first, so the value read next and saved is
        // the new one.
        super.actionPerformed(event);
        boolean state = this.getBooleanState();
        NbPreferences.forModule(ImageTypeAction.class).put("viewparticlesanchors", String.valueOf(state));
        
        TopComponent component = TopComponent.getRegistry().getActivated();
        // Only an activated particles editor is refreshed; any other active component leaves the
        // view unchanged.
        if(component != null && component instanceof ParticlesEditorTopComponent){
            WindowManager.getDefault().getMainWindow().repaint();
            ((ParticlesEditorTopComponent)component).UpdateScene();
        
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public VeiwParticlesAnchors() {
        String state = NbPreferences.forModule(ImageTypeAction.class).get("viewparticlesanchors", "");
        // A missing or unparsable stored value starts the action in the off state.
        if (BasicMath.isBoolean(state)) {
            this.setBooleanState(Boolean.parseBoolean(state));
        } else {
            this.setBooleanState(false);
        }

        toggleButton = new JToggleButton();
        // Both presenters are created once here and returned by the getters, so each call hands
        // back the same connected component.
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
        return "org/brarafen/workspace/icons/anchor.png";
    }
    

}
