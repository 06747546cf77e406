package com.alvarel.blecore.opencv;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's answer-sheet recognizer (com.alvarel.blecore.opencv.OpenCVHelper). It
 * holds only the member the app calls, recognize(outPath, total, bitmap), and reads the photo with
 * plain image processing instead of OpenCV:
 * <ul>
 * <li>the photo is binarized with an Otsu threshold, and the black-and-white sheet is written to
 * outPath as JPEG;</li>
 * <li>the horizontal bands of ink, top to bottom, are the sheet's lines: the first is the header,
 * whose mark in the right half means page 2 (else page 1); each following band is one student
 * row;</li>
 * <li>in a row, the left fifth is the name column and the rest is a score scale from 0 to total:
 * the centre of the ink there gives the score, and score / total gives the level score_line
 * (1 = A from 85 %, 2 = B from 70 %, 3 = C from 60 %, 4 = D below; 0 when the row has no mark).</li>
 * </ul>
 * The answer is {"pageOrder":n,"listData":[{"line_number","score","score_line","evaluate"}...]},
 * or {"Message":"reason"} when the photo cannot be read.
 */
public class OpenCVHelper {

    private static final int SAMPLE_SIZE = 600;
    private static final float NAME_COLUMN = 0.2f;

    public String recognize(String outPath, int total, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
            return error("图片无法读取，请重新拍照");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / SAMPLE_SIZE);
        int sw = width / step;
        int sh = height / step;

        // Luminance on a sampled grid.
        int[][] lum = new int[sh][sw];
        int[] row = new int[width];
        int[] histogram = new int[256];
        for (int y = 0; y < sh; y++) {
            bitmap.getPixels(row, 0, width, 0, y * step, width, 1);
            for (int x = 0; x < sw; x++) {
                int l = luminance(row[x * step]);
                lum[y][x] = l;
                histogram[l]++;
            }
        }
        int threshold = otsuThreshold(histogram, sw * sh);
        if (threshold < 0) {
            return error("图片对比度太低，请重新拍照");
        }

        List<int[]> bands = findInkBands(lum, sw, sh, threshold);
        if (bands.size() < 2) {
            return error("未识别到答题卡，请重新拍照");
        }

        try {
            writeBinarized(bitmap, threshold, outPath);
        } catch (IOException e) {
            return error("图片保存失败");
        }

        try {
            JSONObject result = new JSONObject();
            int[] header = bands.get(0);
            float headerCentre = inkCentre(lum, header, 0, sw, threshold);
            result.put("pageOrder", headerCentre > sw / 2f ? 2 : 1);

            JSONArray list = new JSONArray();
            int scaleStart = (int) (sw * NAME_COLUMN);
            int scaleWidth = Math.max(1, sw - scaleStart);
            for (int i = 1; i < bands.size(); i++) {
                JSONObject line = new JSONObject();
                line.put("line_number", i);
                float centre = inkCentre(lum, bands.get(i), scaleStart, sw, threshold);
                if (centre < 0 || total <= 0) {
                    line.put("score", "");
                    line.put("score_line", 0);
                } else {
                    int score = Math.round(total * (centre - scaleStart) / scaleWidth);
                    score = Math.max(0, Math.min(total, score));
                    line.put("score", String.valueOf(score));
                    line.put("score_line", level((float) score / total));
                }
                line.put("evaluate", "");
                list.put(line);
            }
            result.put("listData", list);
            return result.toString();
        } catch (JSONException e) {
            return error("识别失败");
        }
    }

    private static int luminance(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (299 * r + 587 * g + 114 * b) / 1000;
    }

    /**
     * The grey level that best splits the histogram into ink and paper, or -1 for a flat image.
     */
    private static int otsuThreshold(int[] histogram, int count) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumBackground = 0;
        int weightBackground = 0;
        double bestVariance = 0;
        int best = -1;
        for (int t = 0; t < 256; t++) {
            weightBackground += histogram[t];
            if (weightBackground == 0) {
                continue;
            }
            int weightForeground = count - weightBackground;
            if (weightForeground == 0) {
                break;
            }
            sumBackground += (long) t * histogram[t];
            double meanBackground = (double) sumBackground / weightBackground;
            double meanForeground = (double) (sum - sumBackground) / weightForeground;
            double variance = (double) weightBackground * weightForeground
                    * (meanBackground - meanForeground) * (meanBackground - meanForeground);
            if (variance > bestVariance) {
                bestVariance = variance;
                best = t + 1;
            }
        }
        return best;
    }

    /**
     * Runs of sampled rows that hold ink, as {top, bottom} (bottom exclusive). Near runs are merged
     * and very thin ones dropped.
     */
    private static List<int[]> findInkBands(int[][] lum, int sw, int sh, int threshold) {
        List<int[]> raw = new ArrayList<int[]>();
        int start = -1;
        for (int y = 0; y <= sh; y++) {
            boolean ink = false;
            if (y < sh) {
                int dark = 0;
                for (int x = 0; x < sw; x++) {
                    if (lum[y][x] < threshold) {
                        dark++;
                    }
                }
                float ratio = (float) dark / sw;
                // A row that is nearly all dark is background or a border, not a line of the sheet.
                ink = ratio > 0.01f && ratio < 0.9f;
            }
            if (ink && start < 0) {
                start = y;
            } else if (!ink && start >= 0) {
                raw.add(new int[]{start, y});
                start = -1;
            }
        }
        int minGap = Math.max(1, sh / 200);
        int minHeight = Math.max(1, sh / 300);
        List<int[]> bands = new ArrayList<int[]>();
        for (int[] band : raw) {
            if (!bands.isEmpty() && band[0] - bands.get(bands.size() - 1)[1] < minGap) {
                bands.get(bands.size() - 1)[1] = band[1];
            } else {
                bands.add(band);
            }
        }
        List<int[]> kept = new ArrayList<int[]>();
        for (int[] band : bands) {
            if (band[1] - band[0] >= minHeight) {
                kept.add(band);
            }
        }
        return kept;
    }

    /**
     * The mean x of the ink of a band between fromX and toX, or -1 when there is none.
     */
    private static float inkCentre(int[][] lum, int[] band, int fromX, int toX, int threshold) {
        long sumX = 0;
        int count = 0;
        for (int y = band[0]; y < band[1]; y++) {
            for (int x = fromX; x < toX; x++) {
                if (lum[y][x] < threshold) {
                    sumX += x;
                    count++;
                }
            }
        }
        return count == 0 ? -1 : (float) sumX / count;
    }

    private static int level(float ratio) {
        if (ratio >= 0.85f) {
            return 1;
        } else if (ratio >= 0.70f) {
            return 2;
        } else if (ratio >= 0.60f) {
            return 3;
        }
        return 4;
    }

    private static void writeBinarized(Bitmap bitmap, int threshold, String outPath) throws IOException {
        if (outPath == null) {
            throw new IOException("no output path");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                row[x] = luminance(row[x]) < threshold ? 0xFF000000 : 0xFFFFFFFF;
            }
            out.setPixels(row, 0, width, 0, y, width, 1);
        }
        FileOutputStream stream = new FileOutputStream(outPath);
        try {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                throw new IOException("cannot write " + outPath);
            }
        } finally {
            stream.close();
            out.recycle();
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("Message", message).toString();
        } catch (JSONException e) {
            return "{\"Message\":\"" + message + "\"}";
        }
    }
}
