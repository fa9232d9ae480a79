/*
 * Generates the project's CSV reports in the background from a list of result-file pairs, each
 * pairing a structure (graph) result file with a grain (particle) result file for one image.
 * generatReports builds a cancellable progress handle, wraps the work in a Runnable and runs it as
 * a task on a one-thread RequestProcessor whose cancel interrupts the running thread. The Runnable
 * rewrites the master, details and grain master CSV files with headers, then for each pair parses
 * the XML, builds a Report and appends one row to each CSV, plus a separate per-image grains CSV.
 * A task listener ends the progress and announces completion once the Runnable returns, including
 * its early returns.
 */
package org.brarafen.workspace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.bioalg.configurationfilesprocessor.XMLConfigurationParser;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.reportprocessor.Report;
import org.bioalg.riceprojecttype.RiceProject;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportGenerator {

    /**
     * Throughput 1 runs one report job at a time; the third argument true makes Task.cancel
     * interrupt a task that is already running, which the loop's interrupt checks rely on.
     */
    private static final RequestProcessor RP = new RequestProcessor("interruptible tasks", 1, true);
    /**
     * Holds the most recently created task. Each progress handle's cancel targets its own task.
     */
    static RequestProcessor.Task theTask = null;
    /**
     * Static and replaced on every call, so it refers to the job most recently created.
     */
    static Runnable runnable = null;

    public ReportGenerator() {
    }

    public static void generatReports(final FileObject[][] mapfiles, final RiceProject context) {
        // One-element holder: the Cancellable is created before the task and can only capture a
        // final variable, so it reads the task from this slot once it is filled; until then cancel
        // reports false.
        final RequestProcessor.Task[] thisTask = new RequestProcessor.Task[1];
        ProgressHandle ph = ProgressHandleFactory.createHandle("Generating Reports", new Cancellable() {

            @Override
            public boolean cancel() {
                if (null == thisTask[0]) {
                    return false;
                }
                return thisTask[0].cancel();
            }
        });


        runnable = new Runnable() {

            @Override
            public void run() {

                // Early returns still finish the task, so the listener's finished message appears
                // even when nothing was written.
                if (context == null) {
                    JOptionPane.showMessageDialog(null, "Please Select the main project and try again", "Reports generating", JOptionPane.WARNING_MESSAGE);
                    return;
                }

                FileObject masterFileObject = context.getRiceResultsMasterFile(true);
                FileObject detailsFileObject = context.getRiceResultsDetailsFile(true);
                FileObject particlesResultsFolder = context.GetParticleResultFolder(true);
                FileObject grinsmasterFile = context.getRiceGrainResultsMasterFile(true);

                BufferedWriter bf = null;
                BufferedWriter detailsbf = null;
                BufferedWriter grainsbf = null;
                if (masterFileObject == null) {
                    return;
                }

                File masterfile = FileUtil.toFile(masterFileObject);
                File detailsfile = FileUtil.toFile(detailsFileObject);
                File mastergrinsfile = FileUtil.toFile(grinsmasterFile);
                FileObject imagesfolder = context.getRiceImageFolder(true);
                String header = "file_name,PA_length,PA_diameter,Node_nb,SA_nb,SA_average,SA_int,TA_nb,TA_average,TA_int,"
                        + "QA_nb,Sp_nb";
                String detailed_Header = "SA,SA_length,node,TA_nb,Sp_nb,SA_int,TA,TA_length,QA_nb,Sp_nb,TA_int,QA,QA_length,"
                        + "Sp_nb,QA_int";
                String grainsheader = "file_name,Sp_nb,Sp_length,Sp_width,Sp_area,Sp_primeter,Sp_circularity,Sp_compactness, Sp_ellipticity, Sp_AR";

                String imagefile = "";


                // FileWriter truncates, so each run replaces the three master files; if opening
                // any of them fails the job stops before processing any pair.
                try {
                    bf = new BufferedWriter(new FileWriter(masterfile));
                    bf.write(header + "\n");
                    detailsbf = new BufferedWriter(new FileWriter(detailsfile));
                    detailsbf.write(header + "," + detailed_Header + "\n");
                    grainsbf = new BufferedWriter(new FileWriter(mastergrinsfile));
                    grainsbf.write(grainsheader + "\n");
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    JOptionPane.showMessageDialog(null, "Error:\n" + ex.getMessage());
                    return;
                }


                ph.start();
                // Work units equal the number of pairs; progress(i) reports the pairs finished
                // before the current one.
                ph.switchToDeterminate(mapfiles.length);
                for (int i = 0; i < mapfiles.length; i++) {
                    // A cancel stops before the next row; the writers are still closed below.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    ph.progress(i);
                    Element graphElement = null;
                    Element particlesElement = null;
                    FileObject graphFileObject = null;
                    FileObject particlesFileObject = null;

                    try {

                        // Column 0 is the graph file and column 1 the particle file; either may be
                        // null, and the row name and image path come from whichever is present.
                        graphFileObject = mapfiles[i][0];
                        particlesFileObject = mapfiles[i][1];

                        if (graphFileObject != null) {


                            Document graphDocument = null;
                            try {
                                graphDocument = XMLConfigurationParser.getXMLDocument(new FileInputStream(FileUtil.toFile(graphFileObject)));
                            } catch (FileNotFoundException ex) {
                                Exceptions.printStackTrace(ex);
                            }

                            // A file that is missing or fails to parse skips the whole pair with a
                            // dialog, so no line is written in any CSV for that image.
                            if (graphDocument == null) {
                                JOptionPane.showMessageDialog(null, "An error was during parsing the structure result file:" + graphFileObject.getNameExt());
                                continue;
                            }

                            graphElement = graphDocument.getDocumentElement();
                            imagefile = graphElement.getAttribute("imagepath");
                        }
                        if (particlesFileObject != null) {
                            Document particlesDocument = null;
                            try {
                                particlesDocument = XMLConfigurationParser.getXMLDocument(new FileInputStream(FileUtil.toFile(particlesFileObject)));
                            } catch (FileNotFoundException ex) {
                                JOptionPane.showMessageDialog(null, "Error:\n" + ex.getMessage());
                                Exceptions.printStackTrace(ex);
                            }

                            if (particlesDocument == null) {
                                JOptionPane.showMessageDialog(null, "An error haapened during parsing the grains result file:" + particlesFileObject.getNameExt());
                                continue;
                            }

                            particlesElement = particlesDocument.getDocumentElement();
                            // When both files are present, the particle file's imagepath replaces
                            // the graph file's. imagefile is declared outside the loop, so a pair
                            // with neither file keeps the previous value, though such a pair is
                            // not written.
                            imagefile = particlesElement.getAttribute("imagepath");
                        }

                        String reportString = "";
                        String reportdetailsString = "";
                        Report report = new Report(graphElement, particlesElement);
                        FileObject imagefilepath = imagesfolder.getFileObject(imagefile);
                        if (imagefilepath != null) {
                            report.setImagefile(FileUtil.toFile(imagefilepath));
                        }
                        // A graph that is not connected or has no start and end points is dropped
                        // with setGm(null), so the row is still produced, from a report built
                        // without a graph model.
                        GraphModel.GraphErrors error = report.getGraphModel().verfiyModel();

                        if (error == GraphModel.GraphErrors.NOTCONNECTED) {
                            report.setGm(null);
                        }
                        if (error == GraphModel.GraphErrors.NO_START_END_POINTS_FOUND) {
                            report.setGm(null);
                        }

                        String name = null;
                        // The graph file's base name is preferred; a pair with only plant01.ricegr
                        // gives plant01.
                        name = graphFileObject != null ? graphFileObject.getName() : (particlesFileObject != null ? particlesFileObject.getName() : null);

                        if (name != null) {
                            reportString = report.generateReport2();
                            // The prefix passed to generateReport3 is the same name and master row
                            // written to the master file, which is why the details header starts
                            // with the master header.
                            reportdetailsString = report.generateReport3(name + "," + reportString + ",");
                            String grainsonly = report.GetSumParticlesReport();

                            bf.write(name + "," + reportString + "\n");
                            // Each writer is flushed per row, so rows already processed are on
                            // disk if the job is cancelled or a later pair fails.
                            bf.flush();

                            detailsbf.write(reportdetailsString + "\n");
                            detailsbf.flush();

                            grainsbf.write(name + "," + grainsonly + "\n");
                            grainsbf.flush();


                            // Per-image grain details go to the name plus _grains.csv in the
                            // particle results folder, e.g. plant01_grains.csv; it is created when
                            // missing and overwritten otherwise.
                            FileObject fileobject2write = particlesResultsFolder.getFileObject(name + "_grains.csv");
                            if (fileobject2write == null) {
                                particlesResultsFolder.createData(name + "_grains.csv");
                                fileobject2write = particlesResultsFolder.getFileObject(name + "_grains.csv");

                            }
                            File file2write = FileUtil.toFile(fileobject2write);
                            BufferedWriter file2writeBF = new BufferedWriter(new FileWriter(file2write));
                            String particlesReport = report.GetParticlesReport();
                            try {
                                file2writeBF.write(particlesReport);
                                file2writeBF.flush();
                            } finally {
                                // Closed in finally so the per-image file is released even when
                                // writing it throws.
                                file2writeBF.close();
                            }

                            System.gc();


                        }

                    } catch (IOException ex) {
                        // An I/O error affects only the current pair: it is logged and the loop
                        // goes on with the next one.
                        Exceptions.printStackTrace(ex);
                    }

                }
                try {
                    // Reached after a normal end and after a cancel break, so the rows already
                    // written end up in closed files.
                    bf.close();
                    detailsbf.close();
                    grainsbf.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // A cancel ends the row loop early and is reported here. Thread.interrupted also
                // clears the flag.
                if (Thread.interrupted()) {
                    JOptionPane.showMessageDialog(null, "Report Generating process interuupted");
                    return;
                }
            }
        };

        // create does not start the task; the listener is attached before schedule(0) so the
        // finish event is not missed, and the static theTask is overwritten by every call.
        theTask = thisTask[0] = RP.create(runnable);
        theTask.addTaskListener(new TaskListener() {

            @Override
            public void taskFinished(Task task) {
                ph.finish();
                JOptionPane.showMessageDialog(null, "Reports Generating Process finished.");
            }
        });
        ph.start();
        theTask.schedule(0);


    }
}
