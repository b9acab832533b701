package com.zenmeno.bracelet.utils;

import java.io.File;

public class FileTool {
    private static final FileTool instance = new FileTool();

    public static FileTool getInstance() {
        return instance;
    }

    /** the file name in the head-picture folder, the folder made if missing */
    public File createFaceFile(String name) {
        File dir = new File(FileConstant.FILE_HEAD_PORTRAIT);
        dir.mkdirs();
        return new File(dir, name);
    }
}
