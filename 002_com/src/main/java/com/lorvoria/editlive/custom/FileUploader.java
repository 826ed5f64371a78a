package com.lorvoria.editlive.custom;

import java.io.File;

public interface FileUploader {
    /** uploads the file and returns the resulting file path */
    String uploadFile(File file);
}
