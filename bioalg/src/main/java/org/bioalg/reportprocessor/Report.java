package org.bioalg.reportprocessor;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.bioalg.graphprocessor.BranchModel;
import org.bioalg.graphprocessor.GraphModel;
import org.bioalg.graphprocessor.Path;
import org.bioalg.graphprocessor.Vertex;
import org.bioalg.imageprocessor.BinaryImage;
import org.bioalg.mathprocessor.BasicMath;
import org.biolag.particleprocessor.Particle;
import org.biolag.particleprocessor.ParticlesModel;
import org.netbeans.modules.riceoptions.RiceOptionsOptionsPanelController;
import org.openide.util.NbPreferences;

/**
 * The traits of one panicle, from its structure and grains result files. The main axis is the
 * path between the two Generating vertices; secondary axes leave it, tertiary axes leave
 * secondary ones and quaternary axes leave tertiary ones. Each axis runs from the vertex it
 * leaves to the farthest end of its branch. Lengths are in the unit of the preference "cminreal"
 * (the length of one pixel) when it holds a number, areas in its square; else in pixels.
 */
public class Report {

    private GraphModel gm;
    private final ParticlesModel pm;
    private File imagefile;
    private final double unit;

    /** An axis: its path (from the vertex it leaves) and the axes that leave it. */
    private class Axis {

        final Path path;
        final ArrayList<Axis> children = new ArrayList<Axis>();
        int ends;

        Axis(Path path) {
            this.path = path;
        }

        double length() {
            return path.getLength() * unit;
        }
    }

    public Report(org.w3c.dom.Element graph, org.w3c.dom.Element particles) {
        gm = graph != null ? new GraphModel(graph) : new GraphModel();
        pm = particles != null ? new ParticlesModel(particles) : null;
        String cminreal = NbPreferences.forModule(RiceOptionsOptionsPanelController.class).get("cminreal", "");
        unit = BasicMath.isdouble(cminreal) ? Double.parseDouble(cminreal) : 1;
    }

    public void setImagefile(File imagefile) {
        this.imagefile = imagefile;
    }

    /** Never null: an empty model stands for a missing graph. */
    public GraphModel getGraphModel() {
        return gm != null ? gm : new GraphModel();
    }

    /** null drops the graph: its columns are left empty. */
    public void setGm(GraphModel gm) {
        this.gm = gm;
    }

    private Path mainAxis() {
        Vertex root = gm.getRoot();
        if (root == null) {
            return new Path();
        }
        BranchModel bm = new BranchModel(root, null, gm);
        bm.calcpath();
        return bm.getStart2endPath().isEmpty() ? new Path() : bm.getStart2endPath().get(0);
    }

    /**
     * The axes leaving the inner vertices of path, in path order, each with the axes that leave
     * it, down to the given depth.
     */
    private ArrayList<Axis> axesLeaving(Path path, int depth) {
        ArrayList<Axis> axes = new ArrayList<Axis>();
        Set<Vertex> on = new HashSet<Vertex>(path);
        for (int i = 1; i < path.size() - 1; i++) {
            Vertex v = path.get(i);
            for (Vertex n : gm.getNeighbors(v)) {
                if (on.contains(n)) {
                    continue;
                }
                BranchModel bm = new BranchModel(n, v, gm);
                bm.calcpath();
                Path best = bm.getPathTo(n);
                int ends = 0;
                for (Vertex b : bm.getVertices()) {
                    if (gm.getNeighbors(b).size() == 1) {
                        ends++;
                    }
                    Path p = bm.getPathTo(b);
                    if (p.getLength() > best.getLength()) {
                        best = p;
                    }
                }
                best.add(0, v);
                Axis axis = new Axis(best);
                axis.ends = ends;
                if (depth > 1) {
                    axis.children.addAll(axesLeaving(best, depth - 1));
                }
                axes.add(axis);
            }
        }
        return axes;
    }

    /** Distance along path from its start to v. */
    private static double along(Path path, Vertex v) {
        double d = 0;
        for (int i = 1; i < path.size() && path.get(i - 1) != v; i++) {
            d += path.get(i - 1).distance(path.get(i));
        }
        return d;
    }

    /** Mean distance along path between the distinct vertices the axes leave from. */
    private double meanInterval(Path path, List<Axis> axes) {
        ArrayList<Double> positions = new ArrayList<Double>();
        for (Axis a : axes) {
            double d = along(path, a.path.get(0));
            if (!positions.contains(d)) {
                positions.add(d);
            }
        }
        if (positions.size() < 2) {
            return 0;
        }
        positions.sort(null);
        return (positions.get(positions.size() - 1) - positions.get(0)) / (positions.size() - 1) * unit;
    }

