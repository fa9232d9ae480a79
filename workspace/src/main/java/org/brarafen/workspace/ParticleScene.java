/*
 * Shows Particle objects from a ParticlesModel as editable, labelled widgets over a background
 * image in a graph scene that has nodes but no edges. A caller sets up the layers, the image file
 * and image widget, then the model and its nodes, and calls fit2view before "Fit to view" is used.
 * Every validation runs the scene listener, which recolors the widgets, redraws the particle
 * outlines onto a fresh copy of the original image and marks the scene dirty. Widget labels hold
 * whole-number proportionality text, which updateParticlesModel and getUpdatedParticles parse back
 * into particles. A scene popup menu offers adding, pruning, correcting, fitting, exporting and
 * deleting grains.
 */
package org.brarafen.workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.bioalg.mathprocessor.BasicMath;
import org.bioalg.widgetfactory.ParticleWidget;
import org.bioalg.widgetfactory.WidgetPopUpMenuHandler;
import org.biolag.particleprocessor.Particle;
import org.biolag.particleprocessor.ParticlesModel;
import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.action.TextFieldInplaceEditor;
import org.netbeans.api.visual.action.TwoStateHoverProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.export.SceneExporter;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.layout.SceneLayout;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class ParticleScene extends GraphScene<Particle, String> {

    /**
     * Layer that holds the background image widget; the image shows only once setuplayers has
     * attached this layer to the scene.
     */
    LayerWidget mainlayer = new LayerWidget(this);
    ParticlesModel model;
    /**
     * Set to true after every validation by the scene listener; only setDirty clears it.
     */
    boolean dirty = false;
    File imagefile;
    ImageWidget imageWidget;
    /**
     * Unmodified copy of the loaded image; each overlay redraw starts from a fresh copy of it, so
     * outlines drawn earlier do not pile up.
     */
    Image originalImage;
    JPopupMenu menu = new JPopupMenu();
    /**
     * Scene point where the popup menu was last opened; the add, prune and correct items reset it
     * to null after use.
     */
    Point lastpoint = null;
    /**
     * Created by fit2view; "Fit to view" calls it directly, so fit2view must have been called
     * before that item is used.
     */
    private SceneLayout layout;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public ParticleScene() {

        // The action fields are declared further down, but as instance initializers they are set
        // before this body runs.
        getActions().addAction(moveAction);
        getActions().addAction(ActionFactory.createCenteredZoomAction(1.1));
        getActions().addAction(ActionFactory.createPanAction());
        getActions().addAction(ActionFactory.createWheelPanAction());
        getActions().addAction(hoveraction);
        getActions().addAction(popupmenuAction);
        addSceneListener(sceneListener);
        setupMenu();
    }

    /**
     * The scene holds nodes only; any edge operation throws.
     */
    @Override
    protected void attachEdgeSourceAnchor(String e, Particle oldSourceNode, Particle newSourceNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected Widget attachEdgeWidget(String e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void attachEdgeTargetAnchor(String e, Particle oldTargetNode, Particle newTargetNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected Widget attachNodeWidget(Particle p) {
        // The label is the proportionality cut to a whole number, 2.9 giving "2"; the color is
        // black for a dummy grain, otherwise cyan when fixed, otherwise blue.
        final ParticleWidget pw = new ParticleWidget(String.valueOf((int) p.getProportionality()), p.toPolygon(), p.isDummy() ? Color.black : (p.isIsfixed() ? Color.cyan : Color.blue), this);
        pw.setPreferredLocation(new Point(p.getPosition().x, p.getPosition().y));
        ArrayList<WidgetPopUpMenuHandler.WIDGET_COMMANDS> commands = new ArrayList<WidgetPopUpMenuHandler.WIDGET_COMMANDS>();
        commands.add(WidgetPopUpMenuHandler.WIDGET_COMMANDS.Seconday);
        commands.add(WidgetPopUpMenuHandler.WIDGET_COMMANDS.Primary);
        commands.add(WidgetPopUpMenuHandler.WIDGET_COMMANDS.Delete);
        // Each widget gets its own popup with these three commands, plus the shared hover and
        // in-place edit actions.
        WidgetPopUpMenuHandler widgetPopUpMenuHandler = new WidgetPopUpMenuHandler(this, commands);
        pw.getActions().addAction(ActionFactory.createPopupMenuAction(widgetPopUpMenuHandler));
        pw.getActions().addAction(hoveraction);
        pw.getActions().addAction(inplaceditaction);
        pw.setLabelString(String.valueOf((int) p.getProportionality()));
        pw.setIsfixed(p.isIsfixed());
        addChild(pw);
        return pw;
    }

    /**
     * @return the imagefile
     */
    public File getImagefile() {
        return imagefile;
    }

    /**
     * @param imagefile the imagefile to set
     */
    public void setImagefile(File imagefile) {
        this.imagefile = imagefile;
    }

    /**
     * @return the model
     */
    public ParticlesModel getModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(ParticlesModel model) {
        this.model = model;
    }

    public void setuplayers() {
        addChild(mainlayer);
    }

    public void setupImageWidget() {
        // A missing or unset file leaves the image widget as it was.
        if (imagefile == null || !imagefile.exists()) {
            return;
        }

        try {
            // load the image for the widget
            Image image = ImageIO.read(imagefile);
            // get a copy of the loaded image for drawing purposes
            originalImage = Drawer.deepCopy((BufferedImage) image);
            // Without a copy, the widget is neither created nor updated.
            if (originalImage == null) {
                return;
            }
            // install it in the widget
            if (imageWidget == null) {
                // The first load creates the widget inside the main layer; later loads only swap
                // its image.
                imageWidget = new ImageWidget(this, image);
                mainlayer.addChild(imageWidget);
            } else {
                imageWidget.setImage(image);
            }
        } catch (IOException ex) {
            // A read failure is only logged, and the widget keeps its previous image.
            Exceptions.printStackTrace(ex);
        }
    }

    public Image getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(Image originalImage) {
        this.originalImage = originalImage;
    }

    /**
     * Requires model to be set; without an image widget nothing is shown. The anchors preference
     * is stored as text; a missing or non-boolean value means no anchors. Labels are written back
     * to the model first, so the overlay uses the current values. If no copy can be made, the
     * widget is given a null image.
     */
    public void updateImagewidget() {
        String state = NbPreferences.forModule(ImageTypeAction.class).get("viewparticlesanchors", "");
        boolean drawAnchors = false;
        if (BasicMath.isBoolean(state)) {
            drawAnchors = Boolean.parseBoolean(state);
        }
        // This rebuilds the model's list from the scene nodes without swapping coordinates, so the
        // overlay draws the edited labels.
        updateParticlesModel(false);
        Image copyImage = Drawer.deepCopy((BufferedImage) originalImage);
        if (copyImage != null) {
            copyImage = Drawer.drawParticlesModel(copyImage, model, Color.ORANGE, drawAnchors);
        }
        if (imageWidget != null) {
            imageWidget.setImage(copyImage);
        }
    }

    /**
     * Adds one node per model particle, each of which builds its widget through attachNodeWidget;
     * nothing happens without a model.
     */
    public void setUpmodel() {
        if (model == null) {
            return;
        }
        for (int i = 0; i < model.size(); i++) {
            final Particle particle = model.getparticles().get(i);
            addNode(particle);
        }
    }

    /**
     * The model must be set. Its list is cleared first, so it ends up holding exactly the scene's
     * nodes, in getNodes order. Each label that parses as an integer overwrites that particle's
     * proportionality. With swapXY true, the scene's own particles have their contours swapped in
     * place, so a second call swaps them back.
     */
    public void updateParticlesModel(boolean swapXY) {
        model.getparticles().clear();
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            Particle particle = (Particle) nodesIterator.next();
            ParticleWidget pw = (ParticleWidget) findWidget(particle);
            if (particle != null) {

                if (BasicMath.isInteger(pw.getLabelString())) {
                    particle.setProportionality(Integer.parseInt(pw.getLabelString()));
                }
                this.model.getparticles().add(swapXY ? swapXY(particle) : particle);
            }
        }
    }

    /**
     * Builds a separate model from copies of the scene's particles, with label values applied and
     * x and y always swapped on the copies; the scene's model is left as it was.
     */
    public ParticlesModel getUpdatedParticles() {
        ParticlesModel pm = new ParticlesModel();
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            Particle particle = (Particle) nodesIterator.next();
            ParticleWidget pw = (ParticleWidget) findWidget(particle);
            if (particle != null) {
                Particle newParticle = new Particle(particle);
                if (BasicMath.isInteger(pw.getLabelString())) {
                    newParticle.setProportionality(Integer.parseInt(pw.getLabelString()));
                }
                pm.getparticles().add(swapXY(newParticle));
            }
        }
        return pm;
    }

    /**
     * Swaps each contour point in place, so (3,7) becomes (7,3), and returns the same particle;
     * the position is not touched.
     */
    public Particle swapXY(Particle particle) {
        for (int i = 0; i < particle.getContour().size(); i++) {
            int tmp = particle.getContour().get(i).x;
            particle.getContour().get(i).x = particle.getContour().get(i).y;
            particle.getContour().get(i).y = tmp;
        }
        return particle;
    }

    /**
     * Returns true only when every widget label parses as an integer, and an empty scene passes;
     * the first bad label shows a message and returns false.
     */
    public boolean checkResults() {
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
           ParticleWidget pw = (ParticleWidget) findWidget(nodesIterator.next());
            if (pw != null && !BasicMath.isInteger(pw.getLabelString())) {
                JOptionPane.showMessageDialog(null, "Some invalid values were found!");
                return false;
            }
        }
        return true;
    }
    //// Eventes
    //// Hover event
    private WidgetAction moveAction = ActionFactory.createMoveAction();
    /**
     * Shared by the scene and every particle widget: hovering shows a white border, and leaving
     * removes it and clears opacity.
     */
    private WidgetAction hoveraction = ActionFactory.createHoverAction(new TwoStateHoverProvider() {

        public void unsetHovering(Widget widget) {
            widget.setOpaque(false);
            widget.setBorder(BorderFactory.createEmptyBorder());
        }

        public void setHovering(Widget widget) {
            widget.setBorder(BorderFactory.createLineBorder(Color.white));
        }
    });
    //// in place editor
    private WidgetAction inplaceditaction = ActionFactory.createInplaceEditorAction(new TextFieldInplaceEditor() {

        public boolean isEnabled(Widget widget) {
            return true;
        }

        public String getText(Widget widget) {
            return ((ParticleWidget) widget).getLabelString();
        }

        public void setText(Widget widget, String string) {
            ((ParticleWidget) widget).setLabelString(string);
        }
    });
    // selection provider
    private WidgetAction selectionAction = ActionFactory.createSelectAction(new SelectProvider() {

        public boolean isAimingAllowed(Widget widget, Point point, boolean bln) {
            return false;
        }

        public boolean isSelectionAllowed(Widget widget, Point point, boolean bln) {
            if (widget instanceof ParticleWidget) {
                return false;
            }
            return true;
        }

        public void select(Widget widget, Point point, boolean bln) {
        }
    });
     //// popup menu for widgets
    private WidgetAction popupmenuAction = ActionFactory.createPopupMenuAction(new PopupMenuProvider() {

        public JPopupMenu getPopupMenu(Widget widget, Point point) {
            lastpoint = point;
            return menu;
        }
    });
    /**
     * Validating recolors the widgets and then redraws the overlay; any finished validation, not
     * only an edit, marks the scene dirty.
     */
    Scene.SceneListener sceneListener = new Scene.SceneListener() {

        public void sceneRepaint() {
        }

        public void sceneValidating() {
            updateparticles();
            updateImagewidget();
        }

        public void sceneValidated() {
            dirty = true;
        }
    };

    /**
     * Called once from the constructor, so all popups share these items.
     */
    private void setupMenu() {
        JMenuItem add = new JMenuItem("Add grains");
        add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (lastpoint != null) {
                    addParticle(lastpoint);
                }
                lastpoint = null;
            }
        });
        JMenuItem removeZeros = new JMenuItem("Remove all zero particels");
        removeZeros.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (lastpoint != null) {
                    removeZeroParticles();
                }
                lastpoint = null;
            }
        });
        JMenuItem correctProportionality = new JMenuItem("Correct all");
        correctProportionality.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (lastpoint != null) {
                    corretProportionality();
                }
                lastpoint = null;
            }
        });
        JMenuItem fittoview = new JMenuItem("Fit to view");
        fittoview.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Throws if fit2view has not yet created the layout.
                layout.invokeLayout();
            }
        });
        JMenuItem saveasImage = new JMenuItem("Save as image...");
        saveasImage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jf = new JFileChooser();
                jf.setSelectedFile(imagefile);
                if (jf.showSaveDialog(menu) == JFileChooser.APPROVE_OPTION) {
                    File fileObject = jf.getSelectedFile();
                    // we need so zoom up to 100%
                    setZoomFactor(1);
                    try {
                        SceneExporter.createImage(ParticleScene.this, fileObject, SceneExporter.ImageType.PNG, SceneExporter.ZoomType.CURRENT_ZOOM_LEVEL, false, false, 0, getBounds().width, getBounds().height);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(null, "File was not saved!", "Save as image", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        JMenuItem delete = new JMenuItem("Delete all...");
        delete.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                deleteall();
            }
        });
        menu.add(add);
        menu.add(new JPopupMenu.Separator());
        menu.add(removeZeros);
        menu.add(correctProportionality);
        menu.add(new JPopupMenu.Separator());
        menu.add(fittoview);
        menu.add(new JPopupMenu.Separator());
        menu.add(saveasImage);
        menu.add(new JPopupMenu.Separator());
        menu.add(delete);

    }

    /**
     * Only Yes removes the grains; No, Cancel or closing the dialog keeps them, though revalidate
     * still runs. The iterator is fetched again after each removal instead of continuing over the
     * changed collection, and the loop ends once no nodes remain.
     */
    private void deleteall() {
        if (JOptionPane.showConfirmDialog(null, "This will remove all grains, want to continue?", "Remove all", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            Collection<Particle> nodes = getNodes();
            Iterator nodesIterator = nodes.iterator();
            while (nodesIterator.hasNext()) {
                Particle particle = (Particle) nodesIterator.next();
                removeNode(particle);
                nodes = getNodes();
                nodesIterator = nodes.iterator();
            }
        }
        revalidate();
    }

    /**
     * Same removal loop as deleteall, with no confirmation and no revalidation.
     */
    public void clear() {
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            Particle particle = (Particle) nodesIterator.next();
            removeNode(particle);
            nodes = getNodes();
            nodesIterator = nodes.iterator();
        }

    }

    /**
     * A new grain starts with proportionality 1, so its label reads "1"; validate then makes the
     * listener color it and draw it into the overlay at once.
     */
    private void addParticle(Point point) {

        Particle particle = new Particle();
        particle.setProportionality(1.0);
        particle.setPosition(point);
        particle.createDummyParticle(20,point);
        addNode(particle).setPreferredLocation(point);
        validate();
    }

    public void fit2view(final JScrollPane scrollpane) {

        // Only stores the layout, and nothing zooms until it is invoked. The zoom is the smaller
        // of the two view-to-image ratios: an 800x600 viewport and a 1600x900 image give min(0.5,
        // 0.667) = 0.5, which fits the whole image. With no image widget yet, invoking it does
        // nothing.
        layout = new SceneLayout(this) {

            @Override
            protected void performLayout() {
                if (imageWidget != null) {
                    Dimension viewDim = scrollpane.getViewportBorderBounds().getSize();
                    Dimension dim = imageWidget.getBounds().getSize();
                    setZoomFactor(Math.min((float) viewDim.width / (float) dim.width, (float) viewDim.height / (float) dim.height));
                }
            }
        };
    }

    private void updateparticles() {
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            Particle particle = (Particle) nodesIterator.next();
            ParticleWidget pw = (ParticleWidget) findWidget(particle);
            // The widget's fixed flag is checked before the dummy test, so a fixed dummy turns
            // cyan here.
            if (pw.isfixed()) {
                pw.setColor(Color.cyan);
            } else if (particle.isDummy()) {
                pw.setColor(Color.black);
            } else {
                pw.setColor(Color.blue);
            }
        }

        revalidate();
    }

    // average contour size of the primary (fixed) grains, 0 if there are none
    private double getCorrectedArea() {
        double correctedArea = 0;
        double count = 0;
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            Particle particle = (Particle) nodesIterator.next();
            ParticleWidget pw = (ParticleWidget) findWidget(particle);
            if (pw.isfixed() && !particle.isDummy()) {
                // The count of contour points stands in for area; fixed grains with 100 and 140
                // points average 120.
                correctedArea += particle.getContour().size();
                count++;
            }

        }
        return count == 0 ? 0 : correctedArea / count;
    }

    /**
     * Each grain that is neither dummy nor primary gets contour size divided by the primary
     * average, and its label shows the nearest whole number. With an average of 120, a 250-point
     * grain gets 2.08 and label "2"; a 110-point grain gets 0.92 and label "1".
     */
    private void corretProportionality() {
        double correctedArea = getCorrectedArea();
        // An average of zero means no primary grains, and returning here also avoids dividing by
        // zero.
        if (correctedArea == 0) {
            JOptionPane.showMessageDialog(null, "Please select some grains as primary");
            return;
        }
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            double prop = 0;
            Particle particle = (Particle) nodesIterator.next();
            ParticleWidget pw = (ParticleWidget) findWidget(particle);
            if (particle.isDummy() || pw.isfixed()) {
                continue;
            }
            prop = particle.getContour().size() / correctedArea;
            particle.setProportionality(prop);
            pw.setLabelString(String.valueOf(Math.round(prop)));
        }
        revalidate();
    }

    /**
     * Removes each grain whose label is an integer of zero or less. The first non-integer label
     * shows a message and returns, keeping any removals made so far and skipping revalidation.
     * After each removal, iteration restarts from the first node.
     */
    private void removeZeroParticles() {
        Collection<Particle> nodes = getNodes();
        Iterator nodesIterator = nodes.iterator();
        while (nodesIterator.hasNext()) {
            Particle particle = (Particle) nodesIterator.next();
            ParticleWidget pw = (ParticleWidget) findWidget(particle);
            if (!BasicMath.isInteger(pw.getLabelString())) {
                JOptionPane.showMessageDialog(null, "Some invalid values were found, please check the particles and try again.");
                return;
            }
            int value = Integer.parseInt(pw.getLabelString());
            if (value <= 0) {
                removeNode(particle);
                nodes = getNodes();
                nodesIterator = nodes.iterator();
            }
        }
        // Revalidation runs the listener, so the overlay drops the removed grains.
        revalidate();
    }
}
