/*
 * Finds grains in one image or in a batch of images on a background task and writes one .ricegr
 * result per image into the main project's results folder. Each entry point wraps a Runnable in a
 * task on this class's own single-thread RequestProcessor, ties a progress handle's cancel action
 * to that task, and schedules the task at once. For each image the run reads the colour and
 * background preferences. Colour mode calls ParticleProcessor.getModelsColored with the picked
 * colours; otherwise a morphology search is sized by the minimum-size and smoothing preferences.
 * The class is abstract with only static members, and both entry points overwrite the shared
 * theTask and runnable fields.
 */
package org.brarafen.workspace;

import javax.swing.JOptionPane;

import org.bioalg.imageprocessor.HSBPixel;
import org.bioalg.imageprocessor.RGBPixel;
import org.bioalg.mathprocessor.BasicMath;
import org.bioalg.riceprojecttype.RiceProject;
import org.biolag.particleprocessor.ParticleProcessor;
import org.biolag.particleprocessor.ParticlesModel;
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

/**
 * Thread implements of finding grains algorithm
 */
public abstract class GrainsFinder {

    /**
     * This processor is separate from the one in GrainTraitsFinder, so tasks of this class queue
     * only behind each other. Throughput 1 runs one at a time, and the third argument lets cancel
     * interrupt a running task's thread.
     */
    private static final RequestProcessor RP = new RequestProcessor("interruptible tasks", 1, true);
    /**
     * Both entry points share this field: the most recently created task. Each cancel handler
     * cancels its own task.
     */
    static RequestProcessor.Task theTask = null;
    /**
     * Main Task
     */
    static Runnable runnable = null;