    private static String f(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private String spikelets() {
        if (pm != null) {
            return String.valueOf(pm.getProportionalitySum());
        }
        if (gm == null) {
            return "";
        }
        int ends = 0;
        Vertex root = gm.getRoot();
        for (Vertex v : gm.getVertices()) {
            if (gm.getNeighbors(v).size() == 1 && v != root) {
                ends++;
            }
        }
        return String.valueOf(ends);
    }

    /**
     * PA_length,PA_diameter,Node_nb,SA_nb,SA_average,SA_int,TA_nb,TA_average,TA_int,QA_nb,Sp_nb
     */
    public String generateReport2() {
        if (gm == null) {
            return ",,,,,,,,,," + spikelets();
        }
        Path main = mainAxis();
        ArrayList<Axis> secondary = axesLeaving(main, 3);
        int nodes = 0;
        for (int i = 1; i < main.size() - 1; i++) {
            nodes += gm.getNeighbors(main.get(i)).size() >= 3 ? 1 : 0;
        }
        double saLength = 0, taLength = 0, taIntervals = 0;
        int taCount = 0, qaCount = 0, taGroups = 0;
        for (Axis sa : secondary) {
            saLength += sa.length();
            for (Axis ta : sa.children) {
                taLength += ta.length();
                taCount++;
                qaCount += ta.children.size();
            }
            if (sa.children.size() >= 2) {
                taIntervals += meanInterval(sa.path, sa.children);
                taGroups++;
            }
        }
        double diameter = diameter(main);
        return f(main.getLength() * unit) + "," + (diameter < 0 ? "" : f(diameter)) + "," + nodes + ","
                + secondary.size() + "," + f(secondary.isEmpty() ? 0 : saLength / secondary.size()) + "," + f(meanInterval(main, secondary)) + ","
                + taCount + "," + f(taCount == 0 ? 0 : taLength / taCount) + "," + f(taGroups == 0 ? 0 : taIntervals / taGroups) + ","
                + qaCount + "," + spikelets();
    }

    /**
     * One line per secondary axis: prefix, then SA,SA_length,node,TA_nb,Sp_nb,SA_int, then its
     * tertiary axes (TA,TA_length,QA_nb,Sp_nb,TA_int) and their quaternary axes
     * (QA,QA_length,Sp_nb,QA_int), several axes' values joined by ';'. SA_int, TA_int and QA_int
     * are the distances from the previous axis' node (or the parent axis' start). Only the prefix
     * when there is no secondary axis.
     */
    public String generateReport3(String prefix) {
        if (gm == null) {
            return prefix;
        }
        Path main = mainAxis();
        ArrayList<Axis> secondary = axesLeaving(main, 3);
        if (secondary.isEmpty()) {
            return prefix;
        }
        StringBuilder lines = new StringBuilder();
        double previous = 0;
        for (int s = 0; s < secondary.size(); s++) {
            Axis sa = secondary.get(s);
            double at = along(main, sa.path.get(0));
            String[] ta = new String[5];
            String[] qa = new String[4];
            java.util.Arrays.fill(ta, "");
            java.util.Arrays.fill(qa, "");
            double taPrevious = 0;
            int q = 0;
            for (int t = 0; t < sa.children.size(); t++) {
                Axis tertiary = sa.children.get(t);
                double taAt = along(sa.path, tertiary.path.get(0));
                join(ta, String.valueOf(t + 1), f(tertiary.length()), String.valueOf(tertiary.children.size()),
                        String.valueOf(tertiary.ends), f((taAt - taPrevious) * unit));
                taPrevious = taAt;
                double qaPrevious = 0;
                for (Axis quaternary : tertiary.children) {
                    double qaAt = along(tertiary.path, quaternary.path.get(0));
                    join(qa, String.valueOf(++q), f(quaternary.length()), String.valueOf(quaternary.ends), f((qaAt - qaPrevious) * unit));
                    qaPrevious = qaAt;
                }
            }
            if (s > 0) {
                lines.append('\n');
            }
            lines.append(prefix).append(s + 1).append(',').append(f(sa.length())).append(',').append(main.indexOf(sa.path.get(0)) + 1)
                    .append(',').append(sa.children.size()).append(',').append(sa.ends).append(',').append(f((at - previous) * unit))
                    .append(',').append(String.join(",", ta)).append(',').append(String.join(",", qa));
            previous = at;
        }
        return lines.toString();
    }

    private static void join(String[] columns, String... values) {
        for (int i = 0; i < values.length; i++) {
            columns[i] = columns[i].isEmpty() ? values[i] : columns[i] + ";" + values[i];
        }
    }

    /**
     * Mean thickness of the panicle across the main axis, measured on the image at every pixel
     * step along the axis; -1 without an image.
     */
    private double diameter(Path main) {
        if (imagefile == null || main.size() < 2) {
            return -1;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(imagefile);
        } catch (IOException ex) {
            return -1;
        }
        if (image == null) {
            return -1;
        }
        int[][] g = BinaryImage.grey(image);
        double[][] levels = new double[g.length][g[0].length];
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[r].length; c++) {
                levels[r][c] = g[r][c];
            }
        }
        int threshold = BinaryImage.otsu(levels);
        // the panicle is the class that most points of the main axis fall in
        int below = 0, samples = 0;
        ArrayList<double[]> steps = new ArrayList<double[]>();
        for (int i = 1; i < main.size(); i++) {
            Point a = main.get(i - 1), b = main.get(i);
            double length = a.distance(b);
            for (double t = 0; t < length; t += 1) {
                double x = a.x + (b.x - a.x) * t / length, y = a.y + (b.y - a.y) * t / length;
                steps.add(new double[]{x, y, -(b.y - a.y) / length, (b.x - a.x) / length});
                if (inside(g, x, y)) {
                    samples++;
                    below += g[(int) y][(int) x] <= threshold ? 1 : 0;
                }
            }
        }
        boolean dark = below * 2 >= samples;
        double total = 0;
        int counted = 0;
        for (double[] s : steps) {
            if (!inside(g, s[0], s[1]) || (g[(int) s[1]][(int) s[0]] <= threshold) != dark) {
                continue;
            }
            int width = 1;
            for (int side = -1; side <= 1; side += 2) {
                for (int k = 1;; k++) {
                    double x = s[0] + side * k * s[2], y = s[1] + side * k * s[3];
                    if (!inside(g, x, y) || (g[(int) y][(int) x] <= threshold) != dark) {
                        break;
                    }
                    width++;
                }
            }
            total += width;
            counted++;
        }
        return counted == 0 ? 0 : total / counted * unit;
    }

    private static boolean inside(int[][] g, double x, double y) {
        return x >= 0 && y >= 0 && y < g.length && x < g[0].length;
    }

    /**
     * Traits of one grain: length, width, area, perimeter, circularity, compactness, ellipticity,
     * AR; NaN where the grain has no axis anchors.
     */
    private double[] traits(Particle p) {
        ArrayList<Point> contour = p.getContour();
        double area = 0, perimeter = 0;
        for (int i = 0; i < contour.size(); i++) {
            Point a = contour.get(i), b = contour.get((i + 1) % contour.size());
            area += (double) a.x * b.y - (double) b.x * a.y;
            perimeter += a.distance(b);
        }
        area = Math.abs(area) / 2;
        double circularity = perimeter == 0 ? 0 : 4 * Math.PI * area / (perimeter * perimeter);
        double compactness = area == 0 ? 0 : perimeter * perimeter / area;
        double length = Double.NaN, width = Double.NaN, ellipticity = Double.NaN, ar = Double.NaN;
        if (p.getMajorAxisAnchorPoint1() != null && p.getMajorAxisAnchorPoint2() != null
                && p.getMinorAxisAnchorPoint1() != null && p.getMinorAxisAnchorPoint2() != null) {
            double l = p.getMajorAxisAnchorPoint1().distance(p.getMajorAxisAnchorPoint2());
            double w = p.getMinorAxisAnchorPoint1().distance(p.getMinorAxisAnchorPoint2());
            length = l * unit;
            width = w * unit;
            ellipticity = l == 0 ? 0 : (l - w) / l;
            ar = w == 0 ? 0 : l / w;
        }
        return new double[]{length, width, area * unit * unit, perimeter * unit, circularity, compactness, ellipticity, ar};
    }

    /** The values after a comma each, a NaN as an empty column. */
    private static String columns(double[] values) {
        StringBuilder sb = new StringBuilder();
        for (double v : values) {
            sb.append(',').append(Double.isNaN(v) ? "" : f(v));
        }
        return sb.toString();
    }

    /**
     * Sp_nb, then the means over the grains (hand-added ones left out) of Sp_length, Sp_width,
     * Sp_area, Sp_primeter, Sp_circularity, Sp_compactness, Sp_ellipticity and Sp_AR; a mean
     * stays empty where no grain has that trait.
     */
    public String GetSumParticlesReport() {
        if (pm == null) {
            return ",,,,,,,,";
        }
        double[] sums = new double[8];
        int[] counts = new int[8];
        for (Particle p : pm.getparticles()) {
            if (p.isDummy()) {
                continue;
            }
            double[] values = traits(p);
            for (int i = 0; i < 8; i++) {
                if (!Double.isNaN(values[i])) {
                    sums[i] += values[i];
                    counts[i]++;
                }
            }
        }
        double[] means = new double[8];
        for (int i = 0; i < 8; i++) {
            means[i] = counts[i] == 0 ? Double.NaN : sums[i] / counts[i];
        }
        return pm.getProportionalitySum() + columns(means);
    }

    /** A header line, then one line per grain: its number, Sp_nb and its traits. */
    public String GetParticlesReport() {
        StringBuilder sb = new StringBuilder("grain,Sp_nb,Sp_length,Sp_width,Sp_area,Sp_primeter,Sp_circularity,Sp_compactness,Sp_ellipticity,Sp_AR\n");
        if (pm == null) {
            return sb.toString();
        }
        for (int i = 0; i < pm.size(); i++) {
            Particle p = pm.getparticles().get(i);
            sb.append(i + 1).append(',').append((int) p.getProportionality()).append(columns(traits(p))).append('\n');
        }
        return sb.toString();
    }
}
