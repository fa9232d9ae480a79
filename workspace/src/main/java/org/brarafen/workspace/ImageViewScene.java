/*
 * Shows one image in a zoomable, pannable scene and adds three tools on top of it. A "+" cross
 * follows the mouse; dragging it and releasing measures a pixel distance, and selectScale turns
 * the real length the user enters into a length per pixel saved in preferences. A right-click menu
 * saves the colour of the clicked pixel as grain or background colour, and a resizable, movable
 * rectangle marks a selection. setuplayers creates the layers that setupActions and addImage use,
 * and setupActions creates the actions that createSelectionSquare attaches to the rectangle.
 */
package org.brarafen.workspace;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.AnchorShapeFactory;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.riceoptions.RiceOptionsOptionsPanelController;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbPreferences;

public class ImageViewScene extends Scene {

    private LayerWidget mainLayer;
    LayerWidget interractionLayer;
    LayerWidget connectionLayerWidget;
    private WidgetAction moveAction;
    private WidgetAction resizeAction;
    LabelWidget crossLabel = new LabelWidget(this);
    Widget square = null;
    ImageWidget imageWidget;
    Point initial = new Point(0, 0);
    Point end = new Point(0, 0);
    JPopupMenu menu = new JPopupMenu();
    Point lastpoint = null;
    /**
     * The provider records where the menu was opened, in scene coordinates, so the menu items know
     * which pixel was clicked.
     */
    private WidgetAction popupmenuAction = ActionFactory.createPopupMenuAction(new PopupMenuProvider() {

        public JPopupMenu getPopupMenu(Widget widget, Point point) {
            lastpoint = point;
            return menu;
        }
    });

    /**
     * Layers are added bottom to top: image, connections, then interaction; createLabel runs last
     * because its connect action draws on interractionLayer.
     */
    public void setuplayers() {
        mainLayer = new LayerWidget(this);
        addChild(mainLayer);
        interractionLayer = new LayerWidget(this);
        connectionLayerWidget = new LayerWidget(this);
        addChild(connectionLayerWidget);
        addChild(interractionLayer);
        createLabel();
    }

    public void setupActions() {
        resizeAction = ActionFactory.createAlignWithResizeAction(mainLayer, interractionLayer, null);
        moveAction = ActionFactory.createAlignWithMoveAction(mainLayer, interractionLayer, null);
        // Zoom changes by a factor of 1.2 per step and is animated.
        getActions().addAction(ActionFactory.createZoomAction(1.2, true));
        getActions().addAction(ActionFactory.createPanAction());
        getActions().addAction(ActionFactory.createWheelPanAction());
        // Prior actions see every event first, also the release of a drag that the cross's
        // connect action has locked and consumes.
        getPriorActions().addAction(new CrossMeasureAction());
    }

    public void addImage(Image image) {
        // The widget is made once; later calls only swap the image and set its bounds to the new
        // image's pixel size.
        if (imageWidget == null) {
            imageWidget = new ImageWidget(this);
            mainLayer.addChild(imageWidget);
        }
        imageWidget.setImage(image);
        imageWidget.setPreferredBounds(new Rectangle(0, 0, image.getWidth(getView()), image.getHeight(getView())));
    }

