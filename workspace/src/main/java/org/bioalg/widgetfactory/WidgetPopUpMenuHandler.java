package org.bioalg.widgetfactory;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.biolag.particleprocessor.Particle;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Pop-up menu of a node widget. On a circle (structure editor) a vertex type colours the circle
 * and fixes it, and Delete removes its node with its edges; on a grain, Primary makes it a fixed
 * reference grain, Seconday an ordinary one, and Delete removes it. The scene revalidates after
 * each command.
 */
public class WidgetPopUpMenuHandler implements PopupMenuProvider {

    public enum WIDGET_COMMANDS {

        End, Tertiary, Seconday, Primary, Generating, Delete
    }
    private final Scene scene;
    private final ArrayList<WIDGET_COMMANDS> commands;

    /** commands null offers every command. */
    public WidgetPopUpMenuHandler(Scene scene, ArrayList<WIDGET_COMMANDS> commands) {
        this.scene = scene;
        this.commands = commands != null ? commands : new ArrayList<WIDGET_COMMANDS>(Arrays.asList(WIDGET_COMMANDS.values()));
    }

    @Override
    public JPopupMenu getPopupMenu(final Widget widget, Point localLocation) {
        JPopupMenu menu = new JPopupMenu();
        for (final WIDGET_COMMANDS command : commands) {
            JMenuItem item = new JMenuItem(command.toString());
            item.addActionListener(e -> perform(widget, command));
            menu.add(item);
        }
        return menu;
    }

    @SuppressWarnings("unchecked")
    public void perform(Widget widget, WIDGET_COMMANDS command) {
        GraphScene<Object, Object> graph = (GraphScene<Object, Object>) scene;
        Object node = graph.findObject(widget);
        if (command == WIDGET_COMMANDS.Delete) {
            if (node != null) {
                graph.removeNodeWithEdges(node);
            }
        } else if (widget instanceof ParticleWidget) {
            boolean primary = command == WIDGET_COMMANDS.Primary;
            ((ParticleWidget) widget).setIsfixed(primary);
            if (node instanceof Particle) {
                ((Particle) node).setIsfixed(primary);
            }
        } else if (widget instanceof CircleWidget) {
            ((CircleWidget) widget).setColor(typeColor(command));
            ((CircleWidget) widget).setIsfixed(true);
        }
        scene.revalidate();
        scene.validate();
    }

    /** The colour of a vertex type, as the structure editor maps it. */
    private static Color typeColor(WIDGET_COMMANDS command) {
        switch (command) {
            case End:
                return Color.red;
            case Tertiary:
                return Color.green;
            case Seconday:
                return Color.blue;
            case Primary:
                return Color.cyan;
            default:
                return Color.yellow;
        }
    }
}
