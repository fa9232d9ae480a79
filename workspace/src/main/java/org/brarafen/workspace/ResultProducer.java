/*
 * Writes analysis results to disk as small XML documents. Each document has a root result element
 * whose signature attribute is STRUCTURE for a graph or PARTICLES for a particle set, whose
 * imagepath attribute names the source image, and whose body is the model's own toString text.
 * Each of the four static methods opens a writer, writes the prolog and the wrapper around the
 * model text, and closes the writer in finally. The two overloads for each model differ only in
 * whether the caller passes a ready File or a folder path and a base name. All of them report
 * success as a boolean and print, rather than throw, any IOException.
 */
package org.brarafen.workspace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.bioalg.graphprocessor.GraphModel;
import org.biolag.particleprocessor.ParticlesModel;
import org.openide.util.Exceptions;
import org.openide.xml.XMLUtil;

public abstract class ResultProducer {
    /**
     * Builds the target from the folder and the base name plus the .ricepr extension, so fileName
     * "a" in path "/r" yields a.ricepr in /r. An existing file of that name is overwritten because
     * FileWriter truncates it.
     */
    public static boolean createFile(GraphModel gm, String imageFilePath,
            String fileName,
            String path)
    {
        BufferedWriter bf = null;
        try
        {
            File resutlfile = new File(path+"//"+fileName+".ricepr") ;
            bf = new BufferedWriter(new FileWriter(resutlfile));
            bf.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            bf.newLine();
            bf.write("<!--Rice Panicel Strucutre File");
            bf.newLine();
            bf.write("-The xy-origin is the left top point in the screen");
            bf.newLine();
            bf.write("-The graph is directed");
            bf.newLine();
            bf.write("-The left most \"generating\" vertex is the root of the tree-->");
            bf.newLine();
            // XMLUtil.toAttributeValue escapes the image path so that quotes or ampersands in a
            // file name cannot break the attribute. The model text written next is inserted as is.
            bf.write("<result \t signature=\"STRUCTURE\" \t imagepath=\""
                    +XMLUtil.toAttributeValue(imageFilePath)+"\">");
            bf.newLine();
            // The editor's openImage parses this file and hands the root element to the GraphModel
            // constructor, so this text must be well-formed XML for that parse to succeed.
            bf.write(gm.toString());
            bf.newLine();
            bf.write("</result>");
            return true;
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
            return false;
        }
        finally
        {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    // Closing also flushes the buffered text, so a failure here replaces the
                    // earlier true with false: a return in finally overrides the return in try.
                    return false;
                }
            }
        }
    }

    /**
     * Uses the same layout as the path-based variant, but writes into the given File. The editor's
     * Saver calls this overload to overwrite the structure file that is open.
     */
    public static boolean createFile(GraphModel gm, String imageFilePath,
            File  resutlfile)
    {
        BufferedWriter bf = null;
        try
        {
            bf = new BufferedWriter(new FileWriter(resutlfile));
            bf.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            bf.newLine();
            bf.newLine();
            bf.write("<!--Rice Panicel Strucutre File");
            bf.newLine();
            bf.write("-The xy-origin is the left top point in the screen");
            bf.newLine();
            bf.write("-The graph is directed");
            bf.newLine();
            bf.write("-To recover the strucutre, detect the root then span through out the graph -->");
            bf.newLine();
            bf.write("<result \t signature=\"STRUCTURE\" \t imagepath=\""
                    +XMLUtil.toAttributeValue(imageFilePath)+"\">");
            bf.newLine();
            bf.write(gm.toString());
            bf.newLine();
            bf.write("</result>");
            return true;
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
            return false;
        }
        finally
        {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    return false;
                }
            }
        }
    }

    /**
     * Writes a particle result with the .ricegr extension and no header comment. The editor looks
     * this file up by the structure file's base name, so both files must share fileName to be
     * shown together.
     */
    public static boolean createFile(ParticlesModel pm, String imageFilePath,
            String fileName,
            String path)
    {
        BufferedWriter bf = null;
        try
        {
            File resutlfile = new File(path+"//"+fileName+".ricegr") ;
            bf = new BufferedWriter(new FileWriter(resutlfile));
            bf.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            bf.newLine();
            bf.write("<result \t signature=\"PARTICLES\" \t imagepath=\""
                    +XMLUtil.toAttributeValue(imageFilePath)+"\">");
            bf.newLine();
            bf.write(pm.toString());
            bf.newLine();
            bf.write("</result>");
            return true;
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
            return false;
        }
        finally
        {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    return false;
                }
            }
        }
    }

    public static boolean createFile(ParticlesModel pm, String imageFilePath,
            File resutlfile)
    {
        BufferedWriter bf = null;
        try
        {
            bf = new BufferedWriter(new FileWriter(resutlfile));
            bf.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            bf.newLine();
            bf.write("<result \t signature=\"PARTICLES\" \t imagepath=\""
                    +XMLUtil.toAttributeValue(imageFilePath)+"\">");
            bf.newLine();
            bf.write(pm.toString());
            bf.newLine();
            bf.write("</result>");
            return true;
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
            return false;
        }
        finally
        {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    return false;
                }
            }
        }
    }


}
