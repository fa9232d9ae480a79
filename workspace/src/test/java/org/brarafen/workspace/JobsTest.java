/*
 * Runs the workbench end to end: each test opens a fresh rice project, drives one action, finder
 * or editor, and checks the files it writes, the messages it shows or the preferences it stores.
 * openProject writes the folder layout and two drawn images before the project is looked up, then
 * resets the scripted answer, the recorded messages and the dialog filler so that no test sees
 * another's leftovers; closeProject undoes the opening and removes the preferences the tests may
 * set. Background finders are awaited through their static theTask before any result is read, and
 * Swing work runs through onEdt. result and read find and parse an XML result file.
 */
package org.brarafen.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.riceprojecttype.RiceProject;
import org.biolag.particleprocessor.Particle;
import org.biolag.particleprocessor.ParticlesModel;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.riceoptions.RiceOptionsOptionsPanelController;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbPreferences;

/**
 * One test a job of the workbench, through the classes the running program joins, on a rice
 * project in a temporary folder with a drawn panicle (pan.png) and drawn grains (grains.png).
 */
public class JobsTest {

    /**
     * Gives each test a new folder that is deleted afterwards, so no project file passes from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    RiceProject project;
    /**
     * Fetched with false, because openProject has already created the images folder on disk.
     */
    FileObject images;

    @Before
    public void openProject() throws Exception {
        // The images are written to disk before findProject looks the folder up, so they are
        // already in the images folder when the project opens.
        File dir = tmp.newFolder("P");
        new File(dir, "riceproject").mkdirs();
        new File(dir, "images").mkdirs();
        ImageIO.write(panicle(), "png", new File(dir, "images/pan.png"));
        ImageIO.write(grains(), "png", new File(dir, "images/grains.png"));
        project = (RiceProject) ProjectManager.getDefault().findProject(FileUtil.toFileObject(dir));
        OpenProjects.getDefault().open(new Project[]{project}, false);
        // openProjects() returns a Future; waiting on it makes sure the opening has finished
        // before getMainProject or a folder lookup runs.
        OpenProjects.getDefault().openProjects().get();
        images = project.getRiceImageFolder(false);
        // Defaults for every test: questions are answered Yes and no message is recorded yet;
        // tests change these before running the action that asks.
        TestUser.answer = JOptionPane.YES_OPTION;
        TestUser.MESSAGES.clear();
        // A filler that does nothing, so a dialog keeps the values its panel starts with.
        TestDialogs.fill = panel -> {
        };
    }

    @After
    public void closeProject() {
        // Closes every open project, so the next test's project is the only one open.
        OpenProjects.getDefault().close(OpenProjects.getDefault().getOpenProjects());
        TestUser.select();
        // Preferences are stored per module and outlive the temporary project, so the keys the
        // tests can set are removed here; the editor test, for one, stores cminreal through its
        // scale drag.
        NbPreferences.forModule(ColoredImageAction.class).remove("iscoloredimage");
        for (String key : new String[]{"cminreal", "spikletlength", "smoothing", "minsize", "calcmethod"}) {
            NbPreferences.forModule(RiceOptionsOptionsPanelController.class).remove(key);
        }
    }

