/*
 * Runs structure detection on one image or a batch of images in the background and writes one
 * ".ricepr" result per image into the main project's results folder. Each overload builds a
 * Runnable that checks for a main project and asks before replacing an existing result. It then
 * reads the spiklet length, dark-background and smoothing preferences, builds a GraphModel from
 * the image, makes it directed and passes it to ResultProducer. The caller side creates the task,
 * attaches a cancellable ProgressHandle and a finish listener, starts the handle and schedules the
 * task at once. The static fields theTask and runnable are overwritten by every call of either
 * overload.
 */
package org.brarafen.workspace;

import java.io.File;

import javax.swing.JOptionPane;

import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.mathprocessor.BasicMath;
import org.bioalg.riceprojecttype.RiceProject;
import org.bioalg.skeletonprocessor.GraphProducer;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.modules.riceoptions.RiceOptionsOptionsPanelController;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Cancellable;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;

public abstract class StructureFinder {

    /**
     * Throughput 1 makes queued runs execute one after another, and the true flag lets cancel()
     * interrupt a run that is already executing.
     */
    private static final RequestProcessor RP = new RequestProcessor("interruptible tasks", 1, true);
    /**
     * Shared by both findStructure overloads: the task created most recently. Each cancel handler
     * acts on its own task.
     */
    static RequestProcessor.Task theTask = null;
    /**
     * Holds the Runnable built by the latest call of either overload.
     */
    static Runnable runnable = null;

