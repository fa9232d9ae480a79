package org.brarafen.workspace;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.io.File;
import java.io.IOException;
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

import org.brarafen.fileexplorer.RiceImageDataObject;
import org.bioalg.riceprojecttype.RiceProject;
import org.openide.awt.Mnemonics;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

/**
 * Top component which shows a project image and lets the user crop it
 * to a selection rectangle.
 */
@TopComponent.Description(preferredID = "GraphEditorTopComponent",
iconBase = "org/brarafen/fileexplorer/rice.png", 
        persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class GraphEditorTopComponent extends TopComponent {
    ImageViewScene scene = new ImageViewScene();
    private InstanceContent content = new org.openide.util.lookup.InstanceContent();
    private Saver saver = new Saver();
    Image image;
    File imagefile = null;
    /**
     * The same size is used for the resize border and is subtracted again in getSelectionBounds,
     * so both places must get the same value.
     */
    int handelsize = 32;
    FileObject[] files;
    int currentIndex = 0;
    FileObject imagesFolder;

    public GraphEditorTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(GraphEditorTopComponent.class, "CTL_GraphEditorTopComponent"));
        setToolTipText(NbBundle.getMessage(GraphEditorTopComponent.class, "HINT_GraphEditorTopComponent"));
        RiceProject rp = ProjectUIManager.getMainProject();
        // Without a main project the component stays empty: no layers, no lookup and no saver.
        if (rp == null) {
            return;
        }
        imagesFolder = rp.getRiceImageFolder(true);
        updateFilesList();
        org.openide.util.Lookup.Result<RiceImageDataObject> resutl = Utilities.actionsGlobalContext().lookupResult(RiceImageDataObject.class);
        Iterator it = resutl.allInstances().iterator();
        FileObject fileobject = null;
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof RiceImageDataObject) {
                fileobject = ((RiceImageDataObject) next).getPrimaryFile();
                break;
            }
        }
        if (fileobject == null) {
            return;
        }
        // position of the selected image in the sorted folder listing
        for (FileObject fo : files) {
            if (fo.equals(fileobject)) {
                break;
            }
            // When the loop breaks, currentIndex is the count of files sorted before the selected
            // one, since it starts at 0.
            currentIndex++;
        }
        // Layers must exist before setupActions, which aligns against mainLayer and
        // interractionLayer. Both must run before openImage, which adds the image and the
        // selection square to them.
        scene.setuplayers();
        scene.setupActions();
        jEditorScrollPane.setViewportView(scene.createView());
        associateLookup(new AbstractLookup(content));
        // The saver in this lookup is what enables Save for this component.
        content.add(saver);
        openImage(fileobject);
    }

    private void updateFilesList() {
        files = imagesFolder.getChildren();
        // Sorting by base name gives the order used for index navigation. Files that differ only
        // by extension compare equal.
        Arrays.sort(files, new FileObjectComparator());
    }

    public void openImage(FileObject fileobject) {
        try {
            imagefile = FileUtil.toFile(fileobject);
            if (!imagefile.exists()) {
                return;
            }
            // ImageIO.read returns null when no reader handles the format, and the view is then
            // left as it was.
            image = ImageIO.read(imagefile);

            if (image != null) {

                scene.addImage(image);
                int width = image.getWidth(this);
                int height = image.getHeight(this);
                // Starts the selection inset 5% from the top-left, at 80% of the image size. A
                // 1000x800 image gives (50, 40, 800, 640), leaving a 15% margin on the right and
                // bottom.
                scene.createSelectionSquare(new Rectangle((int) (width * .05), (int) (height * .05), width - (int) (width * .2), height - (int) (height * .2)), handelsize);
                setDisplayName(fileobject.getName());
                scene.validate();
                System.gc();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /** Crops the image file to the current selection and overwrites it. */
    private class Saver implements SaveCookie {

        public void save() throws IOException {
            if (scene == null) {
                return;
            }
            // The bounds leave out the resize handles, so only the inner rectangle is cropped.
            // They are in scene coordinates, which equal image pixels because the image is placed
            // at the origin.
            Rectangle rectangle = scene.getSelectionBounds(handelsize);
            BufferedImage bufferedImage = ImageIO.read(imagefile);
            if (bufferedImage != null) {

                try {
                    // getSubimage throws RasterFormatException when the rectangle is not fully
                    // inside the image. The user then gets a dialog and the file on disk is left
                    // unchanged.
                    bufferedImage = bufferedImage.getSubimage(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                } catch (RasterFormatException rfe) {
                    JOptionPane.showMessageDialog(null, "Invalid selection", "Selection", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The file's own extension is used as the ImageIO format name, and the cropped
                // image overwrites the original file in place.
                ImageIO.write(bufferedImage, FileUtil.toFileObject(imagefile).getExt(), imagefile);
                // Shows the cropped image and moves the selection back to the origin, so the next
                // save starts from the new image's corner.
                scene.addImage(bufferedImage);
                scene.square.setPreferredLocation(new Point(0, 0));
                scene.validate();
            }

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

        jEditorScrollPane = new javax.swing.JScrollPane();
        jToolBar1 = new javax.swing.JToolBar();
        jButtonPreviouse = new javax.swing.JButton();
        jButtonNext = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());
        add(jEditorScrollPane, java.awt.BorderLayout.CENTER);

        jToolBar1.setRollover(true);

        jButtonPreviouse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/prev24.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonPreviouse, org.openide.util.NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonPreviouse.text")); // NOI18N
        jButtonPreviouse.setToolTipText(org.openide.util.NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonPreviouse.toolTipText")); // NOI18N
        jButtonPreviouse.setFocusable(false);
        jButtonPreviouse.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonPreviouse.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonPreviouse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPreviouseActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonPreviouse);

        jButtonNext.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/next24.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonNext, org.openide.util.NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonNext.text")); // NOI18N
        jButtonNext.setToolTipText(org.openide.util.NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonNext.toolTipText")); // NOI18N
        jButtonNext.setFocusable(false);
        jButtonNext.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonNext.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonNext);

        add(jToolBar1, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonPreviouseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPreviouseActionPerformed
        // The listing is re-read before each step, so files added or removed since the last step
        // are included. The index wraps to the last file.
        updateFilesList();
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = files.length - 1;
        }
        openImage(files[currentIndex]);
    }//GEN-LAST:event_jButtonPreviouseActionPerformed

    private void jButtonNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
        // The index wraps to the first file after the last one.
        updateFilesList();
        currentIndex++;
        if (currentIndex >= files.length) {
            currentIndex = 0;
        }
        openImage(files[currentIndex]);
    }//GEN-LAST:event_jButtonNextActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonNext;
    private javax.swing.JButton jButtonPreviouse;
    private javax.swing.JScrollPane jEditorScrollPane;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        String version = p.getProperty("version");
    }

    private class FileObjectComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            FileObject fo1 = (FileObject) o1;
            FileObject fo2 = (FileObject) o2;
            // Case-sensitive comparison of names without extension.
            return fo1.getName().compareTo(fo2.getName());
        }
    }
}
