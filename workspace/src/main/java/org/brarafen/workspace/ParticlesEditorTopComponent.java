/*
 * Shows one grain result file (.ricegr XML) of the main project as an editable particle scene over
 * its source image. Previous and next toolbar buttons step through all such files in the project's
 * results folder. The constructor takes the file from the global action context, finds its
 * position in the sorted list and calls openImage, which parses the XML, loads the referenced
 * image from the project's image folder and rebuilds the shared ParticleScene. The Saver,
 * published in this component's lookup, writes the scene's updated particles back to the file held
 * in fileobject. Each button press rereads the folder listing before moving the index, so files
 * added or removed meanwhile are taken into account.
 */
package org.brarafen.workspace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.bioalg.riceprojecttype.RiceProject;
import org.biolag.particleprocessor.ParticlesModel;
import org.openide.awt.Mnemonics;
import org.openide.awt.UndoRedo;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@TopComponent.Description(preferredID = "ParticlesEditorTopComponent",
iconBase = "org/brarafen/workspace/icons/Grains.png",
persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class ParticlesEditorTopComponent extends TopComponent {

    /**
     * Single scene reused for every file: openImage clears and refills it rather than replacing
     * it, so the view created once in the constructor keeps showing it.
     */
    public ParticleScene scene = new ParticleScene();
    /**
     * File currently shown; openImage sets it and the Saver writes to it.
     */
    private FileObject fileobject;
    private InstanceContent content = new InstanceContent();
    /**
     * Added to content only after a file has been found in the constructor, so the early returns
     * there leave the component without a save action in its lookup.
     */
    private Saver saver = new Saver();
    private UndoRedo.Manager doundomanager = new UndoRedo.Manager();
    /**
     * Only the ".ricegr" children of resultsFolder, sorted by name. This is reread before every
     * previous or next step.
     */
    FileObject[] files;
    /**
     * Position of fileobject in files. The constructor counts it up until the match; if the file
     * is not in the list it ends at files.length, and the next button then wraps to 0 while
     * previous goes to the last entry.
     */
    int currentIndex = 0;
    /**
     * Null when no main project was open at construction; updateFilesList then yields an empty
     * array and both buttons do nothing.
     */
    FileObject resultsFolder;

    public ParticlesEditorTopComponent() {
        initComponents();
        setName(Bundle.CTL_ParticlesEditorTopComponent());
        setToolTipText(Bundle.HINT_ParticlesEditorTopComponent());

        // Each early return below leaves the scroll pane empty and the lookup unset, because the
        // view and the Saver are wired in only after a file is known.
        RiceProject rp = ProjectUIManager.getMainProject();
        if (rp == null) {
            return;
        }
        resultsFolder = rp.getRiceResultsImageFolder(true);
        updateFilesList();
        EditandViewGrainFileActionDataObject evgfado = Utilities.actionsGlobalContext().lookup(EditandViewGrainFileActionDataObject.class);
        if (evgfado == null) {
            return;
        }
        fileobject = evgfado.getPrimaryFile();
        if (fileobject == null) {
            return;
        }
        for (FileObject fo : files) {
            if (fo.equals(fileobject)) {
                break;
            }
            currentIndex++;
        }
        // The view is placed in the scroll pane before fit2view sizes the scene to that pane and
        // before openImage fills it.
        jMainScrollPane.setViewportView(scene.createView());
        associateLookup(new AbstractLookup(content));
        content.add(saver);

        scene.fit2view(jMainScrollPane);
        openImage(fileobject);
    }

    private void updateFilesList() {
        // A null resultsFolder gives an empty list, so files is never null after this call.
        ArrayList<FileObject> filesList = new ArrayList(Arrays.asList(resultsFolder == null ? new FileObject[0] : resultsFolder.getChildren()));
        Iterator it = filesList.iterator();
        while (it.hasNext()) {
            FileObject cfObject = (FileObject) it.next();
            if (!cfObject.hasExt("ricegr")) {
                // Removing through the list while iterating would make the old iterator throw
                // ConcurrentModificationException on its next call, so a fresh iterator restarts
                // the scan from the head; the loop ends because each restart follows one removal,
                // and entries already kept are simply checked again.
                filesList.remove(cfObject);
                it = filesList.iterator();
            }
        }
        files = new FileObject[filesList.size()];
        filesList.toArray(files);
        Arrays.sort(files, new FileObjectComparator());
    }

    private void openImage(FileObject fileObject) {
        if (fileObject == null) {
            return;
        }
        // Recorded before parsing, so the Saver targets this file even if parsing fails below and
        // the scene still shows the previous one.
        fileobject = fileObject;
        Element allElements = null;
        Document document = null;
        try {
            // A missing file is reported in a dialog and leaves the scene unchanged; a null
            // document skips the rebuild without a message.
            document = XMLConfigurationParser.getXMLDocument(new FileInputStream(FileUtil.toFile(fileobject)));
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            JOptionPane.showMessageDialog(null, "Error:\n" + ex.getMessage());
            return;
        }
        if (document != null) {
            allElements = document.getDocumentElement();
            if (allElements == null) {
                return;
            }
            // DOM getAttribute returns an empty string when imagepath is absent; the path is
            // resolved inside the project's image folder, and when no file is found there the
            // scene gets a null image file.
            String imagepath = allElements.getAttribute("imagepath");

            RiceProject project = ProjectUIManager.getMainProject();
            if (project == null) {
                JOptionPane.showMessageDialog(null, "Please set the project you work on as the main project or close other project and try again.");
                return;
            }
            FileObject imagefolder = project.getRiceImageFolder(true);
            FileObject imageFileobject = imagefolder.getFileObject(imagepath);
            File imagefile = null;
            if (imageFileobject != null) {

                imagefile = FileUtil.toFile(imageFileobject);
            }

            // The model is built from the whole root element before the scene is reset, then the
            // scene is cleared and refilled: image file and image widget first, then the model,
            // then a final image refresh.
            ParticlesModel model = new ParticlesModel(allElements);
            // Tab title is the base name, e.g. plant01.ricegr shows as plant01.
            setDisplayName(fileobject.getName());
            scene.removeChildren();
            scene.setuplayers();
            scene.clear();
            scene.setImagefile(imagefile);
            scene.setupImageWidget();
            scene.setModel(model);
            scene.setUpmodel();
            scene.updateImagewidget();

            scene.validate();
            System.gc();
        }
    }

    private class Saver implements SaveCookie {

        @Override
        public void save() throws IOException {
            // When checkResults returns false nothing is written and the dirty flag keeps its
            // value.
            if (scene == null) {
                return;
            }
            if (!scene.checkResults()) {
                return;
            }
            ParticlesModel pm = scene.getUpdatedParticles();
            FileObject imagefile = null;
            if (scene.getImagefile() != null) {
                // The image is recorded by name and extension only, or as an empty string when the
                // scene has no image file.
                imagefile = FileUtil.toFileObject(scene.getImagefile());
            }
            if (fileobject != null && pm != null) {
                // Overwrites the file this editor opened; if createFile throws, the exception
                // reaches the caller and setDirty(false) is skipped, so the scene stays marked
                // modified.
                ResultProducer.createFile(pm, imagefile != null ? imagefile.getNameExt() : "", FileUtil.toFile(fileobject));
                scene.setDirty(false);
                System.gc();
            }

        }
    }
    
    @Override
    protected void componentActivated() {
        super.componentActivated();
        // Both checks are false until openImage has run once, so activating an empty editor does
        // nothing.
        if (scene.getModel() != null && scene.imageWidget != null) {
            UpdateScene();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jMainScrollPane = new JScrollPane();
        jToolBar1 = new JToolBar();
        jButtonPreviouse = new JButton();
        jButtonNext = new JButton();

        setLayout(new BorderLayout());

        jMainScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jMainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jMainScrollPane.setFocusCycleRoot(true);
        add(jMainScrollPane, BorderLayout.CENTER);

        jToolBar1.setRollover(true);

        jButtonPreviouse.setIcon(new ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/prev24.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButtonPreviouse, NbBundle.getMessage(ParticlesEditorTopComponent.class, "ParticlesEditorTopComponent.jButtonPreviouse.text")); // NOI18N
        jButtonPreviouse.setToolTipText(NbBundle.getMessage(ParticlesEditorTopComponent.class, "ParticlesEditorTopComponent.jButtonPreviouse.toolTipText")); // NOI18N
        jButtonPreviouse.setFocusable(false);
        jButtonPreviouse.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonPreviouse.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonPreviouse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPreviouseActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonPreviouse);

        jButtonNext.setIcon(new ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/next24.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButtonNext, NbBundle.getMessage(ParticlesEditorTopComponent.class, "ParticlesEditorTopComponent.jButtonNext.text")); // NOI18N
        jButtonNext.setToolTipText(NbBundle.getMessage(ParticlesEditorTopComponent.class, "ParticlesEditorTopComponent.jButtonNext.toolTipText")); // NOI18N
        jButtonNext.setFocusable(false);
        jButtonNext.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonNext.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonNext);

        add(jToolBar1, BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonPreviouseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPreviouseActionPerformed
        // The folder is reread first, so the index applies to the current listing; with three
        // files, index 0 steps back to -1 and wraps to 2.
        updateFilesList();
        if (files.length == 0) {
            return;
        }
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex =files.length - 1;
        }

        openImage(files[currentIndex]);
    }//GEN-LAST:event_jButtonPreviouseActionPerformed

    private void jButtonNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
        // Same as previous but forward: with three files, index 2 steps to 3 and wraps to 0.
        updateFilesList();
        if (files.length == 0) {
            return;
        }
        currentIndex++;
        if (currentIndex >= files.length) {
            currentIndex = 0;
        }
        openImage(files[currentIndex]);
    }//GEN-LAST:event_jButtonNextActionPerformed

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    void writeProperties(Properties p) {
        // Only a version key is written to the persisted settings; neither the shown file nor
        // currentIndex is stored.
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }

    @Override
    public UndoRedo getUndoRedo() {
        return super.getUndoRedo();
    }

    /**
     * Refreshes only the image widget, as on activation; the model and layers are left as they
     * are.
     */
    public void UpdateScene() {
        scene.updateImagewidget();
    }

    /**
     * Orders by base name with case-sensitive String.compareTo, comparing character by character:
     * img10 sorts before img2, and uppercase names before lowercase ones.
     */
    private class FileObjectComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            FileObject fo1 = (FileObject) o1;
            FileObject fo2 = (FileObject) o2;
            return fo1.getName().compareTo(fo2.getName());
        }
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonNext;
    private JButton jButtonPreviouse;
    private JScrollPane jMainScrollPane;
    private JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
