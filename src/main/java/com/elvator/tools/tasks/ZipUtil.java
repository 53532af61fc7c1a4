/*
 * Extracts a zip archive into a directory and packs files or directory trees into a new archive,
 * streaming through 8 KB buffers. unzipFile creates the target directory, then writes each entry
 * after checking that its resolved path stays inside that directory. zipFiles opens one output
 * stream and passes each input to the recursive zipFile, which adds one entry per regular file.
 */
package com.elvator.tools.tasks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 缓存大小
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 解压zip到指定路径
     *
     * @param zipPath zip文件
     * @param descDir 要解压的目标文件夹
     * @throws IOException
     */
    public static void unzipFile(File zipPath, String descDir) throws IOException {
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // The trailing separator makes the prefix test exact: a target named out must not accept
        // an entry resolving to out2/x, which a bare startsWith would let through.
        String basePath = pathFile.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        ZipFile zip = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<?> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                String outPath = (descDir + File.separator + zipEntryName);
                File file = new File(outPath);
                // Canonical paths resolve segments such as .., so an entry named ../x lands
                // outside basePath and aborts the whole extraction; files written before it remain
                // on disk.
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Entry is outside of the target dir: " + zipEntryName);
                }
                // Directory entries only create folders; parents of file entries are also created
                // below, since an archive need not list its directories first.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                //判断路径是否存在,不存在则创建文件路径
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    file.createNewFile();
                }

                in = zip.getInputStream(entry);
                //读取压缩包中的文件,并把它输出到硬盘中去
                out = new FileOutputStream(file);
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                // Each entry's streams are closed before the next entry opens them; the finally
                // block closes the last pair again, or whatever an exception left open.
                in.close();
                out.close();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (zip != null) {
                zip.close();
            }
        }
    }

    /**
     * 将文件写入到zip文件中,不含空文件夹
     */
    private static void zipFile(File inputFile, ZipOutputStream out, String rootPath) throws IOException {
        // Each level of recursion appends the separator and this file's name to the parent path,
        // so names inside the archive mirror the folder nesting.
        String path = rootPath + File.separator + inputFile.getName();
        // 如果是文件夹则向下层传递
        if (inputFile.isDirectory()) {
            // A directory adds no entry of its own, so an empty folder leaves nothing in the
            // archive.
            File[] files = inputFile.listFiles();
            for (File file : files) {
                zipFile(file, out, path);
            }
        } else {
            BufferedInputStream fi = null;
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                fi = new BufferedInputStream(new FileInputStream(inputFile), BUFFER_SIZE);
                out.putNextEntry(new ZipEntry(path));
                // 创建一个ZipEntry，并设置Name和其它的一些属性,方法结束时要关闭entry
                while ((len = fi.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                // The current entry must be closed before putNextEntry can start the next one.
                out.closeEntry();
            } finally {
                if (fi != null) {
                    fi.close();
                }
            }
        }
    }

    /**
     * 将多个文件压缩成一个zip文件
     *
     * @param files   文件集合
     * @param outFile 压缩文件名
     * @throws IOException 文件读写错误
     */
    public static void zipFiles(Collection<File> files, File outFile) throws IOException {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE));
            for (File inputFile : files) {
                zipFile(inputFile, out, "");
            }
        } finally {
            if (out != null) {
                // Closing the ZipOutputStream writes the archive's central directory, without
                // which the file is not a readable zip, and it also closes the wrapped file
                // stream.
                out.close();
            }
        }
    }
}
