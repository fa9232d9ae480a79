/*
 * Runs an interactive point-and-edge editor on the NetBeans Visual Library and classifies its
 * points by coloring them. Clicking empty space adds a node keyed by the click point's text, and
 * node widgets can be connected, reconnected and moved. While validationFlage is true, each scene
 * validation reruns a classification chosen by the "calcmethod" preference: either a degree reset
 * plus a greedy primary path between the two yellow points, or the degree and neighbor-color rules
 * of setNodesColors, with "?" labels from markTransitions afterwards. Path search and gravity
 * scoring share the pb, sb, visited and gravity lists, which each computation clears before use.
 * Colors map to and from Vertex types, so updateGraphModel and DrawGraphModel move the drawing to
 * and from the GraphModel given to setupLogicalModels; setupLayers must run before node and edge
 * widgets show, and fit2view before the Fit to view item is used.
 */
package org.brarafen.workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.bioalg.graphprocessor.BranchModel;
import org.bioalg.graphprocessor.EdgeModel;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.graphprocessor.Path;
import org.bioalg.graphprocessor.Vertex;
import org.bioalg.mathprocessor.BasicMath;
import org.bioalg.widgetfactory.CircleWidget;
import org.bioalg.widgetfactory.WidgetPopUpMenuHandler;
import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.ReconnectProvider;
import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.action.TwoStateHoverProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.PointShape;
import org.netbeans.api.visual.export.SceneExporter;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.layout.SceneLayout;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.riceoptions.RiceOptionsOptionsPanelController;
import org.openide.filesystems.FileObject;
import org.openide.util.NbPreferences;

/**
 * Rice Summerized Workflow
 * --Draw a Set of points.
 * --Mark branches ends as RED points.
 * --Mark branches intercection as BLUE points.
 * --Mark branching points as GREEN points, blue points with 2 neighboring red points and at least 3 neighbors.
 */
public class GraphUI extends GraphScene<String, String> {

    /**
     * organized Layers.
     */
    private LayerWidget nodesLayer = new LayerWidget(this);
    /**
     * Nodes, edges and the temporary line drawn while connecting each get their own layer;
     * setupLayers adds them to the scene after the optional image.
     */
    private LayerWidget edgesLayer = new LayerWidget(this);
    private LayerWidget interractionLayer = new LayerWidget(this);
    /**
     * Shared by interactive connects and DrawGraphModel; both increment before use, so edge keys
     * run Edge1, Edge2 and so on. clear and deleteall do not reset it.
     */
    private long edges_counter = 0;
    private GraphModel gm;
    private FileObject imagefile;
    private boolean dirty = false;
    /**
     * Nodes of the primary path built by calcpb, in walk order from the start point to the end
     * point; getbestNeighbor and getVertexGravity will not walk through its members.
     */
    ArrayList<CircleWidget> pb = new ArrayList<CircleWidget>();
    /**
     * Filled by calcsb; with calcType.SB, getVertexGravity also refuses to walk through its
     * members.
     */
    ArrayList<CircleWidget> sb = new ArrayList<CircleWidget>();
    ArrayList<CircleWidget> tb = new ArrayList<CircleWidget>();
    /**
     * Nodes already entered by getVertexGravity; calcpb clears it before each path step, but it is
     * not cleared between the neighbors scored inside one getbestNeighbor call.
     */
    ArrayList<CircleWidget> visited = new ArrayList<CircleWidget>();

    /**
     * Selects the walk rules of getVertexGravity; only SB changes them, and PB and TP behave the
     * same.
     */
    public enum calcType {

