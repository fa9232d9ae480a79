/*
 * Builds the Projects window tree for a rice project from the project folder's own node. It first
 * makes sure the images and results folders exist. The result is wrapped in a filter node that
 * keeps the folder's children, shows the folder name and rice icon, and adds the project to the
 * node's lookup.
 */
package org.bioalg.riceprojecttype;

import java.awt.Image;

import javax.swing.Action;

import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.openide.loaders.DataFolder;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The Projects window view of a rice project: its folder's files under a root node that carries
 * the project in its lookup, with the actions of the Rice menu.
 */
public class RiceProjectLogicalView implements LogicalViewProvider {

    private final RiceProject project;

    public RiceProjectLogicalView(RiceProject project) {
        this.project = project;
    }

    @Override
    public Node createLogicalView() {
        // Creates these folders before the folder node is taken, so they show in the tree from the
        // first display. The reports folder is not created here.
        project.getRiceImageFolder(true);
        project.getRiceResultsImageFolder(true);
        Node folderNode = DataFolder.findFolder(project.getProjectDirectory()).getNodeDelegate();
        return new RootNode(folderNode);
    }

    @Override
    public Node findPath(Node root, Object target) {
        // No node is ever located for a target, so selecting a file never reveals it in this view.
        return null;
    }

    private final class RootNode extends FilterNode {

        RootNode(Node folderNode) {
            // Children mirror the folder's children. The lookup lists the project first, then the
            // folder's own lookup, so actions invoked on the root can find the project.
            super(folderNode, new FilterNode.Children(folderNode),
                    new ProxyLookup(Lookups.singleton(project), folderNode.getLookup()));
        }

        @Override
        public String getDisplayName() {
            return project.getProjectDirectory().getName();
        }

        @Override
        public Image getIcon(int type) {
            return ImageUtilities.loadImage(RiceProjectFactory.ICON);
        }

        @Override
        public Image getOpenedIcon(int type) {
            return getIcon(type);
        }

        @Override
        public Action[] getActions(boolean context) {
            // Actions registered under Menu/Rice come first. The null entry becomes a separator
            // before the set-as-main-project and close-project actions.
            java.util.List<Action> actions = new java.util.ArrayList<Action>(Utilities.actionsForPath("Menu/Rice"));
            actions.add(null);
            actions.add(CommonProjectActions.setAsMainProjectAction());
            actions.add(CommonProjectActions.closeProjectAction());
            return actions.toArray(new Action[0]);
        }
    }
}