    /**
     * A white 400 by 300 image with a black 5-pixel main axis along y 150 from x 20 to 380, and
     * two branches: one from (150,150) up to (170,70), one from (230,150) down to (250,230).
     */
    static BufferedImage panicle() {
        BufferedImage bi = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(5));
        g.drawLine(20, 150, 380, 150);
        g.drawLine(150, 150, 170, 70);
        g.drawLine(230, 150, 250, 230);
        g.dispose();
        return bi;
    }

    /** Three separate grains and two touching ones: five grains in four particles. */
    static BufferedImage grains() {
        // Each grain is a 31 by 15 brown oval; the last two start at x 40 and 68, so the first
        // spans x 40 to 70 and overlaps the second, which starts at 68, giving one particle of two
        // grains.
        BufferedImage bi = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 200);
        g.setColor(new Color(110, 70, 30));
        for (int[] p : new int[][]{{40, 20}, {140, 20}, {220, 60}, {40, 130}, {68, 130}}) {
            g.fillOval(p[0], p[1], 31, 15);
        }
        g.dispose();
        return bi;
    }

    /** A result file, as the Projects window sees it once the folder is refreshed. */
    FileObject result(String resultName) {
        // Refreshing rescans the folder, so a file written since the last scan is found; a missing
        // file fails the test with its name.
        FileObject folder = project.getRiceResultsImageFolder(true);
        folder.refresh();
        FileObject fo = folder.getFileObject(resultName);
        assertNotNull(resultName + " was not written", fo);
        return fo;
    }

    org.w3c.dom.Element read(String resultName) throws IOException {
        // The root element is what GraphModel and ParticlesModel are built from in the tests
        // below.
        return XMLConfigurationParser.getXMLDocument(new FileInputStream(FileUtil.toFile(result(resultName)))).getDocumentElement();
    }

    /**
     * Unlike Runnable, a Step may throw checked exceptions, so test code can call methods that
     * throw IOException inside onEdt.
     */
    interface Step {

        void run() throws Exception;
    }

    /** Runs a step on the event thread, as the program runs its windows. */
    static void onEdt(Step step) throws Exception {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // exception out; invokeAndWait blocks until the step has run, and the failure is then
        // rethrown on the test thread. Errors such as failed assertions are not caught here;
        // invokeAndWait rethrows them wrapped in InvocationTargetException.
        Exception[] failure = new Exception[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @Test
    public void openedProjectShowsItsFoldersAndCarriesItselfInTheProjectsWindow() throws Exception {
        assertSame(project, ProjectUIManager.getMainProject());
        Node root = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView();
        assertSame(project, root.getLookup().lookup(RiceProject.class));
        List<String> names = new ArrayList<String>();
        // Passing true waits until the children are fully computed, so a lazily built child list
        // still shows both folders.
        for (Node n : root.getChildren().getNodes(true)) {
            names.add(n.getName());
        }
        assertTrue(names.toString(), names.contains("images") && names.contains("results"));
    }

    @Test
    public void importImagesCopiesFilesConvertsBitmapsAndAsksBeforeReplacing() throws Exception {
        // A BMP of the grains, 300 wide, and a PNG holding the panicle, 400 wide, under the name
        // of an image the project already has, so an image's width tells which copy ended up in
        // the project.
        File outside = tmp.newFolder("camera");
        File bmp = new File(outside, "scan.bmp");
        ImageIO.write(grains(), "bmp", bmp);
        File png = new File(outside, "grains.png");
        ImageIO.write(panicle(), "png", png);
        TestUser.select(project);
        TestUser.chosenFiles = new File[]{bmp, png};
        // The first import answers No: the bitmap arrives converted to scan.png, the clash on
        // grains.png is asked about, and the old 300-wide file stays.
        TestUser.answer = JOptionPane.NO_OPTION;
        new ImportImages(project).actionPerformed(null);
        BufferedImage converted = ImageIO.read(FileUtil.toFile(images.getFileObject("scan.png")));
        assertEquals(300, converted.getWidth());
        assertTrue(TestUser.MESSAGES.toString(), TestUser.MESSAGES.contains("\"grains.png\" is already exists, replace it?"));
        assertEquals(300, ImageIO.read(FileUtil.toFile(images.getFileObject("grains.png"))).getWidth()); // kept
        // The second import answers Yes: scan.png now clashes too and is asked about, and
        // grains.png is replaced by the 400-wide panicle.
        TestUser.answer = JOptionPane.YES_OPTION;
        new ImportImages(project).actionPerformed(null);
        assertTrue(TestUser.MESSAGES.toString(), TestUser.MESSAGES.contains("\"scan.png\" is already exists, replace it?"));
        assertEquals(400, ImageIO.read(FileUtil.toFile(images.getFileObject("grains.png"))).getWidth()); // replaced
        assertFalse(TestUser.MESSAGES.toString(), TestUser.MESSAGES.stream().anyMatch(m -> m.startsWith("The following error")));
    }

    @Test
    public void scaleImageResizesEveryProjectImageInPlace() throws Exception {
        // Component 0 of a ScalingPanel is its label, so component 1 is the factor spinner; 0.5
        // halves every image.
        TestDialogs.fill = panel -> ((JSpinner) ((ScalingPanel) panel).getComponent(1)).setValue(0.5);
        TestUser.answer = JOptionPane.CLOSED_OPTION; // the overwrite question closed unanswered
        new ScaleImage(project).actionPerformed(null);
        ImageScaler.theTask.waitFinished();
        assertEquals(400, ImageIO.read(FileUtil.toFile(images.getFileObject("pan.png"))).getWidth());
        // Answered with the label of an option rather than its index; both images are halved:
        // pan.png from 400 to 200 and grains.png from 300 to 150.
        TestUser.answer = "Yes to all";
        new ScaleImage(project).actionPerformed(null);
        ImageScaler.theTask.waitFinished();
        assertEquals(200, ImageIO.read(FileUtil.toFile(images.getFileObject("pan.png"))).getWidth());
        assertEquals(150, ImageIO.read(FileUtil.toFile(images.getFileObject("grains.png"))).getWidth());
    }

    @Test
    public void imageEditorMeasuresRotatesAndCrops() throws Exception {
        File pan = FileUtil.toFile(images.getFileObject("pan.png"));
        BufferedImage marked = panicle();
        // A lone red pixel at (0,0) shows afterwards which way the image was turned.
        marked.setRGB(0, 0, Color.red.getRGB()); // the top left corner
        ImageIO.write(marked, "png", pan);
        TestUser.select(DataObject.find(images.getFileObject("pan.png")));
        // A one-element array, because the editor is made inside one lambda and used by later
        // ones.
        GraphEditorTopComponent[] editor = new GraphEditorTopComponent[1];
        onEdt(() -> {
            editor[0] = new GraphEditorTopComponent();
            editor[0].open();
            // Validating lays out the scene, so its widgets have positions before any mouse event
            // arrives.
            editor[0].scene.validate();
        });
        // a drag from the cross, below the selection square, 300 pixels long
        TestDialogs.fill = panel -> TestUser.find((ScaleSelectorPanel) panel, JTextField.class).setText("3");
        // The drag runs from x 20 to x 320 at y 280; the scale panel's text field gets 3, and 3
        // over the 300 dragged pixels gives the 0.01 checked next.
        onEdt(() -> {
            javax.swing.JComponent view = editor[0].scene.getView();
            int[][] steps = {{java.awt.event.MouseEvent.MOUSE_MOVED, 20}, {java.awt.event.MouseEvent.MOUSE_PRESSED, 20},
                {java.awt.event.MouseEvent.MOUSE_DRAGGED, 170}, {java.awt.event.MouseEvent.MOUSE_DRAGGED, 320}, {java.awt.event.MouseEvent.MOUSE_RELEASED, 320}};
            for (int[] step : steps) {
                // The move carries no button and no modifier; press, drags and release carry
                // button 1 and BUTTON1_DOWN_MASK, so the scene sees a left-button drag.
                // dispatchEvent delivers each event straight to the view, with no real mouse.
                int button = step[0] == java.awt.event.MouseEvent.MOUSE_MOVED ? 0 : java.awt.event.MouseEvent.BUTTON1;
                view.dispatchEvent(new java.awt.event.MouseEvent(view, step[0], 0, button == 0 ? 0 : java.awt.event.InputEvent.BUTTON1_DOWN_MASK, step[1], 280, 1, false, button));
            }
        });
        assertEquals("0.01", NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("cminreal", ""));
        // No dialog window is shown, so the filler gives the panel a size and lays it out itself
        // before clicking Save; the slider is set to 90.
        TestDialogs.fill = panel -> {
            RotateImagePanel rotate = (RotateImagePanel) panel;
            TestUser.find(rotate, javax.swing.JSlider.class).setValue(90);
            rotate.setSize(600, 600);
            layOut(rotate);
            buttonNamed(rotate, "Save").doClick();
        };
        TestUser.select(); // the active editor's own lookup holds no image
        onEdt(() -> buttonNamed(editor[0], "Rotate").doClick());
        BufferedImage rotated = ImageIO.read(pan);
        // Turning clockwise by 90 degrees maps (x,y) of the 400 by 300 image to (299-y, x) of a
        // 300 by 400 one: the red corner (0,0) lands at (299,0), the axis on y 150 stands along x
        // 149 to 151, and (170,200) comes from (200,129), which is background.
        assertEquals(300, rotated.getWidth());
        assertEquals(400, rotated.getHeight());
        assertEquals(Color.red.getRGB(), rotated.getRGB(299, 0)); // turned clockwise to the top right
        assertEquals(Color.black.getRGB(), rotated.getRGB(150, 210)); // the main axis stands upright
        assertEquals(Color.white.getRGB(), rotated.getRGB(170, 200));
        onEdt(() -> {
            // Setting the selection square and saving through the SaveCookie writes the cropped
            // image over pan.png, checked next as 100 by 50.
            editor[0].scene.square.setPreferredBounds(new java.awt.Rectangle(0, 0, 164, 114));
            editor[0].scene.validate();
            editor[0].getLookup().lookup(SaveCookie.class).save();
        });
        BufferedImage cropped = ImageIO.read(pan);
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        TestUser.select(DataObject.find(images.getFileObject("pan.png"))); // OK reloads the selected image
        int[] handed = new int[1];
        // This filler saves nothing; it only records the width of the image the rotate panel was
        // given.
        TestDialogs.fill = panel -> handed[0] = ((RotateImagePanel) panel).image.getWidth();
        onEdt(() -> buttonNamed(editor[0], "Rotate").doClick());
        assertEquals(100, handed[0]); // the cropped image is the one rotated
        // The point stands for where the context menu was opened; its first item stores the colour
        // at (2,2) of the shown image as the graincolor preference, a decimal RGB string.
        editor[0].scene.lastpoint = new java.awt.Point(2, 2);
        onEdt(() -> ((javax.swing.JMenuItem) editor[0].scene.menu.getComponent(0)).doClick());
        int picked = ((BufferedImage) editor[0].scene.imageWidget.getImage()).getRGB(2, 2);
        assertEquals(String.valueOf(picked), NbPreferences.forModule(ImageViewScene.class).get("graincolor", ""));
    }

    @Test
    public void editorButtonsWithoutAnImageOrAProjectDoNoHarm() throws Exception {
        // Any dialog fails the test, because with nothing selected there is no image to rotate.
        TestDialogs.fill = panel -> fail("nothing to rotate");
        onEdt(() -> {
            GraphEditorTopComponent editor = new GraphEditorTopComponent(); // nothing selected
            buttonNamed(editor, "Rotate").doClick();
            buttonNamed(editor, "Next").doClick();
            assertEquals("pan", editor.getDisplayName());
        });
        onEdt(() -> buttonNamed(new ParticlesEditorTopComponent(), "Next").doClick()); // no results yet
        // With the project closed, Previous and Next must still not throw in any of the three
        // editors; the @After run of closeProject then finds nothing left to close.
        closeProject();
        onEdt(() -> {
            for (org.openide.windows.TopComponent editor : List.of(new GraphEditorTopComponent(), new ResultsEditorTopComponent(), new ParticlesEditorTopComponent())) {
                buttonNamed(editor, "Previous").doClick();
                buttonNamed(editor, "Next").doClick();
            }
        });
    }

    /** Lays a panel out as a shown dialog would. */
    static void layOut(java.awt.Container c) {
        // Each container is laid out before its children, so every child gets its bounds from a
        // parent that already has its own.
        c.doLayout();
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof java.awt.Container) {
                layOut((java.awt.Container) child);
            }
        }
    }

    /**
     * Depth-first search by button text; returns the first match, or null when no button in the
     * tree has that text. A subtree that holds a match is searched a second time to return it.
     */
    static javax.swing.JButton buttonNamed(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) child).getText())) {
                return (javax.swing.JButton) child;
            }
            if (child instanceof java.awt.Container && buttonNamed((java.awt.Container) child, text) != null) {
                return buttonNamed((java.awt.Container) child, text);
            }
        }
        return null;
    }

    @Test
    public void findStructureWritesTheDirectedGraphOfTheImage() throws Exception {
        // Six vertices for the drawn panicle: the two ends of the axis, the two junctions at x 150
        // and 230, and the two branch tips.
        StructureFinder.findStructure(images.getFileObject("pan.png"));
        StructureFinder.theTask.waitFinished();
        org.w3c.dom.Element result = read("pan.ricepr");
        assertEquals("pan.png", result.getAttribute("imagepath"));
        GraphModel gm = new GraphModel(result);
        assertEquals(GraphModel.GraphErrors.NO_ERROR, gm.verfiyModel());
        assertEquals(6, gm.getVertices().size());
    }

    @Test
    public void riceOptionsAppliedFromTheirPanelAreWhatTheStructureFinderUses() throws Exception {
        RiceOptionsOptionsPanelController options = new RiceOptionsOptionsPanelController();
        onEdt(() -> {
            // update loads the stored options into the panel, the first spinner found is set to
            // 100, and applyChanges stores it where the finder reads it.
            options.update();
            TestUser.find(options.getComponent(org.openide.util.Lookup.EMPTY), JSpinner.class).setValue(100);
            assertTrue(options.isChanged());
            options.applyChanges();
        });
        StructureFinder.findStructure(images.getFileObject("pan.png"));
        StructureFinder.theTask.waitFinished();
        assertTrue(TestUser.MESSAGES.toString(), TestUser.MESSAGES.isEmpty());
        // Each branch is about 82 pixels long, since the square root of 20 squared plus 80 squared
        // is about 82.5, so a setting of 100 removes both and leaves only the two ends of the
        // axis.
        assertEquals(2, new GraphModel(read("pan.ricepr")).getVertices().size()); // the 82-pixel branches are cut
    }

    @Test
    public void findGrainsWritesTheGrainsOfTheImage() throws Exception {
        GrainsFinder.findgrains(images.getFileObject("grains.png"));
        GrainsFinder.theTask.waitFinished();
        ParticlesModel pm = new ParticlesModel(read("grains.ricegr"));
        // Four particles hold five grains, because the touching pair counts 2; the plain grains
        // finder leaves the axis anchors null.
        assertEquals(4, pm.size());
        assertEquals(5, pm.getProportionalitySum());
        assertEquals(null, pm.getparticles().get(0).getMajorAxisAnchorPoint1());
    }

    @Test
    public void colouredImageModeWantsBothColoursPickedFirst() throws Exception {
        // Coloured mode is switched on with no background colour stored, so the finder asks for
        // the colours and writes no grains file.
        NbPreferences.forModule(ColoredImageAction.class).put("iscoloredimage", "true");
        NbPreferences.forModule(ImageViewScene.class).remove("backgroundcolor");
        GrainsFinder.findgrains(images.getFileObject("grains.png"));
        GrainsFinder.theTask.waitFinished();
        assertTrue(TestUser.MESSAGES.toString(), TestUser.MESSAGES.contains("Please pick up grain and background colors"));
        project.getRiceResultsImageFolder(true).refresh();
        assertEquals(null, project.getRiceResultsImageFolder(true).getFileObject("grains.ricegr"));
    }

    @Test
    public void findGrainTraitsWritesGrainsWithTheirAxes() throws Exception {
        // The traits finder writes the same four particles, each now with both axis anchors.
        GrainTraitsFinder.findGrainsTraits(images.getFileObject("grains.png"));
        GrainTraitsFinder.theTask.waitFinished();
        ParticlesModel pm = new ParticlesModel(read("grains.ricegr"));
        assertEquals(4, pm.size());
        for (Particle p : pm.getparticles()) {
            assertNotNull(p.getMajorAxisAnchorPoint1());
            assertNotNull(p.getMinorAxisAnchorPoint2());
        }
    }

    @Test
    public void expressRunFindsStructureAndGrainsOfEveryImage() throws Exception {
        // Kept so the test can show that a confirmation closed unanswered posts no new structure
        // task.
        org.openide.util.RequestProcessor.Task before = StructureFinder.theTask;
        TestUser.answer = JOptionPane.CLOSED_OPTION; // the confirmation closed unanswered
        new ExpressRunAction(project).actionPerformed(null);
        assertSame(before, StructureFinder.theTask);
        TestUser.answer = JOptionPane.YES_OPTION;
        // After Yes, every image gets both a structure and a grains file; read fails with the name
        // of any file that is missing.
        new ExpressRunAction(project).actionPerformed(null);
        StructureFinder.theTask.waitFinished();
        GrainsFinder.theTask.waitFinished();
        for (String name : new String[]{"pan.ricepr", "grains.ricepr", "pan.ricegr", "grains.ricegr"}) {
            read(name);
        }
    }

    @Test
    public void togglesFlipAndStoreTheirState() {
        // Each toggle is flipped twice: the first flip must change its state, the second brings it
        // back to where it was.
        for (Class<? extends org.openide.util.actions.BooleanStateAction> type : List.of(ImageTypeAction.class, ColoredImageAction.class, VeiwParticlesAnchors.class)) {
            org.openide.util.actions.BooleanStateAction action = org.openide.util.actions.SystemAction.get(type);
            boolean before = action.getBooleanState();
            ((java.awt.event.ActionListener) action).actionPerformed(new java.awt.event.ActionEvent(this, 0, ""));
            assertEquals(!before, action.getBooleanState());
            ((java.awt.event.ActionListener) action).actionPerformed(new java.awt.event.ActionEvent(this, 0, ""));
        }
        assertEquals("false", NbPreferences.forModule(ImageTypeAction.class).get("isdarkBackGround", ""));
        assertEquals("false", NbPreferences.forModule(ColoredImageAction.class).get("iscoloredimage", ""));
        assertEquals("false", NbPreferences.forModule(ImageTypeAction.class).get("viewparticlesanchors", ""));
    }

    @Test
    public void structureEditorSavesTheCheckedGraphBack() throws Exception {
        StructureFinder.findStructure(images.getFileObject("pan.png"));
        StructureFinder.theTask.waitFinished();
        FileObject result = result("pan.ricepr");
        TestUser.select(DataObject.find(result));
        String before = result.asText();
        onEdt(() -> {
            // The editor opens the selected result; saving rewrites it even though nothing was
            // edited.
            ResultsEditorTopComponent editor = new ResultsEditorTopComponent();
            editor.open();
            findScene(editor).validate();
            editor.getLookup().lookup(SaveCookie.class).save();
        });
        assertTrue(result.asText().contains("To recover the strucutre")); // written by the editor's Saver
        GraphModel saved = new GraphModel(read("pan.ricepr"));
        // The text from before the save is parsed again, so the saved graph is compared by vertex
        // count with the graph the finder wrote.
        assertEquals(new GraphModel(XMLConfigurationParser.getXMLDocument(new java.io.ByteArrayInputStream(before.getBytes("UTF-8"))).getDocumentElement()).getVertices().size(), saved.getVertices().size());
        assertEquals(GraphModel.GraphErrors.NO_ERROR, saved.verfiyModel());
    }

    @Test
    public void grainsEditorSavesEditedCountsKeepingTheStoredContourOrder() throws Exception {
        GrainsFinder.findgrains(images.getFileObject("grains.png"));
        GrainsFinder.theTask.waitFinished();
        String stored = new ParticlesModel(read("grains.ricegr")).toString();
        TestUser.select(DataObject.find(result("grains.ricegr")));
        int[] before = new int[1];
        onEdt(() -> {
            ParticlesEditorTopComponent editor = new ParticlesEditorTopComponent();
            // The first particle's old count is kept, so the expected sum after relabelling it 3
            // is 5 minus that count plus 3.
            Particle first = editor.scene.getNodes().iterator().next();
            before[0] = (int) first.getProportionality();
            ((org.bioalg.widgetfactory.ParticleWidget) editor.scene.findWidget(first)).setLabelString("3");
            editor.getLookup().lookup(SaveCookie.class).save();
        });
        ParticlesModel saved = new ParticlesModel(read("grains.ricegr"));
        assertEquals(5 - before[0] + 3, saved.getProportionalitySum());
        // Apart from their counts, the saved particles must match the stored ones line for line,
        // whatever order they come back in.
        assertEquals(sortedParticles(stored), sortedParticles(saved.toString()));
    }

    @Test
    public void grainsEditorOpensAndSavesAResultWhoseImageIsGone() throws Exception {
        GrainsFinder.findgrains(images.getFileObject("grains.png"));
        GrainsFinder.theTask.waitFinished();
        // The image is deleted before the editor opens, so the grains editor has to open and save
        // with only the result file.
        images.getFileObject("grains.png").delete();
        TestUser.select(DataObject.find(result("grains.ricegr")));
        onEdt(() -> {
            ParticlesEditorTopComponent editor = new ParticlesEditorTopComponent();
            editor.open();
            editor.scene.validate();
            ((org.bioalg.widgetfactory.ParticleWidget) editor.scene.findWidget(editor.scene.getNodes().iterator().next())).setLabelString("7");
            editor.getLookup().lookup(SaveCookie.class).save();
        });
        // The relabelled particle's 7 plus the counts of the other three particles.
        assertTrue(new ParticlesModel(read("grains.ricegr")).getProportionalitySum() > 7);
    }

    @Test
    public void cancellingAFindingStopsThatFindingAndNotTheNewerOne() throws Exception {
        // One task per finder's private static RP worker blocks on this latch, so the six findings
        // posted next queue behind it and can be cancelled before they start.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        for (Class<?> finder : List.of(StructureFinder.class, GrainsFinder.class, GrainTraitsFinder.class)) {
            java.lang.reflect.Field rp = finder.getDeclaredField("RP");
            rp.setAccessible(true);
            ((org.openide.util.RequestProcessor) rp.get(null)).post(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ex) {
                }
            });
        }
        for (String name : new String[]{"pan.png", "grains.png"}) { // each waits behind the held worker
            StructureFinder.findStructure(images.getFileObject(name));
            GrainsFinder.findgrains(images.getFileObject(name));
            GrainTraitsFinder.findGrainsTraits(images.getFileObject(name));
        }
        org.netbeans.modules.progress.spi.TaskModel shown = org.netbeans.modules.progress.spi.Controller.getDefault().getModel();
        // Polls for up to 50 times 100 ms, or 5 seconds, until all six progress handles are shown.
        for (int wait = 0; wait < 50 && shown.getSize() < 6; wait++) { // shown after their initial delay
            Thread.sleep(100);
        }
        for (org.netbeans.modules.progress.spi.InternalHandle handle : shown.getHandles()) {
            // Cancels the three findings on pan.png only; the grains.png ones must still write
            // their results.
            if (handle.getDisplayName().contains("(pan")) {
                handle.requestCancel();
            }
        }
        // Releasing the latch lets the queued findings run, so the waits below can finish.
        hold.countDown();
        StructureFinder.theTask.waitFinished();
        GrainsFinder.theTask.waitFinished();
        GrainTraitsFinder.theTask.waitFinished();
        FileObject results = project.getRiceResultsImageFolder(true);
        results.refresh();
        assertEquals(null, results.getFileObject("pan.ricepr"));
        assertEquals(null, results.getFileObject("pan.ricegr"));
        read("grains.ricepr");
        read("grains.ricegr");
    }

    /** The particle lines of a model's text without their counts, in sorted order. */
    static List<String> sortedParticles(String model) {
        // The regex drops every proportionality attribute, for example proportionality="2.0", and
        // sorting removes the effect of order, so only contours and positions are compared.
        List<String> lines = new ArrayList<String>(List.of(model.replaceAll("proportionality=\"[0-9.]*\"", "").split("\n")));
        java.util.Collections.sort(lines);
        return lines;
    }

    @Test
    public void grainsFileOpensAsText() throws Exception {
        GrainsFinder.findgrains(images.getFileObject("grains.png"));
        GrainsFinder.theTask.waitFinished();
        DataObject grainsFile = DataObject.find(result("grains.ricegr"));
        assertTrue(grainsFile instanceof EditandViewGrainFileActionDataObject);
        // The grains file is opened through the EditorCookie of its data object as a plain text
        // document.
        javax.swing.text.Document doc = grainsFile.getLookup().lookup(org.openide.cookies.EditorCookie.class).openDocument();
        assertTrue(doc.getText(0, doc.getLength()).contains("<particles>"));
    }

    @Test
    public void reportsGiveOneRowAnImageAndAGrainsFileEach() throws Exception {
        // The answer left by openProject is Yes, so the express run goes ahead without a scripted
        // reply.
        new ExpressRunAction(project).actionPerformed(null);
        StructureFinder.theTask.waitFinished();
        GrainsFinder.theTask.waitFinished();
        new CollectMasterReportAction(project).actionPerformed(null);
        ReportGenerator.theTask.waitFinished();
        List<String> master = Files.readAllLines(FileUtil.toFile(project.getRiceResultsMasterFile(false)).toPath());
        assertEquals(3, master.size());
        assertTrue(master.get(2), master.get(2).startsWith("pan,"));
        // A limit of -1 keeps trailing empty fields, so the count of 12 is exact even when the
        // last columns are blank.
        assertEquals(12, master.get(2).split(",", -1).length);
        List<String> grains = Files.readAllLines(FileUtil.toFile(project.getRiceGrainResultsMasterFile(false)).toPath());
        assertTrue(grains.get(1), grains.get(1).startsWith("grains,5,"));
        assertEquals(5, Files.readAllLines(FileUtil.toFile(project.GetParticleResultFolder(false).getFileObject("grains_grains.csv")).toPath()).size());
        assertFalse(Files.readAllLines(FileUtil.toFile(project.getRiceResultsDetailsFile(false)).toPath()).isEmpty());
    }

    @Test
    public void structureEditorColoursTheNextGraphFromItsLaidOutNodes() throws Exception {
        // A second image written straight to disk; refreshing the folder lets the project see it
        // before the finder runs.
        ImageIO.write(panicle(), "png", new File(FileUtil.toFile(images), "pan2.png"));
        images.refresh();
        for (String name : new String[]{"pan.png", "pan2.png"}) {
            StructureFinder.findStructure(images.getFileObject(name));
            StructureFinder.theTask.waitFinished();
        }
        TestUser.select(DataObject.find(result("pan.ricepr")));
        ResultsEditorTopComponent[] editor = new ResultsEditorTopComponent[1];
        onEdt(() -> {
            editor[0] = new ResultsEditorTopComponent();
            editor[0].open();
        });
        onEdt(() -> {
            // Next moves the editor from pan to pan2, and the save writes pan2.ricepr.
            buttonNamed(editor[0], "Next").doClick();
            editor[0].getLookup().lookup(SaveCookie.class).save();
        });
        long ends = new GraphModel(read("pan2.ricepr")).getVertices().stream().filter(v -> v.getType() == org.bioalg.graphprocessor.Vertex.VERTEX_TYPE.End).count();
        assertEquals(2, ends);
    }

    @Test
    public void structureEditorRefusesToSaveATransitionNode() throws Exception {
        StructureFinder.findStructure(images.getFileObject("pan.png"));
        StructureFinder.theTask.waitFinished();
        FileObject result = result("pan.ricepr");
        String before = result.asText();
        TestUser.select(DataObject.find(result));
        onEdt(() -> {
            ResultsEditorTopComponent editor = new ResultsEditorTopComponent();
            editor.open();
            GraphUI scene = findScene(editor);
            scene.validate();
            // deleting the end of a secondary branch leaves its junction with two neighbours
            for (String node : new ArrayList<String>(scene.getNodes())) {
                org.bioalg.widgetfactory.CircleWidget c = (org.bioalg.widgetfactory.CircleWidget) scene.findWidget(node);
                if (scene.getNeighbors(c).size() == 1 && c.getLocation().y < 100) {
                    new org.bioalg.widgetfactory.WidgetPopUpMenuHandler(scene, null).perform(c, org.bioalg.widgetfactory.WidgetPopUpMenuHandler.WIDGET_COMMANDS.Delete);
                    break;
                }
            }
            editor.getLookup().lookup(SaveCookie.class).save();
        });
        // The refused save leaves the file text as it was and shows a message.
        assertEquals(before, result.asText());
        assertTrue(TestUser.MESSAGES.toString(), TestUser.MESSAGES.stream().anyMatch(m -> m.startsWith("Transition circles are not allowed")));
    }

    static GraphUI findScene(ResultsEditorTopComponent editor) throws Exception {
        // The scene is a private field, so it is read through reflection.
        java.lang.reflect.Field f = ResultsEditorTopComponent.class.getDeclaredField("scene");
        f.setAccessible(true);
        return (GraphUI) f.get(editor);
    }

    @Test
    public void primaryGrainsAreSavedAndCorrectAllCountsTheOthersByThem() throws Exception {
        GrainsFinder.findgrains(images.getFileObject("grains.png"));
        GrainsFinder.theTask.waitFinished();
        TestUser.select(DataObject.find(result("grains.ricegr")));
        onEdt(() -> {
            ParticlesEditorTopComponent editor = new ParticlesEditorTopComponent();
            editor.open();
            for (Particle p : editor.scene.getNodes()) {
                // The first grain's oval starts at (40,20) and is 31 by 15, so its centre is near
                // (55.5,27.5), within 3 of (56,28); only that particle is marked primary.
                if (p.getPosition().distance(56, 28) < 3) {
                    new org.bioalg.widgetfactory.WidgetPopUpMenuHandler(editor.scene, null).perform(editor.scene.findWidget(p), org.bioalg.widgetfactory.WidgetPopUpMenuHandler.WIDGET_COMMANDS.Primary);
                }
                p.setProportionality(9);
                ((org.bioalg.widgetfactory.ParticleWidget) editor.scene.findWidget(p)).setLabelString("9");
            }
            // Menu item 3, Correct all, recounts every other particle by the primary one,
            // overriding the 9 set on each.
            editor.scene.lastpoint = new java.awt.Point(1, 1);
            ((javax.swing.JMenuItem) editor.scene.menu.getComponent(3)).doClick(); // Correct all
            editor.getLookup().lookup(SaveCookie.class).save();
        });
        ParticlesModel saved = new ParticlesModel(read("grains.ricegr"));
        for (Particle p : saved.getparticles()) {
            boolean reference = p.getPosition().distance(56, 28) < 3;
            assertEquals(reference, p.isIsfixed());
            if (!reference) { // the other single grains count 1, the touching pair 2
                assertEquals(p.getContour().size() < 100 ? 1 : 2, (int) p.getProportionality());
            }
        }
        assertEquals(9, (int) saved.getparticles().stream().filter(Particle::isIsfixed).findFirst().get().getProportionality());
    }

    @Test
    public void reportRowsPairStructureAndGrainsFilesByName() {
        FileObject folder = project.getRiceResultsImageFolder(true);
        FileObject[] files = new FileObject[3];
        try {
            files[0] = folder.createData("a.ricegr");
            files[1] = folder.createData("a.ricepr");
            files[2] = folder.createData("b.ricepr");
        } catch (IOException ex) {
            throw new AssertionError(ex);
        }
        // Rows hold the structure file in column 0 and the grains file in column 1: a.ricepr pairs
        // with a.ricegr, b.ricepr has no grains file, and the third row stays empty. A clone is
        // passed so files keeps its order for the checks.
        FileObject[][] rows = new CollectMasterReportAction(project).mapStructureGrainsFiles(files.clone());
        assertSame(files[1], rows[0][0]);
        assertSame(files[0], rows[0][1]);
        assertSame(files[2], rows[1][0]);
        assertEquals(null, rows[1][1]);
        assertEquals(null, rows[2][0]);
    }
}
