/*
 * Cuts one fixed-size shard out of a large file into its own temporary file so the parts can be
 * handled one at a time. getSplitFile copies shard n, counting from 1, and returns the new file,
 * or null when opening, creating or reading fails.
 */
package com.eldanix.base.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * 文件读写 split 大文件分拆
 */
public class QDFileAccess implements Serializable {

    /**
     * Shard size, 0x100000 = 1,048,576 bytes; it is a multiple of the 1024-byte copy buffer, so
     * every read inside a shard ends exactly on a boundary.
     */
    public static final int SPLIT_FILE_SIZE = 0x100000;

    public static File getSplitFile(File inputFile, int count4FilePointerOffset, int totalShards) {
        File tempFile = null;
        try {
            RandomAccessFile readFile = new RandomAccessFile(inputFile, "r");
            // The chunk file is named after the shard number in the external storage root; an
            // older file with that name is deleted first, so calling twice for one shard
            // overwrites it.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + count4FilePointerOffset + ".chunk";

            tempFile = new File(path);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
            RandomAccessFile writeFile = new RandomAccessFile(tempFile, "rw");

            byte[] buf = new byte[1024];
            int len = 0;

            // Shard numbers start at 1; shard 3 starts at 2 × 1,048,576 = 2,097,152 and, unless it
            // is the last, ends at 3,145,728.
            long nCurrentPart = count4FilePointerOffset - 1;
            long length = nCurrentPart * SPLIT_FILE_SIZE;

            long endPointer;
            if (count4FilePointerOffset == totalShards) {
                endPointer = inputFile.length();
            }
            else {
                endPointer = length + SPLIT_FILE_SIZE;
            }

            readFile.seek(length);
            // 读到超出本分片结尾的块不再写入
            while ((len = readFile.read(buf)) != -1) {
                // The check runs after each read: a read ending exactly at endPointer is still
                // written, and the next read passes it and stops the copy, so a middle shard gets
                // exactly SPLIT_FILE_SIZE bytes.
                if (endPointer < readFile.getFilePointer()) {
                    break;
                }
                writeFile.write(buf, 0, len);
            }

            readFile.close();
            writeFile.close();
            return tempFile;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