        PB, SB, TP
    };
    /**
     * Distinct edge lengths collected by getVertexGravity for the neighbor being scored;
     * getGravity turns them into a score and getbestNeighbor clears the list between neighbors.
     */
    ArrayList<Double> gravity = new ArrayList<Double>();
    ImageWidget imageWidget;
    private SceneLayout layout;
    /**
     * While true, each sceneValidating callback reruns findStrcutre, so colors are recomputed
     * after every edit that triggers validation.
     */
    private boolean validationFlage = true;
    /**
     * One menu instance built by setupMenu and handed out by popupmenuAction on each request.
     */
    JPopupMenu menu = new JPopupMenu();
    private WidgetAction moveAction = ActionFactory.createMoveAction();
    /**
     * Shared by the scene and every node: hovering paints a light gray background, and leaving
     * restores transparency and calls restallLabels.
     */
    private WidgetAction hoverAction = ActionFactory.createHoverAction(new TwoStateHoverProvider() {

        public void unsetHovering(Widget widget) {
            widget.setOpaque(false);
            restallLabels();
        }

        public void setHovering(Widget widget) {
            widget.setOpaque(true);
            widget.setBackground(Color.lightGray);
        }
    });
    /**
     * SelectAction - adds a new node if clicked on empty space in scene.
     */
    private WidgetAction selectionAction = ActionFactory.createSelectAction(new SelectProvider() {

        // Returning false makes every press a plain selection, which select turns into a new node.
        public boolean isAimingAllowed(Widget widget,
                Point localLocation, boolean invertSelection) {
            return false;
        }

        public boolean isSelectionAllowed(Widget widget,
                Point localLocation, boolean invertSelection) {
            return true;
        }

        public void select(Widget widget, Point localLocation,
                boolean invertSelection) {
            // Node keys are the click point's toString, so a second click on the exact same point
            // adds nothing, while a click one pixel away makes another node.
            if (!getNodes().contains(localLocation.toString())) {
                addNode(localLocation.toString()).setPreferredLocation(localLocation);
            }
        }
    });
    /**
     * ConnectionAction
     */
    WidgetAction connectionAction = ActionFactory.createExtendedConnectAction(interractionLayer, new ConnectProvider() {

        // Cached between callbacks: isSourceWidget and isTargetWidget record the node keys that
        // createConnection later joins.
        private String source = null;
        private String target = null;

        public boolean isSourceWidget(Widget sourceWidget) {
            Object object = findObject(sourceWidget);
            source = isNode(object) ? (String) object : null;
            return source != null;
        }

        public ConnectorState isTargetWidget(Widget sourceWidget, Widget targetWidget) {
            Object object = findObject(targetWidget);

            target = isNode(object) ? (String) object : null;
            if (target != null) {
                // Dropping onto the source node itself is refused and ends the search, so
                // connecting never creates a self-loop.
                return! source.equals(target) ? ConnectorState.ACCEPT : ConnectorState.REJECT_AND_STOP;
            }
            // A non-node object under the cursor, such as an edge, stops the search; empty space
            // returns REJECT so other widgets can still be tried.
            return object != null ? ConnectorState.REJECT_AND_STOP : ConnectorState.REJECT;
        }

        public boolean hasCustomTargetWidgetResolver(Scene scene) {
            return false;
        }

        public Widget resolveTargetWidget(Scene scene, Point point) {
            return null;
        }

        public void createConnection(Widget sourceWidget, Widget targetWidget) {
            // The edge is added before its ends are set; each setEdgeSource or setEdgeTarget call
            // reaches attachEdgeSourceAnchor or attachEdgeTargetAnchor to place the line.
            String edge = "Edge" + (++edges_counter);
            addEdge(edge);
            setEdgeSource(edge, source);
            setEdgeTarget(edge, target);
        }
    });
    /**
     * Lets an edge end be dragged to another node or dropped on empty space; edge and
     * replacementNode are cached between the callbacks and read in reconnect.
     */
    private WidgetAction reconnectAction = ActionFactory.createReconnectAction(new ReconnectProvider() {

        String edge;
        String originalNode;
        String replacementNode;

        // Both ends pass the same test: the widget must map to an edge that has a source node.
        public boolean isSourceReconnectable(ConnectionWidget cw) {
            Object object = findObject(cw);
            edge = isEdge(object) ? (String) object : null;
            originalNode = edge != null ? getEdgeSource(edge) : null;
            return originalNode != null;
        }

        public boolean isTargetReconnectable(ConnectionWidget cw) {
            Object object = findObject(cw);
            edge = isEdge(object) ? (String) object : null;
            originalNode = edge != null ? getEdgeSource(edge) : null;
            return originalNode != null;
        }

        public void reconnectingStarted(ConnectionWidget cw, boolean reconnectingSource) {
        }

        public void reconnectingFinished(ConnectionWidget cw, boolean reconnectingSource) {
        }

        public ConnectorState isReplacementWidget(ConnectionWidget cw, Widget rpwidget, boolean reconnectingSource) {
            Object object = findObject(rpwidget);
            replacementNode = isNode(object) ? (String) object : null;
            if (replacementNode != null) {
                return ConnectorState.ACCEPT;
            }
            // A non-node widget stops the search; a null widget means empty space, which reconnect
            // treats as removal.
            return rpwidget != null ? ConnectorState.REJECT_AND_STOP : ConnectorState.REJECT;
        }

        public boolean hasCustomReplacementWidgetResolver(Scene scene) {
            return false;
        }

        public Widget resolveReplacementWidget(Scene scene, Point point) {
            return null;
        }

        public void reconnect(ConnectionWidget cw, Widget rpwidget, boolean reconnectingSource) {
            // A null edge means the reconnectable checks found no edge, and nothing changes.
            if (edge == null) {
                return;
            }
            // Dropping the end on empty space deletes the whole edge rather than leaving it with
            // one end.
            if (rpwidget == null) {
                removeEdge(edge);
            } else if (reconnectingSource) {
                setEdgeSource(edge, replacementNode);
            } else {
                setEdgeTarget(edge, replacementNode);
            }
        }
    });

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    /**
     * Classification is hooked into validation: sceneValidating runs at the start of each
     * validation pass.
     */
    Scene.SceneListener sceneListener = new Scene.SceneListener() {

        public void sceneRepaint() {
        }

        public void sceneValidating() {
            if (validationFlage) {
                findStrcutre();
            }
        }

        public void sceneValidated() {
        }
    };
    SceneLayout sceneGraphLayout;
    
    
    private WidgetAction popupmenuAction = ActionFactory.createPopupMenuAction(new PopupMenuProvider() {
        public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
            return menu;
        }
    });

    /**
     * Only scene-wide actions are registered here; the layers join the scene in setupLayers, and
     * each node gets its own actions in attachNodeWidget.
     */
    public GraphUI() {
        getActions().addAction(moveAction);
        getActions().addAction(ActionFactory.createCenteredZoomAction(1.1));
        getActions().addAction(ActionFactory.createPanAction());
        getActions().addAction(ActionFactory.createWheelPanAction());
        getActions().addAction(hoverAction);
        getActions().addAction(selectionAction);
        addSceneListener(sceneListener);
        getActions().addAction(popupmenuAction);
        setupMenu();
    }

    /**
     * Adds the optional background image first and the three layers after it; later children paint
     * over earlier ones, so nodes and edges appear over the image.
     */
    public void setupLayers(Image image) {

        if (image != null) {
            imageWidget = new ImageWidget(this, image);
            addChild(imageWidget);
        }
        addChild(nodesLayer);
        addChild(edgesLayer);
        addChild(interractionLayer);
    }

    /**
     * Must run before updateGraphModel, which uses gm directly, and before DrawGraphModel, which
     * does nothing while gm is null.
     */
    public void setupLogicalModels(GraphModel gm, FileObject imagefile) {
        this.gm = gm;
        this.imagefile = imagefile;
    }

    public GraphModel getGm() {
        return gm;
    }

    public void setGm(GraphModel gm) {
        this.gm = gm;
    }

    public FileObject getImagefile() {
        return imagefile;
    }

    public void setImagefile(FileObject imagefile) {
        this.imagefile = imagefile;
    }

    /**
     * Copies the model onto the scene: one node per vertex id not already present, at the vertex
     * location, then one new edge per EdgeModel. Fixed vertices get the color of their type and
     * the fixed flag, so reset and the color passes leave them alone; other vertices start black
     * and are recolored at the next validation.
     */
    public void DrawGraphModel() {
        if (gm == null) {
            return;
        }
        ArrayList<Vertex> verteices = gm.getVertices();
        ArrayList<EdgeModel> edgeModels = gm.getEdges();
        CircleWidget circleWidget;
        Widget source;
        Widget target;
        EdgeModel edgeModel;
        Vertex vertex;
        String edge;
        for (int i = 0; i < verteices.size(); i++) {
            vertex = verteices.get(i);
            // Skipping known ids lets the method run again without duplicating nodes, though each
            // run adds fresh edge keys.
            if (!getNodes().contains(vertex.getid())) {
                addNode(vertex.getid()).setPreferredLocation(vertex.getLocation());
                if (vertex.isFixed()) {
                    circleWidget = (CircleWidget) findWidget(vertex.getid());
                    if (circleWidget != null) {
                        circleWidget.setColor(mapType2Color(vertex.getType()));
                        circleWidget.setIsfixed(true);
                    }
                }
            }
        }
        for (int i = 0; i < edgeModels.size(); i++) {
            edgeModel = edgeModels.get(i);
            edge = "Edge" + (edges_counter += 1);
            addEdge(edge);

            source = findWidget(edgeModel.getVertex1().getid());
            target = findWidget(edgeModel.getVertex2().getid());
            // Ends are set only when both vertex ids have widgets; otherwise the edge key exists
            // with no source or target.
            if (source != null && target != null) {
                setEdgeSource(edge, edgeModel.getVertex1().getid());
                setEdgeTarget(edge, edgeModel.getVertex2().getid());
            }
        }

    }

    /**
     * Every new node is a black circle until validation recolors it; connect, hover and move
     * actions and a per-node popup from WidgetPopUpMenuHandler are attached, and the widget is
     * placed in nodesLayer.
     */
    @Override
    protected Widget attachNodeWidget(String point) {
        /*
         * attach a popup menu for each circle
         */
        WidgetPopUpMenuHandler widgetPopUpMenuHandler = new WidgetPopUpMenuHandler(this, null);


        /*
         * add for each node a new circle widget
         */
        CircleWidget widget = new CircleWidget(this, 10, Color.black);
        widget.setOpaque(false);
        widget.getActions().addAction(connectionAction);
        widget.getActions().addAction(hoverAction);
        widget.getActions().addAction(moveAction);
        nodesLayer.addChild(widget);

        widget.getActions().addAction(ActionFactory.createPopupMenuAction(widgetPopUpMenuHandler));
        return widget;

    }

    /**
     * Edges draw filled square end points, live in edgesLayer, and can be hovered, selected and
     * reconnected.
     */
    @Override
    protected Widget attachEdgeWidget(String e) {
        ConnectionWidget connection = new ConnectionWidget(this);
        connection.setEndPointShape(PointShape.SQUARE_FILLED_BIG);
        edgesLayer.addChild(connection);
        connection.getActions().addAction(createObjectHoverAction());
        connection.getActions().addAction(createSelectAction());
        connection.getActions().addAction(reconnectAction);
        return connection;
    }

    /**
     * Re-anchors the source end to the rectangular bounds of the new source node's widget each
     * time the edge's source changes.
     */
    @Override
    protected void attachEdgeSourceAnchor(String e, String oldsourceNode, String sourceNode) {
        Widget w = sourceNode != null ? findWidget(sourceNode) : null;
        ((ConnectionWidget) findWidget(e)).setSourceAnchor(AnchorFactory.createRectangularAnchor(w));

    }

    @Override
    protected void attachEdgeTargetAnchor(String e, String oldtargetNode, String targetNode) {
        Widget w = targetNode != null ? findWidget(targetNode) : null;
        ((ConnectionWidget) findWidget(e)).setTargetAnchor(AnchorFactory.createRectangularAnchor(w));
    }

    /**
     * Begin (Algorithmic Code)
     */
    public double getGravity() {
        // The score is the sum of the collected lengths multiplied by how many there are, so
        // larger and more varied regions win: lengths 3 and 5 give (3 + 5) × 2 = 16, a single
        // length of 10 gives 10, and an empty list gives 0.
        double grav = 0;
        for (int i = 0; i < gravity.size(); i++) {
            grav += gravity.get(i);
        }
        return gravity.size() * grav;
    }

    /**
     * Depth-first walk from circleWidget that records each followed edge's length into gravity,
     * skipping visited nodes, pb members and, for SB, sb members. Because gravity keeps only
     * distinct values, two edges of equal length count once.
     */
    public void getVertexGravity(CircleWidget circleWidget, calcType type) {
        ArrayList<CircleWidget> neighborsArrayList;

        neighborsArrayList = getNeighbors(circleWidget);//each node will be visited only once to calculate its gravity


        // Marked before its neighbors are scanned, so a cycle that leads back here stops instead
        // of looping.
        visited.add(circleWidget);
        for (int i = 0; i < neighborsArrayList.size(); i++) {
            // check that the neighbor was not visited before, is not in pb, and (for SB) is not in sb.
            if (visited.contains(neighborsArrayList.get(i)) == false
                    & pb.contains(neighborsArrayList.get(i)) == false
                    & ((type != calcType.SB) || (sb.contains(neighborsArrayList.get(i)) == false))) {
                // Edge length is the Euclidean distance between the two widget locations.
                double gra = circleWidget.getLocation().distance(neighborsArrayList.get(i).getLocation());
                if (gravity.contains(gra) == false) {
                    gravity.add(gra);
                }
                getVertexGravity(neighborsArrayList.get(i), type);
            }
        }
    }

    /**
     * Scores each neighbor not in pb by the gravity of the region reachable from it and returns
     * the highest-scoring one; ties keep the earlier neighbor because only a strictly larger value
     * replaces it. Returns null only when the node has no neighbors. If the first neighbor is in
     * pb it still starts as best with score 0, so it is returned when no other neighbor scores
     * above 0, and calcpb then stops on its pb check.
     */
    public CircleWidget getbestNeighbor(CircleWidget circleWidget, calcType type) {


        CircleWidget best = null;
        double bestvalue = 0;
        gravity.clear();
        ArrayList<CircleWidget> neighbors = getNeighbors(circleWidget);

        if (neighbors.isEmpty()) {
            return null;
        }

        // Seeding best with the first neighbor gives a non-null result whenever any neighbor
        // exists.
        best = neighbors.get(0);
        if (pb.contains(best) == false) {
            getVertexGravity(best, type);
            bestvalue = getGravity();
            gravity.clear();
        }

        for (int i = 1; i < neighbors.size(); i++) {

            if (pb.contains(neighbors.get(i)) == false) {
                // visited carries over between neighbors here, so nodes already walked from an
                // earlier neighbor add nothing to a later neighbor's score.
                getVertexGravity(neighbors.get(i), type);
                double value = getGravity();
                gravity.clear();
                if (value > bestvalue) {
                    bestvalue = value;
                    best = neighbors.get(i);
                }
            }

        }

        return best;
    }

    /**
     * Averages the lengths of edges that end at a degree-one node, but the divisor starts at 1, so
     * it is count + 1: ends of length 10 and 20 give 30 / 3 = 10, and a graph with no such nodes
     * gives 0. An edge joining two degree-one nodes is counted from both ends.
     */
    public double getMeanBranchesLength() {
        double mean = 0;
        int number = 1;
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            circleWidgets = getNeighbors(circleWidget);

            if (circleWidgets.size() == 1) {
                mean += circleWidget.getLocation().distance(circleWidgets.get(0).getLocation());
                number += 1;

            }

        }
        return mean / number;
    }

    /**
     * Counts widgets colored yellow or white; colors are compared by reference, so only the
     * Color.yellow and Color.white constants match.
     */
    public int countMainGeneratingPoints(ArrayList<CircleWidget> circleWidgets) {
        int count = 0;

        for (int i = 0; i < circleWidgets.size(); i++) {
            if (circleWidgets.get(i).getColor() == Color.yellow || (circleWidgets.get(i).getColor() == Color.white)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the index, 0 or 1, of the point with the greater x, or 1 on equal x. Needs at least
     * two entries; for the same list getrightmost always returns the other index, so calcpb's
     * start and end differ.
     */
    public int getleftmost(ArrayList<CircleWidget> startend) {
        if (startend.get(0).getLocation().x > startend.get(1).getLocation().x) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns the index of the point with the smaller x, or 0 on equal x.
     */
    public int getrightmost(ArrayList<CircleWidget> startend) {
        if (startend.get(1).getLocation().x < startend.get(0).getLocation().x) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds the primary path between the two yellow points: it starts at the getleftmost point,
     * repeatedly steps to getbestNeighbor, and appends the getrightmost point at the end. The walk
     * stops at a node with two or fewer neighbors, at the end point, at a node already in pb, or
     * after a node adjacent to the end point. Any stop still appends the end point, so with
     * exactly two yellow points pb begins with the start and ends with the end; with any other
     * count pb stays empty.
     */
    public void calcpb() {
        pb.clear();
        visited.clear();
        gravity.clear();

        ArrayList<CircleWidget> startend = getStartandEndPoints();
        if (startend.isEmpty()) {
            return;
        }
        if (startend.size() != 2) {
            return;
        }

        pb.add(startend.get(getleftmost(startend))); //find the left most points to be the starting one

        CircleWidget cw = getbestNeighbor(startend.get(getleftmost(startend)), calcType.PB);

        while (cw != null) {
            if ((getNeighbors(cw).size() <= 2) || (cw == startend.get(getrightmost(startend)))) {
                break;
            }
            if (pb.contains(cw) == true) {
                break;
            }

            // Each step gets a fresh visited list so earlier scoring walks don't hide nodes from
            // the next one.
            visited.clear();
            pb.add(cw);
            if (getNeighbors(cw).contains(startend.get(getrightmost(startend)))) // if neighbor of cw includes the rightmost, then stop here.
            {
                pb.add(cw);
                break;
            } else {
                cw = getbestNeighbor(cw, calcType.PB);  // keep searching.
            }
        }
        //add right most point.
        pb.add(startend.get(getrightmost(startend)));



    }

    /**
     * Promotes junction points to green: a non-fixed blue node with at least three neighbors,
     * exactly two of them red, turns green when its first blue neighbor has at least two other
     * neighbors colored blue, cyan or yellow. Example: N has red R1, red R2 and blue B; B's
     * neighbors are N, cyan C1 and cyan C2, so the filtered list is C1 and C2, size 2, and N turns
     * green. Nodes change in place in getNodes order, so a node turned green no longer counts as
     * blue for nodes checked after it.
     */
    public void calctb() {
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            if (circleWidget.isfixed()) {
                continue;
            }
            circleWidgets = getNeighbors(circleWidget);
            if (circleWidget.getColor() == Color.blue) {
                if ((circleWidgets.size() >= 3)) {
                    if (neighborsOfNumberX(circleWidgets, Color.red) == 2) {
                        ArrayList<CircleWidget> parent = getneighborsofColor(circleWidgets, Color.blue);

                        if (!parent.isEmpty()) {
                            // Only the first blue neighbor, in neighbor-list order, is examined.
                            ArrayList<CircleWidget> parent_n = getNeighbors(parent.get(0));
                            // The current node is left out so it can't count toward its own
                            // neighbor's support.
                            ArrayList<CircleWidget> parent_neighbors = getneighborsofColor(parent_n, Color.blue, Color.cyan, Color.yellow, circleWidget);

                            if ((parent_neighbors.size() != 0) && (parent_neighbors.size() >= 2)) {
                                circleWidget.setColor(Color.green);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Colors each widget and labels it with its list index, which shows the order of a list such
     * as pb.
     */
    public void setcolor(ArrayList<CircleWidget> widgets, Color c) {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setColor(c);
            widgets.get(i).attachLabel(this, String.valueOf(i));
        }
    }

    /**
     * Collects each neighbor of a pb node that is not in pb and does not have exactly one
     * neighbor; a node next to two pb nodes is added once per such pb node. Needs exactly two
     * yellow points and reads pb as calcpb left it.
     */
    public void calcsb() {
        sb.clear();
        visited.clear();
        ArrayList<CircleWidget> startend = getStartandEndPoints();
        if (startend.isEmpty()) {
            return;
        }
        if (startend.size() != 2) {
            return;
        }
        for (int i = 0; i < pb.size(); i++) {
            //find neighbors of each point in PB
            ArrayList<CircleWidget> neighbors = getNeighbors(pb.get(i));
            for (int j = 0; j < neighbors.size(); j++) {
                // if the neighbor is not already in PB, and it is not an end point
                if (!pb.contains(neighbors.get(j)) && getNeighbors(neighbors.get(j)).size() != 1) {
                    sb.add(neighbors.get(j));
                }
            }
        }
    }

    /**
     * Default classification: reset colors by degree, calcpb finds the primary path, interior path
     * nodes turn cyan, and calctb runs only when exactly two yellow points exist.
     */
    public void increamental() {
        visited.clear();
        pb.clear();
        gravity.clear();
        // reset must come first because calcpb looks for yellow points and calctb for blue and red
        // ones.
        reset();
        calcpb();
        // Indices 1 to size - 2 skip the start and end points, which keep their yellow; an empty
        // pb skips the loop.
        for (int i = 1; i < pb.size() - 1; i++) {
            if (pb.get(i).isfixed() == false) {
                pb.get(i).setColor(Color.cyan);
            }
        }
        if (getStartandEndPoints().size() != 2) {
            return;
        }
        calctb();
    }

    /**
     * Recolors each non-fixed node by degree only: one neighbor red, two or more blue, none black.
     * Fixed nodes keep their color, so a yellow point survives only if it is fixed.
     */
    public void reset() {
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            circleWidgets = getNeighbors(circleWidget);
            if (circleWidget.isfixed()) {

                continue;
            }
            if (circleWidgets.size() == 1) {
                circleWidget.setColor(Color.red);
            } else if (circleWidgets.size() >= 2) {
                circleWidget.setColor(Color.blue);
            } else {
                circleWidget.setColor(Color.black);
            }
        }
    }

    /**
     * Rule-based classification used when the calcmethod preference is non-zero: a non-fixed node
     * with no neighbors gets singleColor, one neighbor endpointColor, and two or more
     * mainjunctionColor when every neighbor has at least two neighbors or at least two neighbors
     * are yellow or white, otherwise junctionColor. postSetColor then promotes more junctions, and
     * calctb runs last.
     */
    private void setNodesColors(Color singleColor, Color endpointColor, Color junctionColor, Color mainjunctionColor, Color degeneratingColor) {
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            int neighbors = 0;
            Color c = singleColor;
            circleWidgets = getNeighbors(circleWidget);
            if (circleWidget.isfixed()) {

                continue;
            }
            if (circleWidgets != null) {
                neighbors = circleWidgets.size();
            }
            if (neighbors == 1) {
                c = endpointColor;
            } else if (neighbors >= 2) {
                // Example: a node joined to an end point and two chain points gets junctionColor,
                // because the end point has one neighbor and isMainJunction fails.
                if (isMainJunction(circleWidget, circleWidgets) || countMainGeneratingPoints(circleWidgets) >= 2) {
                    c = mainjunctionColor;
                } else {
                    c = junctionColor;
                }
            }
            circleWidget.setColor(c);
        }
        postSetColor(singleColor, endpointColor, junctionColor, mainjunctionColor, degeneratingColor);
        calctb();
    }

    /**
     * Turns a non-fixed main-junction node with at least two neighbors back to junctionColor when
     * every one of those neighbors has junctionColor.
     */
    private void postFixColor(Color singleColor, Color endpointColor, Color junctionColor, Color mainjunctionColor, Color degeneratingColor) {
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();

        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            int neighbors = 0;
            circleWidgets = getNeighbors(circleWidget);
            if (circleWidget.isfixed()) {

                continue;
            }
            if (circleWidgets != null) {
                neighbors = circleWidgets.size();
            }

            if (neighbors >= 2 && (circleWidget.getColor() == mainjunctionColor)) {
                if (isallwithColorX(circleWidgets, junctionColor)) {
                    circleWidget.setColor(junctionColor);
                }
            }
        }

    }

    /**
     * Labels with "?" each node, fixed or not, that has exactly two neighbors and is not yellow,
     * and reports whether any was labeled.
     */
    public boolean markTransitions() {
        boolean hastransitions = false;
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            circleWidgets = getNeighbors(circleWidget);
            if ((circleWidgets.size() == 2) && (circleWidget.getColor() != Color.yellow)) {
                circleWidget.attachLabel(this, "?");
                hastransitions = true;
            }
        }
        return hastransitions;
    }

    /**
     * Yellow nodes in getNodes order; calcpb, calcsb, postSetColor and the green pass of
     * increamental act only when this returns exactly two.
     */
    public ArrayList<CircleWidget> getStartandEndPoints() {
        ArrayList<CircleWidget> startandend = new ArrayList<CircleWidget>();
        Collection<String> nodes = getNodes();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            if (circleWidget.getColor() == Color.yellow) {
                startandend.add(circleWidget);
            }
        }
        return startandend;
    }

    /**
     * Counts by reference equality, as do all the color filters below.
     */
    public int neighborsOfNumberX(ArrayList<CircleWidget> neighbors, Color x) {
        int count = 0;
        for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).getColor() == x) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<CircleWidget> getneighborsofColor(ArrayList<CircleWidget> neighbors, Color x) {
        ArrayList<CircleWidget> nei = new ArrayList<CircleWidget>();
        for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).getColor() == x) {
                nei.add(neighbors.get(i));
            }
        }
        return nei;
    }

    public ArrayList<CircleWidget> getneighborsofColor(ArrayList<CircleWidget> neighbors, Color x1, Color x2) {
        ArrayList<CircleWidget> nei = new ArrayList<CircleWidget>();
        for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).getColor() == x1 || neighbors.get(i).getColor() == x2) {
                nei.add(neighbors.get(i));
            }
        }
        return nei;
    }

    /**
     * Matches any of three colors and drops cir itself, so the asking node is left out of its
     * neighbor's list.
     */
    public ArrayList<CircleWidget> getneighborsofColor(ArrayList<CircleWidget> neighbors, Color x1, Color x2, Color x3, CircleWidget cir) {
        ArrayList<CircleWidget> nei = new ArrayList<CircleWidget>();
        for (int i = 0; i < neighbors.size(); i++) {
            if ((neighbors.get(i).getColor() == x1 || neighbors.get(i).getColor() == x2 || neighbors.get(i).getColor() == x3) && (neighbors.get(i) != cir)) {
                nei.add(neighbors.get(i));
            }
        }
        return nei;
    }

    public ArrayList<CircleWidget> getneighborsofColor(ArrayList<CircleWidget> neighbors, Color x, CircleWidget exculde) {
        ArrayList<CircleWidget> nei = new ArrayList<CircleWidget>();
        for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).getColor() == x && neighbors.get(i) != exculde) {
                nei.add(neighbors.get(i));
            }
        }
        return nei;
    }

    /**
     * Counts neighbors with either color; postSetColor uses it to treat degenerating points like
     * main junctions.
     */
    public int neighborsOfNumberX(ArrayList<CircleWidget> neighbors, Color c1, Color c2) {
        int count = 0;
        for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i).getColor() == c1 || neighbors.get(i).getColor() == c2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Second pass over non-fixed junction nodes, changed in place in getNodes order. A node
     * becomes main when at least two neighbors are main, or at least two are main or degenerating,
     * or, with more than two neighbors, when its single end-point neighbor lies more than 1.5
     * times the mean branch length away and the node sits near the line through the two yellow
     * points. Does nothing unless exactly two yellow points exist.
     */
    private void postSetColor(Color singleColor, Color endpointColor, Color junctionColor, Color mainjunctionColor, Color degeneratingColor) {
        ArrayList<CircleWidget> startandend = getStartandEndPoints();
        if (startandend.isEmpty()) {
            return;
        }
        if (startandend.size() != 2) {
            return;
        }
        // Computed once per pass; with a mean of 10 the end-point neighbor must be more than 15
        // away.
        double mean = getMeanBranchesLength();
        Collection<String> nodes = getNodes();
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();

        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            int neighbors = 0;
            // Only nodes still holding junctionColor are examined; a node promoted earlier in this
            // loop already counts as main for the nodes checked after it.
            if (circleWidget.isfixed() || (circleWidget.getColor() != junctionColor)) {
                continue;

            }
            circleWidgets = getNeighbors(circleWidget);
            if (circleWidgets != null) {
                neighbors = circleWidgets.size();
            }
            if (neighborsOfNumberX(circleWidgets, mainjunctionColor) >= 2) {
                circleWidget.setColor(mainjunctionColor);
            } else if ((neighborsOfNumberX(circleWidgets, mainjunctionColor, degeneratingColor) >= 2)) {
                circleWidget.setColor(mainjunctionColor);
            } else if (neighbors > 2) {

                if (neighborsOfNumberX(circleWidgets, endpointColor) == 1 && circleWidget.getColor() == junctionColor) {
                    for (int i = 0; (i < circleWidgets.size()); i++) {
                        if (circleWidgets.get(i).getColor() != endpointColor) {
                            continue;
                        }
                        if (circleWidgets.get(i).getLocation().distance(circleWidget.getLocation()) > 1.5 * mean) {
                            // Both BasicMath tests use the two yellow points as the line; the
                            // distance result is taken in absolute value and must be under 20.
                            if (Math.abs(BasicMath.pointToLineDistance(startandend.get(0).getLocation(), startandend.get(1).getLocation(), circleWidget.getLocation())) < 20 && (BasicMath.pointInLine(startandend.get(0).getLocation(), startandend.get(1).getLocation(), circleWidget.getLocation()))) {
                                circleWidget.setColor(mainjunctionColor);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for an empty list, since no element can fail the test.
     */
    public boolean isallwithColorX(ArrayList<CircleWidget> circleWidgets, Color color) {
        for (int j = 0; (j < circleWidgets.size()); j++) {
            if (circleWidgets.get(j).getColor() != color) {
                return false;
            }
        }
        return true;
    }
  
    /**
     * True when every listed neighbor has at least two neighbors of its own; an empty list gives
     * true.
     */
    public boolean isMainJunction(CircleWidget widget, ArrayList<CircleWidget> circleWidgets) {
        int size = circleWidgets.size();
        for (int i = 0; i < size; i++) {
            CircleWidget circleWidget = circleWidgets.get(i);
            int nsize = (getNeighbors(circleWidget)).size(); // get neighbors of the neighbor

            if (nsize < 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the neighbor list by scanning every edge, so each call costs time in proportion to
     * the edge count, and callers that run it for each node grow with nodes × edges. Nodes are
     * matched by widget location, not identity, so two nodes at the same location share neighbors,
     * and a node joined by two parallel edges appears twice.
     */
    public ArrayList<CircleWidget> getNeighbors(CircleWidget widget) {
        ArrayList<CircleWidget> circleWidgets = new ArrayList<CircleWidget>();
        Collection<String> edges = getEdges();
        for (Iterator<String> it = edges.iterator(); it.hasNext();) {
            String edge = it.next();
            Widget srcwidget = findWidget(getEdgeSource(edge));
            Widget dstwidget = findWidget(getEdgeTarget(edge));
            if (widget.getLocation().equals(srcwidget.getLocation())) {
                circleWidgets.add((CircleWidget) dstwidget);
            } else if (widget.getLocation().equals(dstwidget.getLocation())) {
                circleWidgets.add((CircleWidget) srcwidget);
            }
        }

        return circleWidgets;
    }

    /**
     * * add nodes and edges from Scene Graph to logical GraphModel.
     */
    public void updateGraphModel() {

        // The model is rebuilt from scratch on each call, so anything in it that the scene does
        // not hold is dropped.
        gm.clearall();
        Collection<String> edges = getEdges();
        Collection<String> nodes = getNodes();
        for (Iterator<String> it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            if (circleWidget != null) {
                Vertex v = new Vertex(circleWidget.getLocation(), mapColor2Type(circleWidget.getColor()));
                v.setFixed(circleWidget.isfixed());
                gm.addvetex(v);
            }
        }
        // Edges carry new Vertex objects built from each end's location, color type and fixed flag
        // rather than the ones added above; matching them to stored vertices is left to
        // GraphModel.
        for (Iterator<String> it = edges.iterator(); it.hasNext();) {
            String edge = it.next();
            CircleWidget srcwidget = (CircleWidget) findWidget(getEdgeSource(edge));
            CircleWidget dstwidget = (CircleWidget) findWidget(getEdgeTarget(edge));

            if (srcwidget != null && dstwidget != null) {
                Vertex v1 = new Vertex(srcwidget.getLocation(), mapColor2Type(srcwidget.getColor()));
                Vertex v2 = new Vertex(dstwidget.getLocation(), mapColor2Type(dstwidget.getColor()));
                v1.setFixed(srcwidget.isfixed());
                v2.setFixed(dstwidget.isfixed());
                gm.addEdge(v1, v2);
            }
        }
    }

    /**
     * Inverse of mapType2Color for the five named colors; any other color, black included, becomes
     * Fly. Comparison is by reference, so only the Color constants match.
     */
    public Vertex.VERTEX_TYPE mapColor2Type(Color c) {
        if (c == Color.red) {
            return Vertex.VERTEX_TYPE.End;
        } else if (c == Color.green) {
            return Vertex.VERTEX_TYPE.Tertiary;
        } else if (c == Color.blue) {
            return Vertex.VERTEX_TYPE.Seconday;
        } else if (c == Color.cyan) {
            return Vertex.VERTEX_TYPE.Primary;
        } else if (c == Color.yellow) {
            return Vertex.VERTEX_TYPE.Generating;
        } else {
            return Vertex.VERTEX_TYPE.Fly;
        }

    }

    /**
     * Fly and any other unlisted type map to black, so a white node saved as Fly comes back black.
     */
    public Color mapType2Color(Vertex.VERTEX_TYPE c) {
        if (c == Vertex.VERTEX_TYPE.End) {
            return Color.red;
        } else if (c == Vertex.VERTEX_TYPE.Tertiary) {
            return Color.green;
        } else if (c == Vertex.VERTEX_TYPE.Seconday) {
            return Color.blue;

        } else if (c == Vertex.VERTEX_TYPE.Primary) {
            return Color.cyan;
        } else if (c == Vertex.VERTEX_TYPE.Generating) {
            return Color.yellow;
        } else {
            return Color.black;
        }

    }

   
    /**
     * Marks with "+" each node whose key equals the id of a vertex on any start-to-end path that
     * BranchModel computes from a generating vertex over gm; null or any other vertex type does
     * nothing. Node keys come from click points or vertex ids, so only nodes whose key matches a
     * path vertex id get marked.
     */
    public void highlightPaths(Vertex vertex) {

        if (vertex == null) {
            return;
        }
        if (vertex.getType() != Vertex.VERTEX_TYPE.Generating) {
            return;
        }   
        BranchModel bm = new BranchModel(vertex, null, gm);
        bm.calcpath();
        ArrayList<Path> paths = bm.getStart2endPath();

        for (int i = 0; i < paths.size(); i++) {
            Path path = paths.get(i);
            for (int j = 0; j < path.size(); j++) {
                // The whole node set is scanned for every path vertex, so cost grows with total
                // path length times node count.
                Collection<String> nodes = getNodes();
                for (Iterator it = nodes.iterator(); it.hasNext();) {
                    Object next = it.next();
                    CircleWidget circleWidget = (CircleWidget) findWidget(next);
                    
                    if ((circleWidget != null) && (next.toString().equals(path.get(j).getid()))) {
                        circleWidget.attachLabel(this, "+");
                        circleWidget.revalidate();
                    }

                }

            }


        }
        revalidate(true);
    }

    /**
     * Called from the hover action each time the pointer leaves a widget; each node widget loses
     * all of its child widgets.
     */
    public void restallLabels() {
        Collection<String> nodes = getNodes();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            CircleWidget circleWidget = (CircleWidget) findWidget(it.next());
            if (circleWidget != null) {
                circleWidget.removeChildren();
            }
        }
        revalidate(true);
    }

    /**
     * Distance between the first two nodes in getNodes iteration order; with fewer than two nodes
     * the second next() throws NoSuchElementException.
     */
    public double measureLength() {
        Collection<String> nodes = getNodes();

        Iterator it = nodes.iterator();
        CircleWidget circleWidget1 = (CircleWidget) findWidget(it.next());
        CircleWidget circleWidget2 = (CircleWidget) findWidget(it.next()); 
        return (circleWidget1.getLocation().distance(circleWidget2.getLocation()));
    }
    /* End (Algorithmic Code) */
     private void setupMenu() {
        JMenuItem saveasImage = new JMenuItem("Save as image...");
        saveasImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser jf = new JFileChooser();
                if (jf.showSaveDialog(menu) == JFileChooser.APPROVE_OPTION) {
                    File fileObject = jf.getSelectedFile();
                    // Zoom is reset to 1.0 before export so the PNG is drawn at actual size, sized
                    // to the scene's current bounds.
                    setZoomFactor(1.0);
                    try {
                        SceneExporter.createImage(GraphUI.this, fileObject, SceneExporter.ImageType.PNG, SceneExporter.ZoomType.ACTUAL_SIZE, false, false, 0, getBounds().width, getBounds().height);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(null, "File was not saved!", "Save as image", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // resize to image size.
        JMenuItem fittoview = new JMenuItem("Fit to view");
        fittoview.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // layout is assigned only in fit2view, so this item needs fit2view to have run
                // first.
                layout.invokeLayout();
            }
        });
        

        //menus for deleting .....
        JMenuItem removeFlyingCirclesMenuItem = new JMenuItem("Remove flying circles");
        removeFlyingCirclesMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                removeFlyingCircles();
            }
        });

        JMenuItem delete = new JMenuItem("Delete all...");
        delete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                deleteall();
            }
        });

        
        menu.add(fittoview);
        menu.add(new JPopupMenu.Separator());
        
        menu.add(saveasImage);
        menu.add(new JPopupMenu.Separator());
        
        menu.add(removeFlyingCirclesMenuItem);
        menu.add(new JPopupMenu.Separator());
        
        menu.add(delete);



    }

    /**
     * Removes every black node with its edges. Each removal changes the node collection, so the
     * loop takes a fresh iterator and starts over, passing the non-black nodes again on each
     * restart.
     */
    private void removeFlyingCircles() {
        Collection<String> nodes = getNodes();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            String node = (String) it.next();
            CircleWidget circleWidget = (CircleWidget) findWidget(node);
            // Color decides, not degree: a node left without edges by an earlier removal in this
            // loop keeps its old color until the next validation and is not removed now.
            if (circleWidget.getColor() != Color.black) {
                continue;
            }
            removeNodeWithEdges(node);
            nodes = getNodes();
            it = nodes.iterator();
        }
    }

    private void deleteall() {
        // OK_OPTION has the same value as YES_OPTION, so answering Yes clears the scene; No,
        // Cancel or closing the dialog keeps it.
        if (JOptionPane.showConfirmDialog(null, "This will remove all nodes, want to continue?", "Remove all", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
            Collection<String> nodes = getNodes();
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                removeNodeWithEdges((String) it.next());
                nodes = getNodes();
                it = nodes.iterator();
            }
        }
    }
    /*
     * delete all widget + implementation in super class to remove all things related to node.
     */

    public void clear() {
        // Uses the same restart-after-each-removal loop as deleteall, but without asking first.
        Collection<String> nodes = getNodes();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            removeNodeWithEdges((String) it.next());
            nodes = getNodes();
            it = nodes.iterator();
        }
    }

    /**
     * Installs the layout that Fit to view invokes; performLayout zooms so the whole image fits
     * the scroll pane viewport. Example: an 800 × 600 viewport and a 1600 × 800 image give
     * min(0.5, 0.75) = 0.5. Without an image the layout changes nothing.
     */
    public void fit2view(final JScrollPane scrollpane) {


        layout = new SceneLayout(this) {

            protected void performLayout() {
                if (imageWidget != null) {
                    Dimension viewDim = scrollpane.getViewportBorderBounds().getSize();
                    Dimension dim = imageWidget.getBounds().getSize();
                    setZoomFactor(Math.min((float) viewDim.width / (float) dim.width, (float) viewDim.height / (float) dim.height));
                }
            }
        };
       
    }
    /**
     * Reads the calcmethod preference: a value BasicMath.isInteger rejects gives 0, which runs
     * increamental, and any other integer runs setNodesColors with black single, red end, blue
     * junction, cyan main-junction and yellow degenerating colors. markTransitions runs after
     * either mode.
     */
    private void findStrcutre() {

        int method;
       String methodString=NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("calcmethod","");
       if(BasicMath.isInteger(methodString))
       {
           method=Integer.parseInt(methodString);
       }else{
           method=0; //increamental method as default
       }
             if(method==0)
            increamental();
             else
          setNodesColors(Color.black, Color.red, Color.blue, Color.cyan, Color.yellow);

          markTransitions();
        
    }

}
