/*
 * Shows one image from the main project's image folder in a scene with a selection square, and
 * lets the user step through that folder's files in name order. The Save action crops the file on
 * disk to the selection. The rotate button opens a dialog on the current image. showSelectedImage
 * links the window to the global selection: it finds the selected RiceImageDataObject, records its
 * position in the sorted files array, adds the Saver to the lookup and calls openImage. openImage
 * fills the shared imagefile and image fields, which the Saver and the rotate handler then read.
 * The previous and next handlers re-read the folder before moving currentIndex, and they wrap at
 * both ends.
 */
package org.brarafen.workspace;

import java.awt.BorderLayout;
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

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.brarafen.fileexplorer.RiceImageDataObject;
import org.bioalg.riceprojecttype.RiceProject;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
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
 * Top component which shows the selected project image with a crop selection
 * and lets the user browse and rotate the project images.
 */
@TopComponent.Description(preferredID = "GraphEditorTopComponent",
iconBase = "org/brarafen/fileexplorer/rice.png",
persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class GraphEditorTopComponent extends TopComponent {

    /**
     * Every method here shares this scene. Its view is created only on the first showSelectedImage
     * call, when getView still returns null.
     */
    ImageViewScene scene = new ImageViewScene();
    private InstanceContent content = new InstanceContent();
    /**
     * Added to the content only once showSelectedImage has found a selected file, so until then
     * the lookup offers no SaveCookie.
     */
    private Saver saver = new Saver();
    /**
     * This is the image as last decoded by openImage, or as last cropped by the Saver. The rotate
     * dialog is handed this object, not a fresh read of the file.
     */
    BufferedImage image; //Original Image
    /**
     * openImage sets this before it checks that the file exists. If the file is missing, this
     * names it while image still holds the previous picture.
     */
    File imagefile = null;
    /**
     * Passed both when openImage creates the selection square and when save reads the selection
     * bounds.
     */
    int handelsize = 32;
    /**
     * Sorted by updateFilesList and indexed by currentIndex. The button handlers rebuild it on
     * every press.
     */
    FileObject[] files;
    int currentIndex = 0;
    FileObject imagesFolder;

    public GraphEditorTopComponent() {
        initComponents();

        setName(NbBundle.getMessage(GraphEditorTopComponent.class, "CTL_GraphEditorTopComponent"));
        setToolTipText(NbBundle.getMessage(GraphEditorTopComponent.class, "HINT_GraphEditorTopComponent"));


        // The constructor also builds the scene and the lookup, because showSelectedImage does
        // that setup on its first call.
        showSelectedImage();

    }

    /**
     * The first call sets up the scene layers, the view and this window's lookup. Then this does
     * nothing without a main project or without a RiceImageDataObject in the global selection.
     * Only the first such object found is used, and each call opens it.
     */
    private void showSelectedImage() {
        if (scene.getView() == null) {
            scene.setuplayers();
            scene.setupActions();
            jEditorScrollPane.setViewportView(scene.createView());
            // This window's lookup shows the content, so the platform Save action reaches the
            // Saver once it is added.
            associateLookup(new AbstractLookup(content));
        }
        RiceProject rp = ProjectUIManager.getMainProject();
        if (rp == null) {
            return;
        }
        // May be null. updateFilesList turns that into an empty array, so the button handlers
        // return early.
        imagesFolder = rp.getRiceImageFolder(true);
        updateFilesList();

        Lookup.Result<RiceImageDataObject> resutl = Utilities.actionsGlobalContext().lookupResult(RiceImageDataObject.class);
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

        // Position of the selected file in the sorted list
        currentIndex = 0;
        // If the selected file is not in the list, the loop ends with currentIndex equal to
        // files.length. With 3 files that gives 3: Next then moves it to 4 and wraps to 0, and
        // Previous moves it to 2.
        for (FileObject fo : files) {
            if (fo.equals(fileobject)) {
                break;
            }
            currentIndex++;
        }

        // Registering the Saver here lets the platform Save action act on imagefile once openImage
        // has set it.
        content.add(saver);
        openImage(fileobject);

    }

    /*  
     * Reloads the children of the images folder, sorted by file name.
     */
    private void updateFilesList() {
        files = imagesFolder == null ? new FileObject[0] : imagesFolder.getChildren();
        // FileObject.getName drops the extension, so "a.png" and "a.jpg" compare equal.
        // Arrays.sort is stable for objects, so such files keep their getChildren order.
        Arrays.sort(files, new FileObjectComparator());
    }

    /**
     * ImageIO.read returns null when no registered reader accepts the file. In that case the scene
     * and display name stay unchanged, but image is replaced with null.
     */
    public void openImage(FileObject fileobject) {
        try {
            imagefile = FileUtil.toFile(fileobject);
            if (!imagefile.exists()) {
                return;
            }
            image = ImageIO.read(imagefile);

            if (image != null) {

                scene.addImage(image);
                int width = image.getWidth(this);
                // Worked example for the square below: for a 1000 by 800 image it starts at (50,
                // 40) and is 800 by 640. That leaves a 50 pixel margin on the left and 150 on the
                // right.
                int height = image.getHeight(this);
                // selection square inset from the image edges
                scene.createSelectionSquare(new Rectangle((int) (width * 0.05), (int) (height * 0.05), width - (int) (width * 0.2), height - (int) (height * 0.2)), handelsize);
                setDisplayName(fileobject.getName());
                scene.validate();
                System.gc();
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

    }

    /**
     * Crops the file as it is on disk, not the in-memory image, so earlier saved crops are already
     * included. It then shows the cropped result and makes it the new image.
     */
    private class Saver implements SaveCookie {

        public void save() throws IOException {
            if (scene == null) {
                return;
            }
            Rectangle rectangle = scene.getSelectionBounds(handelsize);
            BufferedImage bufferedImage = ImageIO.read(imagefile);
            if (bufferedImage != null) {
                try {
                    // getSubimage throws RasterFormatException when the rectangle does not lie
                    // fully inside the image, for example when x + width exceeds the image width.
                    // The handler below then returns without writing anything.
                    bufferedImage = bufferedImage.getSubimage(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                } catch (RasterFormatException rfe) {
                    JOptionPane.showMessageDialog(null, "Invalid selection", "Selection", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The file's extension, such as "png", is used as the ImageIO format name, and the
                // crop overwrites the same file.
                ImageIO.write(bufferedImage, FileUtil.toFileObject(imagefile).getExt(), imagefile);
                image = bufferedImage;
                scene.addImage(bufferedImage);
                // The cropped picture replaces the scene image, so the selection square is placed
                // at the scene origin.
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
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jEditorScrollPane = new JScrollPane();
        jToolBar1 = new JToolBar();
        jButtonPreviouse = new JButton();
        jButtonNext = new JButton();
        jButtonRotate = new JButton();

        setLayout(new java.awt.BorderLayout());
        add(jEditorScrollPane, BorderLayout.CENTER);

        jToolBar1.setRollover(true);

        jButtonPreviouse.setIcon(new ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/prev24.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonPreviouse, NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonPreviouse.text")); // NOI18N
        jButtonPreviouse.setToolTipText(NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonPreviouse.toolTipText")); // NOI18N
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
        org.openide.awt.Mnemonics.setLocalizedText(jButtonNext, NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonNext.text")); // NOI18N
        jButtonNext.setToolTipText(NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonNext.toolTipText")); // NOI18N
        jButtonNext.setFocusable(false);
        jButtonNext.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonNext.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonNext);

        jButtonRotate.setIcon(new ImageIcon(getClass().getResource("/org/brarafen/workspace/icons/rotate24.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonRotate, NbBundle.getMessage(GraphEditorTopComponent.class, "GraphEditorTopComponent.jButtonRotate.text")); // NOI18N
        jButtonRotate.setFocusable(false);
        jButtonRotate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonRotate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonRotate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRotateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRotate);

        add(jToolBar1, BorderLayout.PAGE_START);
    }// </editor-fold>                        

    /**
     * Re-reads the folder first so added or removed files are counted. Stepping back from index 0
     * wraps to the last file.
     */
    private void jButtonPreviouseActionPerformed(ActionEvent evt) {
        updateFilesList();
        if (files.length == 0) {
            return;
        }

        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = files.length - 1;
        }

        openImage(files[currentIndex]);
    }

    /**
     * With 3 files, index 2 becomes 3, which wraps to 0, so Next cycles back to the first file.
     */
    private void jButtonNextActionPerformed(ActionEvent evt) {
        updateFilesList();
        if (files.length == 0) {
            return;
        }

        currentIndex++;
        if (currentIndex >= files.length) {
            currentIndex = 0;
        }

        openImage(files[currentIndex]);
    }

    /**
     * The dialog receives the in-memory image, which may already be cropped, together with the
     * file path.
     */
    private void jButtonRotateActionPerformed(ActionEvent evt) {
        if (image == null) {
            return;
        }
        String path = imagefile.toString();
        RotateImagePanel rotatePanel = new RotateImagePanel(image, path);
        DialogDescriptor dd = new DialogDescriptor(rotatePanel, "Rotate Image", true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);

        Object result = DialogDisplayer.getDefault().notify(dd);

        // notify returns the chosen option, which is compared with OK_OPTION by identity. The
        // reload goes through showSelectedImage, so it opens the globally selected file, which
        // after Next or Previous may differ from the one shown.
        if (null != result && DialogDescriptor.OK_OPTION == result) {
            // Saved the image, so update the selected image now.
            showSelectedImage();
        }
    }
    // Variables declaration - do not modify                     
    private JButton jButtonNext;
    private JButton jButtonPreviouse;
    private JButton jButtonRotate;
    private JScrollPane jEditorScrollPane;
    private JToolBar jToolBar1;
    // End of variables declaration                   

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Only a fixed version entry is stored. No image, index or folder state is persisted.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * The version value is read and then discarded, so nothing is restored from it.
     */
    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }

   

    /**
     * A raw comparator that casts both arguments to FileObject. It orders files by name without
     * extension, using String.compareTo, which is case-sensitive.
     */
    private class FileObjectComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            FileObject fo1 = (FileObject) o1;
            FileObject fo2 = (FileObject) o2;


            return (fo1.getName().compareTo(fo2.getName()));
        }
    }
}
