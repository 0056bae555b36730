/*
 * Helpers for files under the external storage root, which is kept in the static SDPATH with a
 * trailing slash. SDPATH is set only by the constructor. A FileUtils must therefore be constructed
 * before the static isFileExist is used; until then the prefix is null and paths start with
 * "null". The other static methods take full paths and need no instance.
 */
package com.solnorex.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static String SDPATH;

    public String getSDPATH() {
        return SDPATH;
    }

    public static boolean isExistsSDCard() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
    }

    public FileUtils(Context context) {

        // Every construction rewrites this shared static path.
        SDPATH = Environment.getExternalStorageDirectory() + "/";
        System.out.println("缓存文件路径--------->" + SDPATH);
    }

    /**
     * 在SD卡上创建文件
     * @throws IOException
     */
    public File creatSDFile(String fileName) throws IOException {
        // createNewFile returns false rather than failing when the file already exists, and the
        // existing File is returned. Its parent folder must exist; write2SDFromInput creates it
        // first.
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     * @param dirName
     */
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH+ dirName);
        // mkdirs also creates missing parents. Its result is ignored, so the returned File may not
        // exist.
        dir.mkdirs();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     * @param fileName
     * @return
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    public static boolean isFileExist2(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 删除文件
     * @param fileName
     */
    public void del(String fileName) {
        File file = new File(SDPATH + fileName);
        file.delete();
    }

    /**
     * filePath and fileName are joined with no separator, so filePath must end with "/". Returns
     * false if the file is missing or cannot be deleted.
     */
    public static boolean delByPath(String filePath, String fileName) {
        File file = new File(filePath + fileName);
        return file.delete();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            // path is joined straight to fileName, so it must end with "/". For example, "cache/"
            // and "a.jpg" give SDPATH + "cache/a.jpg".
            creatSDDir(path);
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int length;
            // Copies in 4 KiB chunks until read returns -1. input is not closed here, so the
            // caller owns it.
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If creating the file threw, output is still null and this close throws into the
                // inner catch. The method then returns null, or a partly written file if only the
                // copy failed.
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 将字符串写入文件
     * @param str
     * @param path
     */
    public static void writeStringToFile(String str, String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                // Deleting first makes the append-mode writer overwrite the file, and a line break
                // is added after str. IOExceptions are ignored.
                file.delete();
            }
            FileWriter fw = new FileWriter(path, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(str);
            bw.newLine();
            bw.flush();
            fw.close();
        } catch (IOException e) {
        }
    }
}
