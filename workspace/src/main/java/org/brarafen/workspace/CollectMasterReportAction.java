/*
 * Gathers a project's result files into pairs and hands them to ReportGenerator. actionPerformed
 * calls the project's master, details and image-folder getters, lists and sorts the image-results
 * folder by base name, then mapStructureGrainsFiles pairs each .ricepr with the same-named .ricegr
 * before the table and project go to ReportGenerator.generatReports.
 */
package org.brarafen.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;

import org.bioalg.riceprojecttype.RiceProject;
import org.openide.filesystems.FileObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Images", id = "org.brarafen.workspace.CollectMasterReportAction")
@ActionRegistration(displayName = "#CTL_CollectMasterReportAction")
@ActionReferences({
    @ActionReference(path = "Toolbars/RiceImage", position = 800),
    @ActionReference(path = "Menu/Rice", position = 800)
})
public final class CollectMasterReportAction implements ActionListener {

    private final RiceProject context;

    public CollectMasterReportAction(RiceProject context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        // The returned master and details files are not kept; only the calls themselves, made with
        // true before reporting, matter here.
        context.getRiceResultsMasterFile(true);
        context.getRiceResultsDetailsFile(true);
        FileObject resultsimagefolderFileObject = context.getRiceResultsImageFolder(true);
        FileObject[] files = resultsimagefolderFileObject.getChildren();
        // Sorting fixes the row order of the pairing table, not the pairing itself, since the
        // inner scan covers the whole array; Arrays.sort is stable, so same-named files keep their
        // listing order.
        Arrays.sort(files, new FileObjectComparator());
        FileObject[][] mapfiles;
        mapfiles = mapStructureGrainsFiles(files);
        ReportGenerator.generatReports(mapfiles, context);
    }

    private class FileObjectComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            FileObject fo1 = (FileObject) o1;
            FileObject fo2 = (FileObject) o2;
            String fo1Name = fo1.getName();
            String fo2Name = fo2.getName();
            return fo1Name.compareTo(fo2Name);
        }
    }

    // Column 0 holds a .ricepr and column 1 the same-named .ricegr, either possibly null. Each
    // non-null entry starts a row and nulls its partner so the partner never starts its own; other
    // extensions still use a row with both cells null, and trailing rows stay null. The input is
    // left all nulls. Example: [a.ricegr, a.ricepr, b.ricepr] gives {a.ricepr, a.ricegr},
    // {b.ricepr, null}, {null, null}.
    public FileObject[][] mapStructureGrainsFiles(FileObject[] files) {
        FileObject[][] mapfiles = new FileObject[files.length][2];
        int counter = 0;
        for (int i = 0; i < files.length; i++) {


            if (files[i] != null) {
                if (files[i].getExt().equals("ricepr")) {
                    mapfiles[counter][0] = files[i];
                    for (int j = 0; j < files.length; j++) {
                        if (files[j] == null) {
                            continue;
                        }
                        if ((files[i].getName().equals(files[j].getName())) && (files[j].getExt().equals("ricegr"))) {
                            mapfiles[counter][1] = files[j];
                            files[j] = null;
                            break;
                        }
                    }
                } else if (files[i].getExt().equals("ricegr")) {
                    mapfiles[counter][1] = files[i];
                    for (int j = 0; j < files.length; j++) {
                        if (files[j] == null) {
                            continue;
                        }
                        if ((files[i].getName().equals(files[j].getName())) && (files[j].getExt().equals("ricepr"))) {
                            mapfiles[counter][0] = files[j];
                            files[j] = null;
                            break;
                        }
                    }
                }
                files[i] = null;
                counter++;
            }
        }
        return mapfiles;
    }
}
