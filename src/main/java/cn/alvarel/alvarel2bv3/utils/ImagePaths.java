package cn.alvarel.alvarel2bv3.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photographed answer sheets of one scan-marking run, shared between the camera, the
 * recognition screen (PicturePixActivity) and the result screen (WorkDetailActivity), which
 * uploads the output images and clears the lists when the run is submitted. Index i of each list
 * belongs to page i.
 */
public class ImagePaths {

    /**
     * Paths of the photos as taken by the camera.
     */
    public static List<String> photoPaths = new ArrayList<>();

    /**
     * Paths of the processed page images that recognition writes; these are the images uploaded.
     */
    public static List<String> outputPaths = new ArrayList<>();

    /**
     * Recognition results, one JSON string per page.
     */
    public static List<String> recognizeResults = new ArrayList<>();
}