    public ImageViewScene() {
        getActions().addAction(popupmenuAction);
        JMenuItem pickupGrainColor = new JMenuItem("Pick up grain color");
        JMenuItem pickupBackgroundColor = new JMenuItem("Pick up background color");
        pickupGrainColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The pixel is read only when the click lay inside the image's bounds, and the
                // image must be a BufferedImage for the cast; getRGB packs alpha and colour into
                // one int, stored as a decimal string.
                if (lastpoint != null && imageWidget != null && imageWidget.getPreferredBounds().contains(lastpoint)) {
                    int rgb = ((BufferedImage) imageWidget.getImage()).getRGB(lastpoint.x, lastpoint.y);

                    NbPreferences.forModule(ImageViewScene.class).put("graincolor", String.valueOf(rgb));

                }
                // Clearing the point means an item used without a fresh right-click does nothing.
                lastpoint = null;

            }
        });
        pickupBackgroundColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (lastpoint != null && imageWidget != null && imageWidget.getPreferredBounds().contains(lastpoint)) {
                    int rgb = ((BufferedImage) imageWidget.getImage()).getRGB(lastpoint.x, lastpoint.y);
                    NbPreferences.forModule(ImageViewScene.class).put("backgroundcolor", String.valueOf(rgb));
                }
                lastpoint = null;
            }
        });
        menu.add(pickupGrainColor);
        menu.add(pickupBackgroundColor);
    }

    public void createSelectionSquare(Rectangle rectangle, int handelsize) {
        // Only the first call builds the rectangle, sets its location and handle size and attaches
        // the actions; later calls change only its bounds.
        if (square == null) {
            square = new LabelWidget(this);
            square.setOpaque(false);
            square.setPreferredBounds(rectangle);
            square.setPreferredLocation(rectangle.getLocation());
            square.setBorder(BorderFactory.createResizeBorder(handelsize));
            square.getActions().addAction(resizeAction);
            square.getActions().addAction(moveAction);
            addChild(square);
        } else {
            square.setPreferredBounds(rectangle);
        }
    }

    /** Selection rectangle in scene coordinates, without the resize handles. */
    public Rectangle getSelectionBounds(int handelsize) {
        // The square must exist already. Example: bounds 0,0,120,80 with handle size 10 become
        // 10,10,100,60 before conversion to scene coordinates.
        Rectangle bounds = square.getBounds();
        bounds.x = bounds.x + handelsize;
        bounds.y = bounds.y + handelsize;
        bounds.width = bounds.width - 2 * handelsize;
        bounds.height = bounds.height - 2 * handelsize;
        return square.convertLocalToScene(bounds);
    }

    public void createLabel() {
        crossLabel.setPreferredLocation(new Point(0, 0));
        crossLabel.setLabel("+");
        crossLabel.setBackground(Color.blue);
        crossLabel.setOpaque(false);
        // The connect action serves to notice a drag starting on the cross: isSourceWidget stores
        // the cross's current location as the measuring start point.
        crossLabel.getActions().addAction(ActionFactory.createConnectAction(interractionLayer, new ConnectProvider() {

            public boolean isSourceWidget(Widget sourceWidget) {
                initial = sourceWidget.getLocation();

                return true;
            }

            // Every target is refused, so releasing the drag ends it without a link, and
            // CrossMeasureAction then reads the release.
            public ConnectorState isTargetWidget(Widget sourceWidget, Widget targetWidget) {
                return ConnectorState.REJECT_AND_STOP;
            }

            public boolean hasCustomTargetWidgetResolver(Scene scene) {
                return false;
            }

            public Widget resolveTargetWidget(Scene scene, Point sceneLocation) {
                return null;
            }

            public void createConnection(Widget sourceWidget, Widget targetWidget) {

                ConnectionWidget conn = new ConnectionWidget(ImageViewScene.this);
                conn.setSourceAnchorShape(AnchorShapeFactory.createArrowAnchorShape(180, 8));
                conn.setTargetAnchorShape(AnchorShapeFactory.createArrowAnchorShape(180, 8));
                conn.setSourceAnchor(AnchorFactory.createRectangularAnchor(sourceWidget));
                conn.setTargetAnchor(AnchorFactory.createRectangularAnchor(targetWidget));
                connectionLayerWidget.addChild(conn);
            }
        }));
        addChild(crossLabel);
    }

    /**
     * Moves the cross with the mouse and measures the dragged distance. It leaves every event to
     * the other actions, so that the connect action ends its drag and the pop-up menu opens.
     */
    class CrossMeasureAction extends WidgetAction.Adapter {

        @Override
        public State mouseMoved(Widget widget, WidgetMouseEvent event) {

            // Moving the mouse carries the cross with it; returning the superclass's result, which
            // rejects, lets the remaining actions see the event too.
            crossLabel.setPreferredLocation(event.getPoint());
            return super.mouseMoved(widget, event);
        }

        public State mouseReleased(Widget widget, WidgetMouseEvent event) {
            end = event.getPoint();
            // A start point at the origin means no drag began on the cross, so nothing is
            // measured; a drag that starts exactly at the origin is treated the same way.
            if (!new Point(0, 0).equals(initial)) {
                if (!initial.equals(new Point(0, 0))) {
                    // Releasing where the drag began resets without asking, so selectScale never
                    // gets zero pixels.
                    if (end.equals(initial)) {
                        initial = new Point(0, 0);
                        return State.REJECTED;
                    }
                    // Example: start 100,100 and release 103,104 give a distance of 5, passed as 5
                    // pixels; points are integers, so any two different points give at least 1.
                    selectScale(Math.round(initial.distance(end)));
                    // Both points go back to the origin, ready for the next drag.
                    initial = end = new Point(0, 0);
                }

                return State.REJECTED;
            } else {
                return State.REJECTED;
            }

        }
    }

    /** Asks for the real length of the measured pixels and stores the length per pixel. */
    public void selectScale(long pixels) {
        ScaleSelectorPanel selectorPanel = new ScaleSelectorPanel();
        selectorPanel.setPixels(String.valueOf(pixels));
        DialogDescriptor dd = new DialogDescriptor(selectorPanel, "Select scale", true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
        Object result = DialogDisplayer.getDefault().notify(dd);
        // Cancelling or closing the dialog leaves the stored scale unchanged.
        if (null != result && DialogDescriptor.OK_OPTION == result) {
            double amount = selectorPanel.getAmount();
            // Example: 2.5 entered for 5 pixels stores 0.5, the real length per pixel, under
            // "cminreal" in the options module's preferences.
            double measureLength = amount / pixels;
            NbPreferences.forModule(RiceOptionsOptionsPanelController.class).put("cminreal", String.valueOf(measureLength));

        }
    }
}
