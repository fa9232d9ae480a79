/*
 * Copies image files the user picks into the image folder of the RiceProject found in the global
 * selection context, and is registered on a toolbar and a menu. It first finds that project's
 * folder and stops quietly if there is none. It then opens a multi-select file chooser and handles
 * each chosen file on its own. TIFF and BMP files are written as PNG, and any other file is copied
 * under its own name. A name clash is confirmed per file before the old file is deleted.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bioalg.imageprocessor.ImageIO;
import org.bioalg.riceprojecttype.RiceProject;
import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Images", id = "org.brarafen.workspace.ImportImages")
@ActionRegistration(displayName = "#CTL_ImportImages")
@ActionReferences({
    @ActionReference(path = "Toolbars/RiceImage", position = 100),
    @ActionReference(path = "Menu/Rice", position = 100)
})
public final class ImportImages implements ActionListener {

    private final Project context;

    public ImportImages(Project context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The image folder comes from the first RiceProject in the global selection context.
        final Lookup.Result<RiceProject> result = Utilities.actionsGlobalContext().lookupResult(RiceProject.class);
        Iterator it = result.allInstances().iterator();
        FileObject imagefolder = null;
        while (it.hasNext()) {
            final Object next =  it.next();
            if(next instanceof RiceProject){
                imagefolder = ((RiceProject)next).getRiceImageFolder(true);
                break;
            }
        }
        // With no project selected, or no folder returned, the action ends here and shows no
        // dialog.
        if(imagefolder == null) return;
        JFileChooser jf = new JFileChooser();
        jf.setMultiSelectionEnabled(true);
        if(jf.showOpenDialog(jf) == JFileChooser.APPROVE_OPTION){
            File[] selectedFiles = jf.getSelectedFiles();
            for (int i = 0, size = selectedFiles.length; i < size; i++) {
                FileObject currentFileObject = FileUtil.toFileObject(selectedFiles[i]);
                // The test ignores case and must match the whole extension: "scan.TIF" becomes
                // "scan.png", while "scan.jpg" keeps its name.
                boolean convert = currentFileObject.getExt().toLowerCase().matches("tif|tiff|bmp");
                String targetNameExt = convert ? currentFileObject.getName() + ".png" : currentFileObject.getNameExt();
                // The clash check uses the target name, so a converted "scan.tif" clashes with an
                // existing "scan.png".
                FileObject existing = imagefolder.getFileObject(targetNameExt);
                if(existing != null){
                    // Only an explicit Yes replaces the file; No or closing the dialog skips it.
                    if(JOptionPane.showConfirmDialog(null, "\"" + targetNameExt + "\" is already exists, replace it?", "Replace file", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION ){
                        continue;
                    }
                }
                try{
                    // The replaced file makes room for the new one, unless it is the chosen file.
                    if(existing != null && !existing.equals(currentFileObject)){
                        existing.delete();
                    }
                    if(convert){
                        // Converting to PNG
                        FileObject newFile = imagefolder.createData(targetNameExt);
                        if(newFile != null){
                            ImageIO.convertType(FileUtil.toFile(currentFileObject), FileUtil.toFile(newFile), "png");
                        }
                    }
                    else{
                        // Name and extension are kept; any file holding that name was deleted
                        // above.
                        currentFileObject.copy(imagefolder, currentFileObject.getName(), currentFileObject.getExt());
                    }
                }
                catch(IOException ex){
                    // A failure shows the message and the loop goes on with the next chosen file.
                    JOptionPane.showMessageDialog(null, "The following error occured" + ex.getMessage());
                }
            }
        }
    }
}
