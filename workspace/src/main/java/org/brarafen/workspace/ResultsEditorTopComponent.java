/*
 * Shows one saved structure result at a time. It parses a .ricepr file into a GraphModel, draws it
 * in a GraphUI scene over the project's source image, and overlays the matching .ricegr particle
 * result when one exists. The constructor takes the structure file selected in the global context,
 * builds the sorted list of structure files in the results folder and records the file's position
 * in it. The previous and next buttons rebuild that list and step through it with wraparound, each
 * time calling openImage. Saving goes through the Saver cookie, which validates the edited graph
 * and writes it back over the open file; closing asks to save when the scene is dirty.
 */
package org.brarafen.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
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

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.riceprojecttype.RiceProject;
import org.biolag.particleprocessor.ParticlesModel;
import org.openide.awt.Mnemonics;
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

/**
 * Editor that shows a result structure over its rice image.
 */
@TopComponent.Description(
        preferredID = "ResultsEditorTopComponent",
        iconBase = "org/brarafen/workspace/processedFile.png",
        persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class ResultsEditorTopComponent extends TopComponent  {
    /**
     * Lookup contents for this component; the Saver is added here so the platform's save action
     * can find a SaveCookie.
     */
    private InstanceContent content = new InstanceContent();
    private Saver saver = new Saver();
    private GraphUI scene = new GraphUI();
    /**
     * The structure file currently shown; openImage sets it and Saver writes back to it.
     */
    FileObject fileobject;
    /**
     * Structure files of the results folder, sorted by name and rebuilt by updateFilesList before
     * each step.
     */
    FileObject[] files;
    /**
     * If the opened file is not in files, the constructor's search leaves this at files.length.
     * The next step then wraps it to 0 (next) or to length - 1 (previous).
     */
    int currentIndex = 0;
    FileObject resultsFolder;
    private JButton jButtonNext;
    private JButton jButtonPreviouse;
    private JScrollPane jResultsEditorScrollPane;
    private JToolBar jToolBar1;

    public ResultsEditorTopComponent() {

        initComponents();
        setName(NbBundle.getMessage(ResultsEditorTopComponent.class, "CTL_ResultsEditorTopComponent"));
        setToolTipText(NbBundle.getMessage(ResultsEditorTopComponent.class, "HINT_ResultsEditorTopComponent"));

        // Without a main project there is no results folder, so the component stays empty and no
        // Saver or view is installed.
        RiceProject rp = ProjectUIManager.getMainProject();
        if ( rp == null )
            return;
        resultsFolder = rp.getRiceResultsImageFolder(true);

        // The list must exist before the search below, which walks it to find the opened file.
        updateFilesList();

        ProcessedRiceImageFileDataObject prifdo =
            Utilities.
                actionsGlobalContext().lookup(ProcessedRiceImageFileDataObject.class);

        if ( prifdo == null )
            return;
        fileobject = prifdo.getPrimaryFile();

        if ( fileobject == null )
            return;

        // Linear search for the index: with files a, b, c and b open, it stops at 1.
        for ( FileObject fo : files )
        {
            if (fo.equals(fileobject))
                break;
            currentIndex++;
        }

        // Only reached when a file came from the global selection, so each earlier return leaves
        // the lookup without a Saver.
        associateLookup(new AbstractLookup(content));
            content.add(saver);

    jResultsEditorScrollPane.setViewportView(scene.createView());
    scene.fit2view(jResultsEditorScrollPane);

    openImage(fileobject);
    }

    /**
     * Loads a structure file and redraws the scene in full. It returns early, leaving the scene as
     * it was, when the file is missing, has no root element or no main project is set.
     */
    private void openImage(FileObject fileobject) {
        if ( fileobject == null )
            return;

        this.fileobject = fileobject;
        GraphModel gm  = null;
        Element allElements = null;
        Document document = null;
        try
        {
            // Only a missing file is caught here; a null document from the parser ends the method
            // quietly below.
            document = XMLConfigurationParser.getXMLDocument(new FileInputStream(FileUtil.toFile(fileobject)));
        }
        catch ( FileNotFoundException ex )
        {
            Exceptions.printStackTrace(ex);
            JOptionPane.showMessageDialog(null,
                    "Error:\n" + ex.getMessage());
            return;
        }

        if (document != null)
        {
            allElements = document.getDocumentElement();
            if ( allElements == null )
                return;
        }
        else
            return;

            gm = new GraphModel(allElements);

            // The imagepath attribute holds the name that Saver wrote, resolved relative to the
            // project's image folder; imagepath "p1.jpg" looks up p1.jpg there.
            String imagepath = allElements.getAttribute("imagepath");
            RiceProject project = ProjectUIManager.getMainProject();
            if ( project == null )
            {
                JOptionPane.showMessageDialog(null,
                        "Please set the project you work on as the main project or close other project and try again.");
                return;
            }
            FileObject imagefolder = project.getRiceImageFolder(true);
            FileObject imageFileobject = imagefolder.getFileObject(imagepath);

            Image backImage = null;
            // The grains overlay is tried only when the image entry exists, so a structure whose
            // image is not found is drawn without any background.
            if ( imageFileobject != null )
            {
                File imageFile = FileUtil.toFile(imageFileobject);
                if (imageFile != null && imageFile.exists())
                {
                    try
                    {
                        backImage = ImageIO.read(imageFile);
                    }
                    catch ( IOException ex )
                    {
                        JOptionPane.showMessageDialog(null,
                        "Error:\n" + ex.getMessage());
                    }
                }
                FileObject grainsFolder =
                        ProjectUIManager.getMainProject().getRiceResultsImageFolder(true);

            // getName drops the extension, so the result p1.ricepr pairs with p1.ricegr in the
            // results folder.
            FileObject grainXMLfile =
                grainsFolder.getFileObject(fileobject.getName()+".ricegr");

            if ( grainXMLfile != null )
            {
                try {
                    document =
                            XMLConfigurationParser.getXMLDocument(
                                    new FileInputStream(FileUtil.toFile(grainXMLfile)));
                } catch (FileNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                    JOptionPane.showMessageDialog(null,
                        "Error:\n" + ex.getMessage());
                    return;
                }
                if (document != null)
                {
                    allElements = document.getDocumentElement();
                    if ( allElements != null )
                    {
                        // The particles are drawn in dark grey onto the background, and the
                        // returned image replaces the plain one.
                        ParticlesModel pm = new ParticlesModel(allElements);

                        // this backimage will be the sources grains image
                        backImage = Drawer.drawParticlesModel(backImage,
                                        pm,
                                        Color.decode("#333333"), false);
                    }
                }
            }
            }

            // The old nodes and state are removed before the new models are set, so nothing from
            // the previous file stays in the scene.
            scene.removeChildren();
            scene.clear();
            scene.setupLogicalModels(gm, imageFileobject);

            scene.setupLayers(backImage);

            scene.DrawGraphModel();
            scene.validate();
            // The colouring runs as the scene starts validating, before it lays the new nodes
            // out, so it runs once more on the laid-out nodes.
            scene.revalidate();
            scene.validate();

            setDisplayName(fileobject.getName());
    }

    /**
     * Builds files from the results folder's children, keeping only .ricepr entries and sorting
     * them by name. With no results folder the list is empty, which both buttons check before
     * stepping.
     */
    private void updateFilesList() {
        ArrayList<FileObject> filesList =
                new ArrayList<FileObject>(Arrays.asList(resultsFolder == null ? new FileObject[0] : resultsFolder.getChildren()));

        // keep only structure files; iteration restarts after each removal
        Iterator it = filesList.iterator();
        while ( it.hasNext() )
        {
            FileObject cfObject = (FileObject)it.next();
            if ( !cfObject.hasExt("ricepr") )
            {
                filesList.remove(cfObject);
                // Removing through the list would make the old iterator throw
                // ConcurrentModificationException on its next call, so a fresh one is taken.
                // Entries that were already kept are simply checked again.
                it = filesList.iterator();
            }
        }

        files = new FileObject[filesList.size()];
        filesList.toArray(files);

        Arrays.sort(files, new FileObjectComparator());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jResultsEditorScrollPane = new JScrollPane();
        jToolBar1 = new JToolBar();
        jButtonPreviouse = new JButton();
        jButtonNext = new JButton();

        setLayout(new BorderLayout());

        jResultsEditorScrollPane.setBackground(new Color(106, 93, 80));
        add(jResultsEditorScrollPane, BorderLayout.CENTER);

        jToolBar1.setRollover(true);

        jButtonPreviouse.setIcon(new ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/prev24.png"))); // NOI18N
        Mnemonics.setLocalizedText(jButtonPreviouse, NbBundle.getMessage(ResultsEditorTopComponent.class, "ResultsEditorTopComponent.jButtonPreviouse.text")); // NOI18N
        jButtonPreviouse.setToolTipText(NbBundle.getMessage(ResultsEditorTopComponent.class, "ResultsEditorTopComponent.jButtonPreviouse.toolTipText")); // NOI18N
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
        Mnemonics.setLocalizedText(jButtonNext, NbBundle.getMessage(ResultsEditorTopComponent.class, "ResultsEditorTopComponent.jButtonNext.text")); // NOI18N
        jButtonNext.setToolTipText(NbBundle.getMessage(ResultsEditorTopComponent.class, "ResultsEditorTopComponent.jButtonNext.toolTipText")); // NOI18N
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

  /**
   * Rebuilds the list first so that files added or removed since the last step are seen; from
   * index 0 it wraps to the last file.
   */
  private void jButtonPreviouseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPreviouseActionPerformed
      updateFilesList();
      if (files.length == 0)
          return;
      currentIndex--;
      if (currentIndex < 0 )
          currentIndex = files.length - 1;
      openImage(files[currentIndex]);
  }//GEN-LAST:event_jButtonPreviouseActionPerformed

  private void jButtonNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
      updateFilesList();
      if (files.length == 0)
          return;
      // With three files, index 2 goes to 3 and wraps to 0.
      currentIndex++;
      if (currentIndex >= files.length)
          currentIndex = 0;
      openImage(files[currentIndex]);
  }//GEN-LAST:event_jButtonNextActionPerformed

  @Override
  public void componentOpened() {

  }

  @Override
  public void componentClosed() {
     if (scene.isDirty()) {
            if (JOptionPane.showConfirmDialog(this, "Save before closing?", "Close", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                try {
                    // This new Saver works on the same scene and fileobject as the one in the
                    // lookup, because as an inner class it reads this component's fields.
                    Saver s = new Saver();
                    s.save();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(this, "Can't save the file!", "Save", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
  }



  void writeProperties(Properties p) {
    p.setProperty("version", "1.0");
  }

  void readProperties(Properties p) {
    String version = p.getProperty("version");
  }


    /**
     * Validates the edited graph and writes it over the open structure file; each failed check
     * shows a dialog and returns without writing. The order matters: the scene's edits are pushed
     * into the model before the model is fetched, transition circles are rejected before the
     * model's own verification, and the graph is made directed only after it passes both checks.
     */
    private class Saver implements SaveCookie {
        public void save() throws IOException
        {
            if ( scene == null )
                return;
            scene.updateGraphModel();
            GraphModel gm = scene.getGm();
            if ( gm == null )
            {
                JOptionPane.showMessageDialog(null, "Can not find the strucutre", "Save", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (scene.markTransitions())
            {
                JOptionPane.showMessageDialog(null,
                        "Transition circles are not allowed, "+
                        "they are marked with '?' character.\n Please remove them and try again"
                        , "Save", JOptionPane.ERROR_MESSAGE);
                return;
            }

            GraphModel.GraphErrors lasterror = gm.verfiyModel();
            if ( lasterror != GraphModel.GraphErrors.NO_ERROR )
            {
                gm.showError(lasterror);
                return;
            }

           // The image's name and extension go into the imagepath attribute, which openImage later
           // resolves in the image folder; with no image an empty name is written.
           FileObject imageFile = scene.getImagefile();

           if ( fileobject == null || gm == null )
             return;

           gm.makeDirected();
           ResultProducer.createFile(gm, imageFile != null ? imageFile.getNameExt() : "", FileUtil.toFile(fileobject));
        }
    }

    /**
     * Orders files by base name with String.compareTo, which is case-sensitive and compares
     * character by character, so p10 sorts before p9.
     */
    private class FileObjectComparator implements Comparator
    {

        public int compare(Object o1, Object o2) {
            FileObject fo1 = (FileObject)o1;
            FileObject fo2 = (FileObject)o2;

            return fo1.getName().compareTo(fo2.getName());
        }
        
    }
}