    public static void findStructure(FileObject file) {
        // FileUtil.toFile gives null for a FileObject with no local disk file; run() then returns
        // at the null check without writing anything.
        final File imagefile = FileUtil.toFile(file);

        runnable = new Runnable() {

            public void run() {
                System.gc();

                // Without a main project there is no results folder, so the run only warns and
                // stops.
                RiceProject rp = ProjectUIManager.getMainProject();

                if (rp == null) {
                    JOptionPane.showMessageDialog(null, "Please Select the main project and try again", "Structure finding", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (imagefile == null) {
                    return;
                }

               
                // Only an explicit Yes answer overwrites the existing result; No or closing the
                // dialog aborts.
                if (rp.getRiceResultsImageFolder(true).getFileObject(file.getName() + ".ricepr") != null) {
                    if (JOptionPane.showConfirmDialog(null, "\"" + file.getName() + ".ricepr\" result file is already exists, overwrite it?", "Structure finding", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }


                // The preference is stored as a string. A missing or non-integer value keeps 50
                // and shows a notice.
                String spikletlengthString = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("spikletlength", "");
                int length = 50;
                if (BasicMath.isInteger(spikletlengthString)) {
                    length = Integer.parseInt(spikletlengthString);
                } else {
                    JOptionPane.showMessageDialog(null, "Can not load spiklet length option, default is used");
                }

                // Dark background is read from ImageTypeAction's module preferences; any value
                // BasicMath.isBoolean rejects leaves it false.
                String isdarkBackGround = NbPreferences.forModule(ImageTypeAction.class).get("isdarkBackGround", "");
                boolean isdarkBackGround_bool = false;
                if (BasicMath.isBoolean(isdarkBackGround)) {
                    isdarkBackGround_bool = Boolean.parseBoolean(isdarkBackGround);
                }
                
                String smoothing = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("smoothing", "");
                int smoothingSize = 3;
                // The stored value k becomes the odd size 2(k+1)+1. For example "2" gives 7 and
                // "0" gives 3, which equals the default used when no integer is stored.
                if(BasicMath.isInteger(smoothing))
                    smoothingSize =  2*(Integer.parseInt(smoothing) +1)+1;

                GraphModel gm = GraphProducer.FromImage2GraphModel(imagefile, length, isdarkBackGround_bool,smoothingSize);
                // The graph is made directed before ResultProducer writes it, so the saved result
                // holds the directed form.
                gm.makeDirected();
                ResultProducer.createFile(gm, file.getNameExt(), file.getName(), rp.getRiceResultsImageFolder(true).getPath());
                        

                // TODO: long running code should regularly check for Thread.interrupted()
                if (Thread.interrupted()) {
                    JOptionPane.showMessageDialog(null, "Finding structure process interrupted");
                    return;
                }
            }  // and this the end of runu method

        };  // and this is the end of runnable...

        // The final local copy lets this call's cancel handler keep acting on its own task even
        // after a later call replaces theTask.
        final RequestProcessor.Task thisTask = theTask = RP.create(runnable);

        // Creating cancel dialogue, which will stop scheduled task
        final ProgressHandle ph = ProgressHandleFactory.createHandle("Structure Finding (" + file.getName() + ")", new Cancellable() {

            public boolean cancel() {
                if (null == thisTask) {
                    return false;
                }
                return thisTask.cancel();
            }
        });


        // taskFinished also fires after the early returns in run(), so the progress bar closes and
        // the "finished" message appears even when the user declined or no project was set.
        theTask.addTaskListener(new TaskListener() {

            @Override
            public void taskFinished(Task task) {
                // Make sure the progress bar goes away
                ph.finish();
                JOptionPane.showMessageDialog(null, "Structure Finding Process finished.");
            }
        });

        ph.start();

        theTask.schedule(0);
    }

    /**
     * Processes the files in array order on one task, with one progress bar covering the whole
     * batch.
     */
    public static void findStructure(final FileObject[] files) {
        // A one-element array lets the cancel handler, which is built before the task exists, read
        // the task once it is stored at creation.
        final RequestProcessor.Task[] thisTask = new RequestProcessor.Task[1];
        final ProgressHandle ph = ProgressHandleFactory.createHandle("Structure Finding", new Cancellable() {

            public boolean cancel() {
                if (null == thisTask[0]) {
                    return false;
                }
                return thisTask[0].cancel();
            }
        });
        runnable = new Runnable() {
            // These flags are fields of the Runnable, so a "to all" answer carries over to every
            // later file in the loop.
            boolean yes2all = false;
            boolean no2all = false;

            public void run() {
                System.gc();

                RiceProject rp = ProjectUIManager.getMainProject();

                if (rp == null) {
                    JOptionPane.showMessageDialog(null, "Please Select the main project and try again", "Structure finding", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                ph.start();
                // The bar has files.length units, and progress(i) reports how many files came
                // before the current one.
                ph.switchToDeterminate(files.length);
                for (int i = 0; i < files.length; i++) {
                    ph.progress(i);
                    final File imagefile = FileUtil.toFile(files[i]);
                    if (imagefile == null) {
                        continue;
                    }



                    // The dialog appears only while neither "to all" choice is active. "Yes" and
                    // "Yes to all" fall through to processing, and "Yes to all" also suppresses
                    // later prompts.
                    if (rp.getRiceResultsImageFolder(true).getFileObject(files[i].getName() + ".ricepr") != null && !yes2all && !no2all) {
                        int option = JOptionPane.showOptionDialog(null, "\"" + files[i].getName() + ".ricepr\" result file is already exists, overwrite it?",
                                "Strcture Finding",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                new String[]{"No", "Yes", "No to all", "Yes to all"},
                                "No");
                        // Indexes follow the options array: 0 No, 1 Yes, 2 No to all, 3 Yes to
                        // all; closing the dialog skips the file as No does.
                        if (option == 0 || option == JOptionPane.CLOSED_OPTION) {
                            continue;
                        } else if (option == 2) {
                            no2all = true;
                            yes2all = false;
                            continue;
                        } else if (option == 3) {
                            no2all = false;
                            yes2all = true;
                        }
                    } else if (rp.getRiceResultsImageFolder(true).getFileObject(files[i].getName() + ".ricepr") != null && no2all) {
                        continue;
                    }

                    // Unlike the single-file path, a missing or non-integer length falls back to
                    // 50 without a notice.
                    String spikletlengthString = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("spikletlength", "");
                    int length = 50;
                    if (BasicMath.isInteger(spikletlengthString)) {
                        length = Integer.parseInt(spikletlengthString);
                    }

                    String isdarkBackGround = NbPreferences.forModule(ImageTypeAction.class).get("isdarkBackGround", "");
                    boolean isdarkBackGround_bool = false;
                    if (BasicMath.isBoolean(isdarkBackGround)) {
                        isdarkBackGround_bool = Boolean.parseBoolean(isdarkBackGround);
                    }
                    
                    String smoothing = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("smoothing", "");
                int smoothingSize = 3;
                if(BasicMath.isInteger(smoothing))
                    smoothingSize =  2*(Integer.parseInt(smoothing) +1)+1;

                    GraphModel gm = GraphProducer.FromImage2GraphModel(imagefile, length, isdarkBackGround_bool,smoothingSize);
                    gm.makeDirected();

                    ResultProducer.createFile(gm, files[i].getNameExt(), files[i].getName(), rp.getRiceResultsImageFolder(true).getPath());

                    // TODO: long running code should regularly check for Thread.interrupted()
                    if (Thread.interrupted()) {
                        JOptionPane.showMessageDialog(null, "Finding structure process interrupted");
                        return;
                    }
                }


            }  // and this the end of runu method

        };  // and this is the end of runnable...

        // The same task is stored both for this batch's cancel handler and in the shared static
        // field.
        theTask = thisTask[0] = RP.create(runnable);
        theTask.addTaskListener(new TaskListener() {
            @Override
            public void taskFinished(Task task) {
                // Make sure the progress bar goes away
                ph.finish();
                JOptionPane.showMessageDialog(null, "Structure Finding Process finished.");
            }
        });

        ph.start();

        theTask.schedule(0);
    }
}
