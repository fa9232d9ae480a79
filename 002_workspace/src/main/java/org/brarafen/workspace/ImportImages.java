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
        // The target folder comes from the first RiceProject in the global selection; if none is
        // selected or it yields no folder, the action does nothing.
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
        if(imagefolder == null) return;
        JFileChooser jf = new JFileChooser();
        jf.setMultiSelectionEnabled(true);
        if(jf.showOpenDialog(jf) == JFileChooser.APPROVE_OPTION){
            File[] selectedFiles = jf.getSelectedFiles();
            for (int i = 0, size = selectedFiles.length; i < size; i++) {
                FileObject currentFileObject = FileUtil.toFileObject(selectedFiles[i]);
                if(imagefolder.getFileObject(currentFileObject.getNameExt()) != null){
                    // Only an explicit No skips the file; closing the dialog returns a different
                    // code, and the import goes ahead.
                    if(JOptionPane.showConfirmDialog(null, "\"" + currentFileObject.getNameExt() + "\" is already exists, replace it?", "Replace file", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION ){
                        continue;
                    }
                }
                try{
                    // TIFF and BMP files, matched case-insensitively, are written into the image
                    // folder as PNG under the same base name, e.g. "Scan.TIF" becomes "Scan.png";
                    // every other file is copied unchanged.
                    if(currentFileObject.getExt().toLowerCase().equals("tif") ||
                            currentFileObject.getExt().toLowerCase().equals("tiff") ||
                            currentFileObject.getExt().toLowerCase().equals("bmp")){
                        // Converting to PNG
                        FileObject newFile = imagefolder.createData(currentFileObject.getName() + ".png");
                        if(newFile != null){
                            ImageIO.convertType(FileUtil.toFile(currentFileObject), FileUtil.toFile(newFile), "png");
                        }
                    }
                    else{
                        currentFileObject.copy(imagefolder, currentFileObject.getName(), currentFileObject.getExt());
                    }
                }
                catch(IOException ex){
                    // A failure affects only the current file; the loop continues with the rest of
                    // the selection.
                    JOptionPane.showMessageDialog(null, "The following error occured" + ex.getMessage());
                }
            }
        }
    }
}
