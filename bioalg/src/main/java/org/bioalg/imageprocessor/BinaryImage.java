/*
 * Static steps that turn an image into foreground parts on grids indexed [row][column]. grey gives
 * the levels, then localThreshold (through boxMean) or otsu splits them into foreground and
 * background. open and fillHoles clean the mask, components splits it into 8-connected parts, mask
 * redraws one part and trace follows its outline. Every grid method reads row 0 for the width, so
 * it needs at least one row.
 */
package org.bioalg.imageprocessor;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Grey levels, thresholds, morphology and connected parts of an image, indexed [row][column].
 * Points of a part are (x = column, y = row).
 */
public abstract class BinaryImage {

    /**
     * The eight neighbours, clockwise on screen with rows growing downward: 0 west, 2 north, 4
     * east, 6 south, with the diagonals between them. Even indices are the four edge neighbours,
     * and d + 4 modulo 8 is the opposite direction.
     */
    private static final int[] DR = {0, -1, -1, -1, 0, 1, 1, 1};
    private static final int[] DC = {-1, -1, 0, 1, 1, 1, 0, -1};

    public static int[][] grey(BufferedImage image) {
        int[][] g = new int[image.getHeight()][image.getWidth()];
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[r].length; c++) {
                int rgb = image.getRGB(c, r);
                // The weights add up to 1000, so the level stays within 0 to 255 and is truncated.
                // Alpha is masked off. For example, pure red gives 255 * 299 / 1000 = 76.
                g[r][c] = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
            }
        }
        return g;
    }

    /** Mean of each pixel's window x window neighbourhood, cut at the borders. */
    public static double[][] boxMean(int[][] g, int window) {
        int h = g.length;
        int w = g[0].length;
        // A summed-area table with an extra zero row and column: sum[r][c] is the total of rows
        // below r and columns below c. It is long because an int would overflow past about 8.4
        // million white pixels.
        long[][] sum = new long[h + 1][w + 1];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                sum[r + 1][c + 1] = g[r][c] + sum[r][c + 1] + sum[r + 1][c] - sum[r][c];
            }
        }
        int half = window / 2;
        double[][] mean = new double[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // The window is clipped at the borders and the divisor is the clipped count. For
                // example, window 5 at (0,0) covers rows 0 to 2 and columns 0 to 2, so it divides
                // by 9. An even window 4 gives half 2, which is a 5 by 5 window.
                int r0 = Math.max(0, r - half), r1 = Math.min(h, r + half + 1);
                int c0 = Math.max(0, c - half), c1 = Math.min(w, c + half + 1);
                mean[r][c] = (double) (sum[r1][c1] - sum[r0][c1] - sum[r1][c0] + sum[r0][c0]) / ((r1 - r0) * (c1 - c0));
            }
        }
        return mean;
    }

    /**
     * Local threshold: a pixel is foreground when it is darker than its window's mean by more
     * than offset, or lighter when lightForeground.
     */
    public static boolean[][] localThreshold(int[][] g, int window, int offset, boolean lightForeground) {
        double[][] mean = boxMean(g, window);
        boolean[][] m = new boolean[g.length][g[0].length];
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[r].length; c++) {
                // The comparisons are strict, so a pixel exactly offset away from the mean is
                // background.
                m[r][c] = lightForeground ? g[r][c] > mean[r][c] + offset : g[r][c] < mean[r][c] - offset;
            }
        }
        return m;
    }

    /** Otsu's threshold of the grey levels: the level that best splits them in two classes. */
    public static int otsu(double[][] g) {
        int[] histogram = new int[256];
        int total = 0;
        for (double[] row : g) {
            for (double v : row) {
                // Values are rounded and clamped into 0 to 255, so out-of-range levels fall into
                // the end bins.
                histogram[Math.max(0, Math.min(255, (int) Math.round(v)))]++;
                total++;
            }
        }
        double sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += i * (double) histogram[i];
        }
        double sumBelow = 0;
        int countBelow = 0;
        double best = -1;
        int threshold = 0;
        for (int t = 0; t < 256; t++) {
            countBelow += histogram[t];
            sumBelow += t * (double) histogram[t];
            int countAbove = total - countBelow;
            // Levels that leave one class empty are skipped. If every pixel has one level, no
            // level qualifies and the result is 0.
            if (countBelow == 0 || countAbove == 0) {
                continue;
            }
            double m0 = sumBelow / countBelow;
            double m1 = (sumAll - sumBelow) / countAbove;
            // This is the between-class variance times the square of the total, and a constant
            // factor does not move the maximum. Because of the strict comparison below, ties keep
            // the lowest level. Levels at or below the threshold form the lower class.
            double between = (double) countBelow * countAbove * (m0 - m1) * (m0 - m1);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /** Erosion then dilation by a square of side size (odd sides are exact, even ones round up). */
    public static boolean[][] open(boolean[][] m, int size) {
        // Size 3 gives radius 1, a 3 by 3 square. Size 4 gives radius 2, a 5 by 5 square. Sizes 0
        // and 1 leave the mask as it is.
        int radius = Math.max(0, size / 2);
        return morph(morph(m, radius, true), radius, false);
    }

    /**
     * A square is applied as a row pass, then a column pass. Erosion keeps a pixel only if its
     * whole clipped window is set; dilation clears a pixel only if its whole window is clear.
     * Pixels outside the image are ignored, so erosion does not eat the border.
     */
    private static boolean[][] morph(boolean[][] m, int radius, boolean erode) {
        int h = m.length;
        int w = m[0].length;
        boolean[][] rows = new boolean[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                rows[r][c] = erode;
                for (int k = Math.max(0, c - radius); k <= Math.min(w - 1, c + radius); k++) {
                    if (m[r][k] != erode) {
                        rows[r][c] = !erode;
                        break;
                    }
                }
            }
        }
        boolean[][] out = new boolean[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                out[r][c] = erode;
                for (int k = Math.max(0, r - radius); k <= Math.min(h - 1, r + radius); k++) {
                    if (rows[k][c] != erode) {
                        out[r][c] = !erode;
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** Sets the background that cannot be reached from the border, the holes of the parts. */
    public static boolean[][] fillHoles(boolean[][] m) {
        int h = m.length;
        int w = m[0].length;
        boolean[][] outside = new boolean[h][w];
        ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // Clear border pixels seed the outside region.
                if ((r == 0 || c == 0 || r == h - 1 || c == w - 1) && !m[r][c]) {
                    outside[r][c] = true;
                    queue.add(new int[]{r, c});
                }
            }
        }
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            // Even directions only, so the outside spreads through edge neighbours. Background
            // that touches the outside only at a corner counts as a hole and is filled.
            for (int d = 0; d < 8; d += 2) {
                int r = p[0] + DR[d], c = p[1] + DC[d];
                if (r >= 0 && c >= 0 && r < h && c < w && !m[r][c] && !outside[r][c]) {
                    outside[r][c] = true;
                    queue.add(new int[]{r, c});
                }
            }
        }
        boolean[][] out = new boolean[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                out[r][c] = !outside[r][c];
            }
        }
        return out;
    }

    /** The 8-connected parts of the foreground, each in raster order. */
    public static ArrayList<ArrayList<Point>> components(boolean[][] m) {
        int h = m.length;
        int w = m[0].length;
        boolean[][] seen = new boolean[h][w];
        ArrayList<ArrayList<Point>> parts = new ArrayList<ArrayList<Point>>();
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                if (!m[r][c] || seen[r][c]) {
                    continue;
                }
                ArrayList<Point> part = new ArrayList<Point>();
                ArrayDeque<Point> queue = new ArrayDeque<Point>();
                // Pixels are marked when queued, so each one enters the queue once.
                seen[r][c] = true;
                queue.add(new Point(c, r));
                while (!queue.isEmpty()) {
                    Point p = queue.poll();
                    part.add(p);
                    for (int d = 0; d < 8; d++) {
                        int rr = p.y + DR[d], cc = p.x + DC[d];
                        if (rr >= 0 && cc >= 0 && rr < h && cc < w && m[rr][cc] && !seen[rr][cc]) {
                            seen[rr][cc] = true;
                            queue.add(new Point(cc, rr));
                        }
                    }
                }
                // Breadth-first order is not raster order. Sorting puts the top-most, then
                // left-most pixel first, and trace starts from it.
                part.sort((a, b) -> a.y != b.y ? a.y - b.y : a.x - b.x);
                parts.add(part);
            }
        }
        return parts;
    }

    /** A mask of the given size holding only the points of part. */
    public static boolean[][] mask(ArrayList<Point> part, int height, int width) {
        boolean[][] m = new boolean[height][width];
        for (Point p : part) {
            // Points outside height by width throw ArrayIndexOutOfBoundsException.
            m[p.y][p.x] = true;
        }
        return m;
    }

    /**
     * The outer boundary of a part, traced clockwise from its first pixel in raster order, as
     * (x = column, y = row) points.
     */
    public static ArrayList<Point> trace(ArrayList<Point> part, boolean[][] m) {
        ArrayList<Point> boundary = new ArrayList<Point>();
        // part must not be empty. Its raster-first pixel has no part pixel to its west or above,
        // so the scan from west starts on background.
        Point start = part.get(0);
        boundary.add(start);
        Point current = start;
        int search = 0;
        int firstMove = -1;
        // The step cap ends the walk even if the stop rule below never holds.
        for (int steps = 0; steps < 4 * part.size() + 8; steps++) {
            int move = -1;
            for (int k = 0; k < 8; k++) {
                int d = (search + k) % 8;
                int r = current.y + DR[d], c = current.x + DC[d];
                if (r >= 0 && c >= 0 && r < m.length && c < m[0].length && m[r][c]) {
                    move = d;
                    break;
                }
            }
            // An isolated pixel has no foreground neighbour, so its boundary is just start.
            if (move < 0) {
                break;
            }
            // The walk stops only when it leaves start a second time in the same direction as the
            // first time. A thin part that passes through start more than once is therefore traced
            // in full.
            if (current.equals(start)) {
                if (firstMove == move) {
                    break;
                }
                if (firstMove < 0) {
                    firstMove = move;
                }
            }
            current = new Point(current.x + DC[move], current.y + DR[move]);
            // start is added once, not again on each return.
            if (!current.equals(start)) {
                boundary.add(current);
            }
            // The next scan begins one step clockwise past the way back to the previous pixel. For
            // example, after moving east (4) the way back is west (0), so the scan starts at 1,
            // north-west.
            search = ((move + 4) % 8 + 1) % 8;
        }
        return boundary;
    }
}
