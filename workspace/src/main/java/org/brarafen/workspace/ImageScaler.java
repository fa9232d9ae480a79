/*
 * Scales a batch of image files by one factor and writes each result into the main project's image
 * folder. The work runs as a background task with a cancellable progress bar. scale builds a
 * Runnable that goes through the files in order, asks before overwriting, draws each image at the
 * new size and writes it in the format named by its extension. It then creates the task on a
 * one-thread RequestProcessor, attaches a listener that closes the progress bar and reports
 * completion, and schedules it.
 */
package org.brarafen.workspace;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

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

public abstract class ImageScaler {

    /**
     * Throughput 1 runs scaling tasks one after another, and the true flag lets cancel interrupt
     * the running thread, which the loop checks before each write.
     */
    private static final RequestProcessor RP = new RequestProcessor("interruptible tasks", 1, true);
    /**
     * The most recently scheduled task; each progress handle's cancel reaches its own task.
     */
    static RequestProcessor.Task theTask = null;
    static Runnable runnable = null;

    public static void scale(final FileObject[] fileObjects, final double scalefactor) {
        // A one-slot array lets the Cancellable reach the task that is only created further down;
        // a cancel before then returns false.
        final RequestProcessor.Task[] thisTask = new RequestProcessor.Task[1];
        ProgressHandle ph = ProgressHandleFactory.createHandle("Scaling images..", new Cancellable() {

            public boolean cancel() {
                if (null == thisTask[0]) {
                    return false;
                }
                return thisTask[0].cancel();
            }
        });
        runnable = new Runnable() {

            // The "to all" answers live in this Runnable, so they last for the whole batch and
            // start fresh on each scale call.
            boolean no2all = false;
            boolean yes2all = false;

            @Override
            public void run() {
                System.gc();
                final RiceProject rp = ProjectUIManager.getMainProject();
                // Without a main project nothing is scaled, yet the task still ends normally, so
                // the listener's finished message follows this warning.
                if (rp == null) {
                    JOptionPane.showMessageDialog(null, "Please Select the main project and try again", "Grains finding", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                ph.start();

                ph.switchToDeterminate(fileObjects.length);
                for (int i = 0; i < fileObjects.length; i++) {
                    try {
                        ph.progress(i);
                        FileObject imagepath = fileObjects[i];
                        // A null entry ends the whole batch, not just this file.
                        if (imagepath == null) {
                            return;
                        }
                        // ask before overwriting unless an "all" answer was already given
                        if (rp.getRiceImageFolder(true).getFileObject(imagepath.getNameExt()) != null && !yes2all && !no2all) {
                            // The option index follows the array order: 0 No, 1 Yes, 2 No to all,
                            // 3 Yes to all; closing the dialog skips the file as No does.
                            int option = JOptionPane.showOptionDialog(null, "\"" + imagepath.getNameExt() + "file is already exists, overwrite it?", "Image Scaler", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"No", "Yes", "No to all", "Yes to all"}, "No");
                            // Yes (1) writes this file but sets no flag, so the next existing name
                            // asks again.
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
                        } else if (rp.getRiceImageFolder(true).getFileObject(imagepath.getNameExt()) != null && no2all) {
                            continue;
                        }
                        // The file is read from imagepath and written under its name into the
                        // project's image folder.
                        File imagefile = new File(FileUtil.toFile(rp.getRiceImageFolder(true)), imagepath.getNameExt());
                        Image image = ImageIO.read(FileUtil.toFile(imagepath));
                        // A file that no installed reader decodes is left as it is.
                        if (image == null) {
                            continue;
                        }

                        // Sizes are truncated: factor 0.5 on a 1001 by 600 image gives 500 by 300.
                        // The RGB type has no alpha channel, so transparency is not kept.
                        BufferedImage bfimage = new BufferedImage((int) (scalefactor * image.getWidth(null)), (int) (scalefactor * image.getHeight(null)), BufferedImage.TYPE_INT_RGB);

                        Graphics2D g = bfimage.createGraphics();
                        g.drawImage(image, 0, 0, (int) (scalefactor * image.getWidth(null)), (int) (scalefactor * image.getHeight(null)), null);
                        g.dispose();
                        // Thread.interrupted also clears the flag; a cancel stops before the
                        // current file is written, and files already written stay.
                        if (!Thread.interrupted()) {
                            ImageIO.write(bfimage, imagepath.getExt(), imagefile);
                        } else {
                            JOptionPane.showMessageDialog(null, "Images scaling process is interuupted");
                            return;
                        }
                    } catch (IOException ex) {
                        // A read or write error is logged and the loop goes on with the next file.
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        };

        // The listener is attached before schedule, so a quick finish still reaches it.
        theTask = thisTask[0] = RP.create(runnable);
        theTask.addTaskListener(new TaskListener() {

            @Override
            public void taskFinished(Task task) {
                ph.finish();
                JOptionPane.showMessageDialog(null, "Image scaling is finished.");
            }
        });
        ph.start();
        theTask.schedule(0);


    }
}