    /**
     * Returns once the task is scheduled. Every dialog and the search itself run on the
     * RequestProcessor thread, and the completion listener closes the progress bar.
     */
    public static void findgrains(final FileObject imagepath) {
        runnable = new Runnable() {

            @Override
            public void run() {
                // Requests a collection before the image is loaded. Unlike GrainTraitsFinder, the
                // run requests no collection at its end.
                System.gc();
                RiceProject rp = ProjectUIManager.getMainProject();

                // The result folder comes from the main project, so without one the run warns and
                // stops. The finished message still follows, because the task completes.
                if (rp == null) {
                    JOptionPane.showMessageDialog(null, "Please Select the main project and try again", "Grains finding", JOptionPane.WARNING_MESSAGE);
                    return;
                }

                if (imagepath == null) {
                    return;
                }
                // An existing result is found by the image's base name plus .ricegr, so seeds.png
                // maps to seeds.ricegr.
                if (rp.getRiceResultsImageFolder(true).getFileObject(imagepath.getName() + ".ricegr") != null) {
                    // Only Yes overwrites. No or closing the dialog stops the run.
                    if (JOptionPane.showConfirmDialog(null, "\"" + imagepath.getName() + ".ricegr\" result file is already exists, overwrite it?", "Grains finding", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                ParticlesModel pm = null;
                // Preference values are strings. A missing key gives the empty default, and any
                // text that BasicMath.isBoolean rejects leaves the flag false.
                String isdarkBackGround = NbPreferences.forModule(ImageTypeAction.class).get("isdarkBackGround", "");
                boolean isdarkBackGround_bool = false;
                if (BasicMath.isBoolean(isdarkBackGround)) {
                    isdarkBackGround_bool = Boolean.parseBoolean(isdarkBackGround);
                }
                String isColorimage = NbPreferences.forModule(ColoredImageAction.class).get("iscoloredimage", "");
                boolean isColorimage_bool = false;
                if (BasicMath.isBoolean(isColorimage)) {
                    isColorimage_bool = Boolean.parseBoolean(isColorimage);
                }
                // Colour mode uses neither the minimum-size nor the smoothing preference. Missing
                // or non-integer picked colours show a message, leave pm null and end the run.
                if (isColorimage_bool) {
                    String graincolorString = NbPreferences.forModule(ImageViewScene.class).get("graincolor", "");
                    String backgroundString = NbPreferences.forModule(ImageViewScene.class).get("backgroundcolor", "");
                    if (BasicMath.isInteger(graincolorString) && BasicMath.isInteger(backgroundString)) {
                        RGBPixel graincolor = new RGBPixel(Integer.parseInt(graincolorString));
                        RGBPixel backgroundcolor = new RGBPixel(Integer.parseInt(backgroundString));
                        // Prints the two colours converted to HSB to standard output before the
                        // search.
                        System.out.println(new HSBPixel(graincolor) + "," + new HSBPixel(backgroundcolor));
                        pm = ParticleProcessor.getModelsColored(FileUtil.toFile(imagepath), 6, 20, new HSBPixel(graincolor), new HSBPixel(backgroundcolor));
                    } else {
                        JOptionPane.showMessageDialog(null, "Please pick up grain and background colors");
                    }
                } else {
                    String minsize = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("minsize", "");
                    int minimumSize = 20;
                    if (BasicMath.isInteger(minsize)) {
                        // Option value n gives a minimum size of 20 * (n + 1). So n = 0 gives 20,
                        // as an unset value does, and n = 3 gives 80.
                        minimumSize = 20 * (Integer.parseInt(minsize) + 1);
                    }

                    String smoothing = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("smoothing", "");
                    int smoothingSize = 3;
                    if (BasicMath.isInteger(smoothing)) {
                        // Smoothing value n maps to 2 * (n + 1) + 1, which is always odd. So n = 0
                        // gives 3, matching the unset default, and n = 2 gives 7.
                        smoothingSize = 2 * (Integer.parseInt(smoothing) + 1) + 1;
                    }
                    // The morphology search takes the dark-background flag and both derived sizes.
                    // The colour preferences are not used here.
                    pm = ParticleProcessor.getModelsMathMorphology(FileUtil.toFile(imagepath), 33, 6, minimumSize, isdarkBackGround_bool, smoothingSize);
                }
                if (pm == null) {
                    return;
                }
                // Reading Thread.interrupted() also clears the flag. A cancel that arrives during
                // the search therefore shows this message instead of writing the result, and the
                // run then ends.
                if (Thread.interrupted()) {
                    JOptionPane.showMessageDialog(null, "Finding grains process interrupted");
                } else {
                    ResultProducer.createFile(pm, imagepath.getNameExt(), imagepath.getName(), rp.getRiceResultsImageFolder(true).getPath());
                }
            }
        };
        // The anonymous Cancellable captures this final local, so overwriting theTask in a later
        // call does not change which task this bar cancels.
        final RequestProcessor.Task thisTask = theTask = RP.create(runnable);
        final ProgressHandle ph =
                ProgressHandleFactory.createHandle(
                "Grains Finding (" + imagepath.getNameExt() + ")", new Cancellable() {

            @Override
            public boolean cancel() {

                if (null == thisTask) {
                    return false;
                }
                return thisTask.cancel();
            }
        });

        // Runs after run() returns by any path, so the bar is closed and the finished message
        // shown after warnings and early returns too.
        theTask.addTaskListener(new TaskListener() {

            public void taskFinished(Task task) {
                ph.finish();
                JOptionPane.showMessageDialog(null, "Grains Finding Process finished.");
            }
        });

        ph.start();
        // A zero delay queues the task immediately, and it starts when this class's single
        // processor thread is free.
        theTask.schedule(0);
    }

    /**
     * Starts one task that handles fileObjects in order, sharing one progress bar and one set of
     * overwrite answers across the batch.
     */
    public static void findgrains(final FileObject[] fileObjects) {
        // The Cancellable is built before the task exists. Through this one-element array it reads
        // the task that is stored into the array later.
        final RequestProcessor.Task[] thisTask = new RequestProcessor.Task[1];
        final ProgressHandle ph =
                ProgressHandleFactory.createHandle(
                "Grains Finding", new Cancellable() {

            @Override
            public boolean cancel() {

                if (null == thisTask[0]) {
                    return false;
                }
                return thisTask[0].cancel();
            }
        });
        runnable = new Runnable() {
            // These fields live on this Runnable instance, so they start false for each batch and
            // keep a "to all" answer across loop iterations.
            boolean no2all = false;
            boolean yes2all = false;

            @Override
            public void run() {
                System.gc();
                RiceProject rp = ProjectUIManager.getMainProject();

                if (rp == null) {
                    JOptionPane.showMessageDialog(null, "Please Select the main project and try again", "Grains finding", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                ph.start();
                // One unit per file, with progress(i) set before file i is handled. With 5 files
                // the bar shows 0 through 4 of 5 units while they run.
                ph.switchToDeterminate(fileObjects.length);
                for (int i = 0; i < fileObjects.length; i++) {
                    ph.progress(i);
                    FileObject imagepath = fileObjects[i];
                    // A null entry ends the batch, and the files after it are not processed.
                    if (imagepath == null) {
                        return;
                    }
                    // The prompt appears only while neither "to all" answer is set. After Yes to
                    // all, the else-if does not skip existing results because no2all is false, so
                    // they are overwritten.
                    if (rp.getRiceResultsImageFolder(true).getFileObject(imagepath.getName() + ".ricegr") != null && !yes2all && !no2all) {
                        // The return value is the index into the options array: 0 No, 1 Yes, 2 No
                        // to all, 3 Yes to all. Closing the dialog gives -1, which skips the file
                        // as No does.
                        int option = JOptionPane.showOptionDialog(null, "\"" + imagepath.getName() + ".ricegr\" result file is already exists, overwrite it?", "Grains Finding", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"No", "Yes", "No to all", "Yes to all"}, "No");
                        if (option == 0 || option == JOptionPane.CLOSED_OPTION) {
                            continue;
                        }
                        // No to all skips this file. Through the else-if below it also skips every
                        // later file whose result exists.
                        if (option == 2) {
                            no2all = true;
                            yes2all = false;
                            continue;
                        }
                        // Yes (1) and Yes to all (3) both fall through to process this file.
                        if (option == 3) {
                            no2all = false;
                            yes2all = true;
                        }
                    } else if (rp.getRiceResultsImageFolder(true).getFileObject(imagepath.getName() + ".ricegr") != null && no2all) {
                        continue;
                    }
                    // Preferences are read again for each file, so changes made during the batch
                    // apply to later files.
                    ParticlesModel pm = null;
                    String isdarkBackGround = NbPreferences.forModule(ImageTypeAction.class).get("isdarkBackGround", "");
                    boolean isdarkBackGround_bool = false;
                    if (BasicMath.isBoolean(isdarkBackGround)) {
                        isdarkBackGround_bool = Boolean.parseBoolean(isdarkBackGround);
                    }
                    String isColorimage = NbPreferences.forModule(ColoredImageAction.class).get("iscoloredimage", "");
                    boolean isColorimage_bool = false;
                    if (BasicMath.isBoolean(isColorimage)) {
                        isColorimage_bool = Boolean.parseBoolean(isColorimage);
                    }
                    if (isColorimage_bool) {
                        String graincolorString = NbPreferences.forModule(ImageViewScene.class).get("graincolor", "");
                        String backgroundString = NbPreferences.forModule(ImageViewScene.class).get("backgroundcolor", "");
                        if (BasicMath.isInteger(graincolorString) && BasicMath.isInteger(backgroundString)) {
                            RGBPixel graincolor = new RGBPixel(Integer.parseInt(graincolorString));
                            RGBPixel backgroundcolor = new RGBPixel(Integer.parseInt(backgroundString));
                            System.out.println(new HSBPixel(graincolor) + "," + new HSBPixel(backgroundcolor));
                            pm = ParticleProcessor.getModelsColored(FileUtil.toFile(imagepath), 6, 20, new HSBPixel(graincolor), new HSBPixel(backgroundcolor));
                        } else {
                            JOptionPane.showMessageDialog(null, "Please pick up grain and background colors");
                        }
                    } else {
                        String minsize = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("minsize", "");
                        int minimumSize = 20;
                        if (BasicMath.isInteger(minsize)) {
                            minimumSize = 20 * (Integer.parseInt(minsize) + 1);
                        }

                        String smoothing = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("smoothing", "");
                        int smoothingSize = 3;
                        if (BasicMath.isInteger(smoothing)) {
                            smoothingSize = 2 * (Integer.parseInt(smoothing) + 1) + 1;
                        }
                        pm = ParticleProcessor.getModelsMathMorphology(FileUtil.toFile(imagepath), 33, 6, minimumSize, isdarkBackGround_bool, smoothingSize);
                    }
                    // Here a missing model ends the whole batch, including colour mode without
                    // picked colours, and later files are not processed.
                    if (pm == null) {
                        return;
                    }
                    // On interruption the remaining files are dropped, and results written for
                    // earlier files stay.
                    if (Thread.interrupted()) {
                        JOptionPane.showMessageDialog(null, "Finding grains process interrupted");
                        return;
                    } else {
                        ResultProducer.createFile(pm, imagepath.getNameExt(), imagepath.getName(), rp.getRiceResultsImageFolder(true).getPath());
                    }
                }
            }
        };
        // The same task is stored both in the array the Cancellable reads and in the shared field.
        theTask = thisTask[0] = RP.create(runnable);
        theTask.addTaskListener(new TaskListener() {

            public void taskFinished(Task task) {
                ph.finish();
                JOptionPane.showMessageDialog(null, "Grains Finding Process finished.");
            }
        });
        // The bar is started here and again inside run(), where it becomes determinate with one
        // unit per file.
        ph.start();
        theTask.schedule(0);
    }
}
