package com.solritia.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Copies the bytes of srcFilePath into dstFilePath and returns true on success; being private,
     * it is reached only through copyFileToDir.
     */
    private static boolean copyFiles(String srcFilePath, String dstFilePath, boolean overwrite) {        
        File ofile = new File(dstFilePath);
        if (!ofile.exists()) {
            try {
                File dir = new File(ofile.getParent());
                // mkdirs returns false both when the parent already exists and when it cannot be
                // made, so the empty file is then created directly; when mkdirs does make the
                // parent, the file itself is left for the output stream to create.
                if (!dir.mkdirs()) {
                    if (!ofile.createNewFile()) {
                        return false;
                    }
                }
            } 
            catch (IOException e) {
                Log.e(TAG, "cannot create new file", e);
                return false;
            }
        }
        else if (ofile.exists() && !overwrite) {
            Log.w(TAG, "dst file exists");
            return false;
        }

        FileInputStream srcInputStream = null;
        FileOutputStream dstOutputStream = null;

        try {
            srcInputStream = new FileInputStream(srcFilePath);
            // Opening without append truncates an existing destination, which is how overwrite
            // replaces the old content.
            dstOutputStream = new FileOutputStream(dstFilePath);
            
            byte[] buffer = new byte[1024];
            int length;
            while((length = srcInputStream.read(buffer)) != -1) {
                dstOutputStream.write(buffer, 0, length);
            }
            dstOutputStream.flush();
        } 
        catch (FileNotFoundException e) {
            Log.e(TAG, "cannot find file file", e);
            return false;
        }
        catch (IOException e) {
            Log.e(TAG, "cannot read/write streams", e);
            return false;
        }
        finally {
            // Close failures are swallowed so they cannot change the result already decided above.
            if (srcInputStream != null) {
                try {srcInputStream.close();} catch (IOException e) {}
            }
            if (dstOutputStream != null) {
                try {dstOutputStream.close();} catch (IOException e) {}
            }
        }

        return true;
    }

    /**
     * Prepares dstFilePath by the same rules as copyFiles but writes nothing; returns null when
     * the file cannot be created or exists without overwrite. When mkdirs has just made the
     * parent, the returned File does not exist yet.
     */
    public static File getWritableFile(String dstFilePath, boolean overwrite) {
        File ofile = new File(dstFilePath);
        if (!ofile.exists()) {
            try {
                File dir = new File(ofile.getParent());
                if (!dir.mkdirs()) {
                    if (!ofile.createNewFile()) {
                        return null;
                    }
                }
            } 
            catch (IOException e) {
                Log.e(TAG, "cannot create new file", e);
                return null;
            }
        }
        else if (ofile.exists() && !overwrite) {
            Log.w(TAG, "dst file exists");
            return null;
        }
        
        return ofile;
    }
    
    @Deprecated
    public static boolean byteArrayToFile(byte[] bytes, String dstFilePath, boolean overwrite) {        
        File ofile = new File(dstFilePath);
        if (!ofile.exists()) {
            try {
                File dir = new File(ofile.getParent());
                if (!dir.mkdirs()) {
                    if (!ofile.createNewFile()) {
                        return false;
                    }
                }
            } 
            catch (IOException e) {
                Log.e(TAG, "cannot create new file", e);
                return false;
            }
        }
        else if (ofile.exists() && !overwrite) {
            Log.w(TAG, "dst file exists");
            return false;
        }

        FileOutputStream dstOutputStream = null;

        try {
            dstOutputStream = new FileOutputStream(dstFilePath);
            
            // The whole array goes out in one write, so the caller must hold the full content in
            // memory.
            dstOutputStream.write(bytes);
            dstOutputStream.flush();
            System.gc();
        } 
        catch (FileNotFoundException e) {
            Log.e(TAG, "cannot find file file", e);
            return false;
        }
        catch (IOException e) {
            Log.e(TAG, "cannot read/write streams", e);
            return false;
        }
        finally {
            if (dstOutputStream != null) {
                try {dstOutputStream.close();} catch (IOException e) {}
            }
        }

        return true;
    }

    /**
     * Drains srcInputStream into dstFilePath with the same destination rules as copyFiles, 1024
     * bytes at a time.
     */
    public static boolean streamToFile(InputStream srcInputStream, String dstFilePath, boolean overwrite) {
        
        if (srcInputStream == null) {
            Log.e(TAG, "input stream is null");
            return false;
        }
        
        File ofile = new File(dstFilePath);
        if (!ofile.exists()) {
            try {
                File dir = new File(ofile.getParent());
                if (!dir.mkdirs()) {
                    if (!ofile.createNewFile()) {
                        return false;
                    }
                }
            } 
            catch (IOException e) {
                Log.e(TAG, "cannot create new file", e);
                return false;
            }
        }
        else if (ofile.exists() && !overwrite) {
            Log.w(TAG, "dst file exists");
            return false;
        }

        Log.d(TAG, "Writing file to path: " + dstFilePath);
        
        // From here on this method closes srcInputStream whatever the outcome; on the early
        // returns above, the stream stays open and the caller must close it.
        FileOutputStream dstOutputStream = null;

        try {
            dstOutputStream = new FileOutputStream(dstFilePath);            
            byte[] buffer = new byte[1024];
            int length;
            while((length = srcInputStream.read(buffer)) != -1) {
                dstOutputStream.write(buffer, 0, length);
            }
            dstOutputStream.flush();
            System.gc();
        } 
        catch (FileNotFoundException e) {
            Log.e(TAG, "cannot find file file", e);
            return false;
        }
        catch (IOException e) {
            Log.e(TAG, "cannot read/write streams", e);
            return false;
        }
        finally {
            if (dstOutputStream != null) {
                try {dstOutputStream.close();} catch (IOException e) {}
            }
            if (srcInputStream != null) {
                try {srcInputStream.close();} catch (IOException e) {}
            }
        }

        return true;
    }

    /**
     * Returns an open stream the caller must close, or null when the path is missing or cannot be
     * opened for reading, such as a directory.
     */
    public static InputStream getFileInputStream(String srcFilePath) {
    	InputStream in = null;

    	try {
            in = new FileInputStream(srcFilePath);
        } 
        catch (FileNotFoundException e) {
            Log.e(TAG, "cannot get is from file!");
            return null;
        }

        return in;
    }
    
    @Deprecated
    public static byte[] fileToByteArray(String srcFilePath) {
        ByteArrayOutputStream byteOutputStream;
        FileInputStream srcInputStream = null;
                
        File file = new File(srcFilePath);
        byteOutputStream = new ByteArrayOutputStream();
        try {
            srcInputStream = new FileInputStream(file);
            
            byte[] buffer = new byte[1024];
            int length;
            while((length = srcInputStream.read(buffer)) != -1) {
                byteOutputStream.write(buffer, 0, length);
            }
            byteOutputStream.flush();
        } 
        catch (IOException e) {
            // A read error, including a missing file, is only logged: the bytes read so far are
            // still returned, so a missing file yields an empty array, never null.
            Log.e(TAG, "cannot read from input stream to byte array");
        }
        finally {
            if (srcInputStream != null) {
                try {srcInputStream.close();} catch (IOException e) {}
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still works.
            try {byteOutputStream.close();} catch (IOException e) {}
        }
        
        return byteOutputStream.toByteArray();
    }
    

    /**
     * Copies srcFilePath into dstDirPath under its own file name, creating the directory when
     * missing, and returns the new file's path or null.
     */
    public static String copyFileToDir(String srcFilePath, String dstDirPath, boolean overwrite) {        
        File ofile = new File(dstDirPath);
        if (!ofile.exists()) {
            boolean mkdirs = ofile.mkdirs();
            if (!mkdirs) {
                return null;
            }
        }
        
        // The separator keeps the name from being glued to the directory: "/tmp/x" with "/a/b.png"
        // gives "/tmp/x/b.png".
        if (!dstDirPath.endsWith(File.separator)) {
            dstDirPath += File.separator;
        }

        String dstFilePath = dstDirPath + FileUtils.getFileNameFromFilePath(srcFilePath);
        boolean success = copyFiles(srcFilePath, dstFilePath, overwrite);
        if (success) {
            return dstDirPath + FileUtils.getFileNameFromFilePath(srcFilePath);
        }
        else {
            return null;
        }
    }

    /**
     * Returns the text after the last "/"; a slash at index 0 is not treated as a separator, so
     * "/a.txt" comes back unchanged, "dir/f.txt" gives "f.txt" and "dir/" gives an empty string.
     */
    public static String getFileNameFromFilePath(String filePath) {
        String fileName = filePath;
        int indexOfLastSlash = filePath.lastIndexOf("/");
        if (indexOfLastSlash > 0) {
            fileName = filePath.substring(indexOfLastSlash + 1, filePath.length());
        }
        return fileName;
    }

    /**
     * Keeps everything up to and including the last "/", so "dir/sub/f.txt" gives "dir/sub/"; with
     * no slash past index 0 the whole input is returned, not an empty string.
     */
    public static String getPathFromFilePath(String filePath) {
        String path = filePath;
        int indexOfLastSlash = filePath.lastIndexOf("/");
        if (indexOfLastSlash > 0) {
            path = filePath.substring(0, indexOfLastSlash + 1);
        }
        return path;
    }

    /**
     * True only for an existing entry that is not a directory.
     */
    public static boolean isFileExists(String filePath) {

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean isDirExists(String filePath) {

        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean isAssetExist(AssetManager am, String fileName) {
        if (fileName.startsWith("file:///android_asset/")) {
            fileName = fileName.substring("file:///android_asset/".length(), fileName.length());
        }

        // Existence is tested by actually opening the asset; any IOException counts as absent, and
        // a stream that did open is closed at once.
        boolean ret = true;
        InputStream in = null;
        try {
            in = am.open(fileName);
        } 
        catch (IOException e) {
            ret = false;
            Log.w(TAG, "Could not open asset " + fileName);
        }
        finally {
            if (in != null) {
                try {in.close();} catch (IOException e) {}
            }
        }
        return ret;
    }

    /**
     * Returns false both when nothing exists at filePath and when the delete fails, as File.delete
     * does for a non-empty directory.
     */
    public static boolean removeFile(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    /**
     * Deletes direct children of parentDir whose names start with prefix, without descending into
     * subdirectories; returns false when parentDir is missing, otherwise true unless some delete
     * failed.
     */
    public static boolean removeFilesStartWith(String prefix, String parentDir) {
        boolean success = false;
        File parentFile = new File(parentDir);
        if (parentFile != null && parentFile.exists()) {
            success = true;
            // listFiles gives null when parentDir is not a directory or cannot be read; nothing is
            // deleted then and the result stays true.
            File[] files = parentFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.startsWith(prefix)) {
                        // Each delete runs before being combined, so one failure does not stop the
                        // remaining deletes.
                        boolean deleteSuccess = file.delete();
                        success = success & deleteSuccess;
                    }
                }
            }
        }

        return success;
    }

    /**
     * Throws RuntimeException when the directory or file cannot be created, and IOException on I/O
     * errors. Once the output is open, both it and the caller's input are closed, whether or not
     * the copy succeeds.
     */
    public static void writeFile(String path, InputStream is) throws IOException {

        File targetFile = new File(path);
        File dirs = new File(targetFile.getParent());
        if (!dirs.exists()) {
            boolean created = dirs.mkdirs();
            if (!created) {
                throw new RuntimeException("Could not create dir: " + dirs.getAbsolutePath());
            }
        }
        // An existing file is kept here and then truncated when opened for writing below, so its
        // old content is replaced, not appended to.
        if (!targetFile.exists()) {
            boolean cret = targetFile.createNewFile();
            if (!cret) {
                throw new RuntimeException("Could not create: " + path);
            }
        }

        //write
        FileOutputStream os = new FileOutputStream(targetFile);

        try {
            byte[] buf = new byte[1024];
            while(true) {
                int bufLen = is.read(buf);
                if (bufLen == -1) {
                    break;
                }
                os.write(buf, 0, bufLen);
            }
            os.flush();
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * Reads a text asset into one string, or returns null on any failure while opening or reading.
     */
    public static String getFileFromAssets(Context context, String filePathInAssets) {
        InputStream is = null;
        BufferedReader br = null;
        String line = null;
        try { 
            if (filePathInAssets.startsWith("file:///android_asset/")) {
                filePathInAssets = filePathInAssets.substring("file:///android_asset/".length(), filePathInAssets.length());
            }
            is = context.getAssets().open(filePathInAssets);

            StringBuffer buf = new StringBuffer();
            // Without a charset argument, InputStreamReader decodes with the platform default
            // charset.
            br = new BufferedReader(new InputStreamReader(is)); 

            // readLine strips line terminators and nothing is put back, so an asset holding "a\nb"
            // is returned as "ab".
            while((line = br.readLine()) != null) {
                buf.append(line);
            }

            return buf.toString();

        } 
        catch(Exception e) {
            Log.e(TAG, "CAUGHT EXCEPTION WHEN READ FROM ASSETS: " + e);
            return null; 
        }
        finally {
            try {
                if (br != null) {br.close();}
                if (is != null) {is.close();}
            }
            catch (Exception e) {
                Log.e(TAG, "CAUGHT EXCEPTION WHEN CLOSING OPENED STREAMS: " + e);
            }
        }
    }

    public static Bitmap getBitmapFromAssets(Context context, String filePathInAssets) {
        InputStream is = null;
        try { 
            if (filePathInAssets.startsWith("file:///android_asset/")) {
                filePathInAssets = filePathInAssets.substring("file:///android_asset/".length(), filePathInAssets.length());
            }
            is = context.getAssets().open(filePathInAssets);
            // decodeStream returns null for data it cannot decode, so a null result means either a
            // missing asset or an undecodable image.
            return BitmapFactory.decodeStream(is);
        } 
        catch(Exception e) {
            Log.e(TAG, "CAUGHT EXCEPTION WHEN READ FROM ASSETS: " + e);
            return null; 
        }
        finally {
            try {
                if (is != null) {is.close();}
            }
            catch (Exception e) {
                Log.e(TAG, "CAUGHT EXCEPTION WHEN CLOSING OPENED STREAMS: " + e);
            }
        }
    }

    /**
     * Copies an asset to targetDirPath plus the asset's file name and returns that path;
     * targetDirPath must end with a separator, because the two are joined directly: "/data/x/" and
     * "img/a.png" give "/data/x/a.png", but "/data/x" gives "/data/xa.png".
     */
    @Deprecated
    public static String copyFileFromAssets(Context context, String assetPath, 
            String targetDirPath) throws IOException {

        InputStream is;
        FileOutputStream os = null;

        // The name is taken before the prefix is stripped; the last path segment is the same
        // either way.
        String targetPath = targetDirPath + getFileNameFromFilePath(assetPath);

        if (assetPath.startsWith("file:///android_asset/")) {
            assetPath = assetPath.substring("file:///android_asset/".length(), assetPath.length());
        }

        // openFd works only for assets stored uncompressed in the package; for others it throws,
        // and that IOException reaches the caller.
        AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
        is = afd.createInputStream();

        try {
            File targetFile = new File(targetPath);
            File dirs = new File(targetFile.getParent());
            if (!dirs.exists()) {
                boolean created = dirs.mkdirs();
                if (!created) {
                    throw new RuntimeException("Could not create dir: " + dirs.getAbsolutePath());
                }
            }
            if (!targetFile.exists()) {
                boolean cret = targetFile.createNewFile();
                if (!cret) {
                    throw new RuntimeException("Could not create: " + targetDirPath);
                }
            }

            //write
            os = new FileOutputStream(targetFile);

            byte[] buf = new byte[1024];
            while(true) {
                int bufLen = is.read(buf);
                if (bufLen == -1) {
                    break;
                }
                os.write(buf, 0, bufLen);
            }
            os.flush();
        } finally {
            if (os != null) {
                os.close();
            }
            // The asset stream and its descriptor are closed even when directory creation or
            // copying throws.
            is.close();
            afd.close();
        }

        return targetPath;
    }

    /**
     * memType is a filesystem path given to StatFs; the result counts free blocks available to the
     * app, not bytes.
     */
    public static int getAvailableMemoryBlocks(String memType) {
        StatFs stat = new StatFs(memType);
        return stat.getAvailableBlocks();
    }

    public static long getAvailableMemorySize(String memType) {
        Log.d(TAG, "path to get avail memory: " + memType);
        StatFs stat = new StatFs(memType);
        long blockSize = stat.getBlockSize();
        long numBlocks = stat.getAvailableBlocks();
        // Both factors are long, so the product cannot overflow int: 4096-byte blocks times
        // 1,000,000 blocks is 4,096,000,000 bytes, which the log shows as 3906 Mb after integer
        // division.
        long avMem = blockSize * numBlocks;
        Log.d(TAG, "available memory: " + avMem + "b or " + (avMem / 1024 / 1024) + "Mb");
        return avMem;
    }

    /**
     * Sums file lengths under dir recursively; directory entries themselves add nothing, so an
     * empty directory gives 0.
     */
    public static long sizeOfDirectory(File dir) {
        if (!dir.exists()) {
            String message = dir + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!dir.isDirectory()) {
            String message = dir + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        long size = 0;

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.isDirectory()) {
                size += sizeOfDirectory(file);
            } else {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * Ensures path is a directory, returning true only when it was created here and false when it
     * already existed. A regular file at path is deleted and replaced by a directory; a failed
     * creation throws RuntimeException.
     */
    public static boolean createDirectory(String path) {
        boolean created = false;
        File targetFile = new File(path);
        if (!targetFile.exists()) {
            created = targetFile.mkdirs();
            if (!created) {
                throw new RuntimeException("Could not create dir: " + targetFile.getAbsolutePath());
            }
        }
        // A non-directory reaches this check only when path already existed as a regular file,
        // since a successful mkdirs above leaves a directory.
        if (!targetFile.isDirectory()) {
            targetFile.delete();
            created = targetFile.mkdirs();
            if (!created) {
                throw new RuntimeException("Could not create dir: " + targetFile.getAbsolutePath());
            }
        }

        return created;
    }
}
