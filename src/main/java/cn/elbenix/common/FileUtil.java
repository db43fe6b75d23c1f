/*
 * Groups file helpers: content-type probing, type detection from the extension or the leading
 * bytes, conversions between byte arrays, streams, files and strings, recursive copy, move and
 * delete, and Java serialization to and from files and bytes. fileType(File) prefers the extension
 * and reads the first 50 bytes only when there is none, then matches their hex against
 * FILE_TYPE_MAP. imageType first calls isImage, which decodes the whole file, and then asks
 * ImageIO for the reader's format name. fileMove is built on fileCopy and fileDelete, and
 * streamToFile goes through createFile, so its target must not exist yet. Most failures are
 * rethrown as FileUtilException, while some close errors are only logged through V.logger.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;
import cn.elbenix.common.exception.FileUtilException;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
* <p>Description:文件工具类</p>
*/
public class FileUtil {

    /**
     * Maps an upper-case type name to a hex prefix of the file's leading bytes. fileType(byte[])
     * walks it in HashMap order and returns the first match, so keys that share a value, such as
     * XLS and DOC or EPS and PS, cannot be told apart, and which of them comes back depends on
     * iteration order.
     */
    private static final Map<String, String> FILE_TYPE_MAP = new HashMap<String, String>();

    static { // 全部支持的文件类型
        FILE_TYPE_MAP.put("AMR", "2321414D520A");// AMR
        FILE_TYPE_MAP.put("JPG", "FFD8FF");// JPEG (jpg)
        FILE_TYPE_MAP.put("PNG", "89504E47");// PNG (png)
        FILE_TYPE_MAP.put("GIF", "47494638");// GIF (gif)
        FILE_TYPE_MAP.put("TIF", "49492A00");// TIFF (tif)
        FILE_TYPE_MAP.put("BMP", "424D");// Windows Bitmap (bmp)
        FILE_TYPE_MAP.put("DWG", "41433130");// CAD (dwg)
        FILE_TYPE_MAP.put("HTML", "68746D6C3E");// HTML (html)
        FILE_TYPE_MAP.put("RTF", "7B5C727466");// Rich Text Format (rtf)
        FILE_TYPE_MAP.put("XML", "3C3F786D6C");// XML (xml)
        FILE_TYPE_MAP.put("ZIP", "504B0304");// ZIP Archive (zip)
        FILE_TYPE_MAP.put("RAR", "52617221");// RAR Archive (rar)
        FILE_TYPE_MAP.put("PSD", "38425053");// Photoshop (psd)
        FILE_TYPE_MAP.put("EML", "44656C69766572792D646174653A");// Email [thorough only] (eml)
        FILE_TYPE_MAP.put("DBX", "CFAD12FEC5FD746F");// Outlook Express (dbx)
        FILE_TYPE_MAP.put("PST", "2142444E");// Outlook (pst)
        FILE_TYPE_MAP.put("XLS", "D0CF11E0");// MS Word/Excel (xls.or.doc)
        FILE_TYPE_MAP.put("DOC", "D0CF11E0");// MS Word/Excel (xls.or.doc)
        FILE_TYPE_MAP.put("MDB", "5374616E64617264204A");// MS Access (mdb)
        FILE_TYPE_MAP.put("WPD", "FF575043");// WordPerfect (wpd)
        FILE_TYPE_MAP.put("EPS", "252150532D41646F6265");// Postscript (eps.or.ps)
        FILE_TYPE_MAP.put("PS", "252150532D41646F6265");
        FILE_TYPE_MAP.put("PDF", "255044462D312E");// Adobe Acrobat (pdf)
        FILE_TYPE_MAP.put("QDF", "AC9EBD8F");// Quicken (qdf)
        FILE_TYPE_MAP.put("PWL", "E3828596");// Windows Password (pwl)
        FILE_TYPE_MAP.put("WAV", "57415645");// Wave (wav)
        FILE_TYPE_MAP.put("AVI", "41564920");
        FILE_TYPE_MAP.put("RAM", "2E7261FD");// Real Audio (ram)
        FILE_TYPE_MAP.put("RM", "2E524D46");// Real Media (rm)
        FILE_TYPE_MAP.put("MPG", "000001BA");
        FILE_TYPE_MAP.put("MOV", "6D6F6F76");// Quicktime (mov)
        FILE_TYPE_MAP.put("ASF", "3026B2758E66CF11");// Windows Media (asf)
        FILE_TYPE_MAP.put("MID", "4D546864");// MIDI (mid)
    }

    /**
     * 返回文件类型(使用File库记录)<br>
     * 如：“image/png”
     *
     * @param file
     * @return
     */
    public static final String contentType(File file) {
        try {
            // Files.probeContentType may return null when no type can be determined; I/O errors
            // are wrapped in FileUtilException.
            return Files.probeContentType(file.toPath());
        } catch (IOException e) {
            throw new FileUtilException(e);
        }
    }

    /**
     * 返回文件类型(使用File库记录)<br>
     * 如：“image/png”
     *
     * @param fullName
     * @return
     */
    public static final String contentType(String fullName) {
        try {
            // The string is turned into a Path first, so a malformed path fails in Paths.get with
            // an unchecked exception that is not wrapped.
            return Files.probeContentType(Paths.get(fullName));
        } catch (IOException e) {
            throw new FileUtilException(e);
        }
    }

    /**
     * 获取文件扩展名
     *
     * @param file
     * @return
     */
    public static final String getExtName(File file) {
        String extName = null;
        String name = file.getName();
        if (name.contains(".")) {
            // Takes the text after the last dot and upper-cases it, e.g. "a.tar.gz" gives "GZ"; a
            // name without a dot gives null.
            extName = name.substring(name.lastIndexOf(".") + 1).toUpperCase();
        }
        return extName;
    }

    /**
     * 如果是图片，返回图片格式名
     *
     * @param pic
     * @return
     */
    public static final String imageType(File pic) {
        // Non-images, as judged by a full decode in isImage, return null without looking for a
        // reader.
        if (FileUtil.isImage(pic)) {
            String ext = null;
            // 使用ImageI/o的时候需在ImageInputStream上输入，然后解码
            ImageInputStream iis = null;
            try {

                iis = ImageIO.createImageInputStream(pic);
                // 所有图像阅读器
                Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);
                // No registered reader accepts the stream, so the type is unknown and null is
                // returned.
                if (!iter.hasNext()) {
                    return null;
                }
                // 取第一个
                ImageReader reader = iter.next();
                iis.close(); // 关闭输入流
                // The result is the reader's format name, not the file's extension.
                ext = reader.getFormatName();
                return ext;
            } catch (IOException e) {
                // When reading fails, the upper-cased file extension is returned instead.
                ext = getExtName(pic);
            } finally {
                try {
                    if (iis != null) {
                        iis.close();
                    }
                } catch (IOException e) {
                    V.logger.warn(e, e);
                }
            }
            return ext;
        }
        return null;
    }

    /**
     * 获取文件类型<br>
     * 有扩展名时返回扩展名<br>
     * 否则按照文件二进制内容获取<br>
     *
     * @param file
     * @return
     */
    public static final String fileType(File file) {
        String extName = null;
        byte[] b = new byte[50];
        InputStream is = null;
        try {
            extName = getExtName(file);
            // A non-blank extension wins, so a file named "x.png" reports "PNG" without its
            // content being read.
            if (StringUtil.isNotBlank(extName)) {
                return extName;
            }
            is = new FileInputStream(file);
            // One read of up to 50 bytes; any unread tail keeps its initial zeros, and fileHex
            // turns all 50 bytes into a 100-character string.
            is.read(b);
            extName = fileType(b);

        } catch (IOException e) {
            // The extension here is the same one computed above, which was blank or null, since a
            // non-blank one already returned.
            extName = getExtName(file);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                V.logger.warn(e, e);
            }
        }
        return extName;
    }

    /**
     * 根据字节数据获取文件类型
     *
     * @param b
     * @return
     */
    public static final String fileType(byte[] b) {
        // fileHex returns null for null or empty input, and String.valueOf turns that into the
        // text "null", which matches no prefix, so null is returned.
        String filetypeHex = String.valueOf(fileHex(b));
        Iterator<Map.Entry<String, String>> entryiterator = FILE_TYPE_MAP.entrySet().iterator();
        while (entryiterator.hasNext()) {
            Map.Entry<String, String> entry = entryiterator.next();
            String fileTypeHexValue = entry.getValue();
            // Upper-casing is needed because fileHex emits lower-case hex digits while the map
            // holds upper-case ones.
            if (filetypeHex.toUpperCase().startsWith(fileTypeHexValue)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 是否是图片
     *
     * @param file
     * @return
     */
    public static final boolean isImage(File file) {
        // ImageIO.read returns null for formats it cannot decode; the call on the null image then
        // throws, and the generic catch turns that into false. The whole file is decoded, so the
        // cost grows with image size.
        boolean flag = false;
        try {

            BufferedImage image = ImageIO.read(file);
            int width = image.getWidth();
            int height = image.getHeight();
            if (width == 0 || height == 0) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (IOException e) {
            flag = false;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取文件十六进制码
     *
     * @param b
     * @return
     */
    public static final String fileHex(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input gives null, not an empty string.
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0..255; byte -1 becomes 255 and then "ff",
            // whereas toHexString(-1) on the raw value would give "ffffffff".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // One-digit values are zero-padded, e.g. 10 gives "a" and then "0a", so each byte
            // takes exactly two characters and prefixes line up with byte offsets.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 将byte数组转换为文件
     *
     * @param bytes
     * @param file
     * @return
     */
    public static File bytesToFile(byte[] bytes, File file) {
        // Overwrites an existing file. Parent folders must already exist, or FileOutputStream
        // fails and the error is wrapped in FileUtilException.
        BufferedOutputStream stream = null;
        try {
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
        } catch (Exception e) {
            throw new FileUtilException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    throw new FileUtilException(e);
                }
            }
        }
        return file;
    }

    /**
     * 将byte数组转换为文件
     *
     * @param bytes
     * @param filename
     * @return
     */
    public static File bytesToFile(byte[] bytes, String filename) {
        return bytesToFile(bytes, new File(filename));
    }

    /**
     * 将byte数组转换为文件
     *
     * @param bytes
     * @param filenames
     * @return
     */
    public static File[] bytesToFiles(byte[][] bytes, String[] filenames) {
        // The length of filenames drives the loop, so bytes needs at least as many entries, paired
        // by index.
        File[] files = new File[filenames.length];
        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            files[i] = bytesToFile(bytes[i], filename);
        }
        return files;
    }

    /**
     * 将文件转换为byte数组
     *
     * @param file
     * @return
     */
    public static byte[] fileToBytes(File file) {
        byte[] bytes = null;
        // The whole file is held in memory, read in 100 KB chunks until read returns -1.
        try (FileInputStream fis = new FileInputStream(file)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);
            byte[] b = new byte[100 * 1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                baos.write(b, 0, n);
            }
            fis.close();
            baos.close();
            bytes = baos.toByteArray();
        } catch (Exception e) {
            throw new FileUtilException(e);
        }
        return bytes;
    }

    /**
     * 将文件转换为byte数组
     *
     * @param files
     * @return
     */
    public static byte[][] filesToBytes(File[] files) {
        // Files are read in order into matching indexes; the first failure stops the loop with a
        // FileUtilException.
        byte[][] datas = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            datas[i] = fileToBytes(files[i]);
        }
        return datas;
    }

    /**
     * 文件或文件夹复制<br>
     * 包括文件夹及其内容
     *
     * @param src
     * @param des
     */
    public static void fileCopy(File src, File des) {
        // A missing source is silently ignored.
        if (!src.exists()) {
            return;
        } else if (src.isFile()) {
            // 如果是个文件则进行复制操作
            InputStream ins = null;
            FileOutputStream outs = null;
            try {
                ins = new FileInputStream(src);
                outs = new FileOutputStream(des);
                // Overwrites des and copies in 512 KB chunks, writing only the n bytes each read
                // returns.
                byte[] buffer = new byte[512 * 1024];
                int length;
                while ((length = ins.read(buffer)) != -1) {
                    outs.write(buffer, 0, length);
                }
            } catch (IOException e) {
                throw new FileUtilException(e);
            } finally {
                try {
                    ins.close();
                    outs.flush();
                    outs.close();
                } catch (IOException e) {
                    throw new FileUtilException(e);
                }
            }
        } else {
            // 否则创建一个文件夹再进行循环
            des.mkdirs();
            for (File sf : src.listFiles()) {
                fileCopy(sf, new File(des.getAbsolutePath() + File.separator + sf.getName()));
            }
        }
    }

    /**
     * 文件或文件夹移动<br>
     * 无法直接重命名时，先复制再删除源文件
     *
     * @param src
     * @param des
     */
    public static void fileMove(File src, File des) {
        if (src != null) {
            // The parent folder is created first so the rename does not fail for a missing folder.
            File parent = des.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // When renameTo returns false, the file or tree is copied and then the source is
            // deleted recursively.
            if (!src.renameTo(des)) {
                FileUtil.fileCopy(src, des);
                FileUtil.fileDelete(src);
            }
        } else {
            // Reached only when src is null, so the message always ends with "null".
            throw new FileUtilException("要移动的源文件不存在：" + src);
        }
    }

    /**
     * 文件或文件夹删除
     *
     * @param files
     */
    public static void fileDelete(File... files) {
        // Each argument is handled on its own and missing paths are skipped. A folder's contents
        // are deleted depth-first before the folder itself, because File.delete only removes empty
        // folders; delete results are ignored, so failures are silent.
        for (File file : files) {
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    for (File f : file.listFiles()) {
                        FileUtil.fileDelete(f);
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * 将输入流转换为byte数组
     *
     * @param instream
     * @return
     */
    public static byte[] streamToBytes(InputStream instream) {
        // Reads to the end and closes the caller's stream; the whole content is held in memory.
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);
            byte[] b = new byte[100 * 1024];
            int n;
            while ((n = instream.read(b)) != -1) {
                baos.write(b, 0, n);
            }
            instream.close();
            baos.close();
            bytes = baos.toByteArray();
        } catch (Exception e) {
            throw new FileUtilException("将输入流转换为字节数组异常", e);
        }
        return bytes;
    }

    /**
     * 将输入流保存为文件
     *
     * @param instream
     * @param file
     * @return
     */
    public static File streamToFile(InputStream instream, File file) {
        // createFile throws if the file already exists, so this never overwrites; the stream is
        // fully buffered before writing.
        createFile(file);
        byte[] bytes = streamToBytes(instream);
        return bytesToFile(bytes, file);
    }

    /**
     * 将输入流保存为文件
     *
     * @param instream
     * @param fileName
     * @return
     */
    public static File streamToFile(InputStream instream, String fileName) {
        return streamToFile(instream, new File(fileName));
    }

    /**
     * 字符串保存到文件，每个字符串完整一行。<br>
     * 父文件夹不存在时自动创建
     *
     * @param file
     * @param strings
     */
    public static void stringToFile(File file, String... strings) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        Writer writer = null;
        try {
            // getAbsoluteFile is used because a bare relative name has no parent otherwise.
            if (!file.getAbsoluteFile().getParentFile().exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            // UTF-8 is used whatever the platform default is. Each string, the last one included,
            // is followed by V.LINE_SEPARATOR, and an existing file is overwritten.
            osw = new OutputStreamWriter(fos, "UTF-8");
            writer = new BufferedWriter(osw);// 缓冲
            for (String string : strings) {
                writer.append(string).append(V.LINE_SEPARATOR);
            }
        } catch (IOException e) {
            throw new FileUtilException(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                    osw.close();
                    fos.close();
                }
            } catch (IOException e) {
                throw new FileUtilException(e);
            }
        }
    }

    /**
     * 字符串保存到文件
     *
     * @param fileFullName
     * @param strings
     */
    public static void stringToFile(String fileFullName, String... strings) {
        stringToFile(new File(fileFullName), strings);
    }

    /**
     * 文件转字符串
     *
     * @param file
     * @param charset
     * @return
     */
    public static String fileToString(File file, String charset) {
        try {
            // The whole file is read into memory and then decoded; an unknown charset name is
            // wrapped in a FileUtilException that names it.
            return new String(fileToBytes(file), charset);
        } catch (UnsupportedEncodingException e) {
            throw new FileUtilException("Unsupported charset:" + charset, e);
        }
    }

    /**
     * 文件转字符串
     *
     * @param fileFullName
     * @param charset
     * @return
     */
    public static String fileToString(String fileFullName, String charset) {
        return fileToString(new File(fileFullName), charset);
    }

    /**
     * 默认编码为UTF-8
     *
     * @param file
     * @return
     */
    public static String fileToString(File file) {
        return fileToString(file, "UTF-8");
    }

    /**
     * 默认编码为UTF-8
     *
     * @param fileFullName
     * @return
     */
    public static String fileToString(String fileFullName) {
        return fileToString(new File(fileFullName));
    }

    /**
     * 将classpath目录下名为{@code name}的文件返回
     *
     * @param name
     * @return
     */
    public static File fileFromClasspath(String name) {
        try {
            // the URI gives the path decoded, so a folder with spaces or Chinese characters is found
            String fullName = FileUtil.class.getResource(name).toURI().getSchemeSpecificPart();
            return new File(fullName);
        } catch (URISyntaxException e) {
            throw new FileUtilException(e);
        }
    }

    /**
     * 创建文件，父文件夹不存在时递归创建；文件已存在时抛出异常
     *
     * @param name
     * @return 创建的文件
     */
    public static File createFile(String name) {
        return createFile(new File(name));
    }

    /**
     * 创建文件，父文件夹不存在时递归创建；文件已存在时抛出异常
     *
     * @param file
     * @return 创建的文件
     */
    public static File createFile(File file) {
        // The absolute form is used so a relative name still has a parent folder to create.
        File folder = file.getAbsoluteFile().getParentFile();
        if (!(folder.exists() && folder.isDirectory())) {
            folder.mkdirs();
        }
        // An existing regular file raises FileUtilException, which is how streamToFile refuses to
        // overwrite.
        if (!file.exists() || file.isDirectory()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileUtilException(e);
            }
        } else {
            throw new FileUtilException("文件已经存在： " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * 递归创建文件夹
     *
     * @param name
     * @return 文件夹
     */
    public static File createFolder(String name) {
        File folder = new File(name);
        // The File is returned whether or not mkdirs succeeded, since its result is not checked.
        if (!folder.exists() || folder.isFile()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * 将对象序列化写入文件保存
     *
     * @param obj
     * @param file
     */
    public static void objectToFile(Object obj, File file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Overwrites the file. obj and everything it references must be Serializable, or
            // writeObject throws an IOException that is wrapped; close errors are only logged.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (FileNotFoundException e) {
            throw new FileUtilException(e);
        } catch (IOException e) {
            throw new FileUtilException(e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                V.logger.error(e.getMessage());
            }
        }
    }

    /**
     * 将字节数组转换为对象输入流
     *
     * @param bytes
     * @return
     */
    public static InputStream bytesToInputStream(byte[] bytes) {
        try {
            // The constructor reads the serialization stream header at once, so bytes not produced
            // by ObjectOutputStream fail here; the caller gets the ObjectInputStream typed as
            // InputStream.
            return new ObjectInputStream(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new FileUtilException(e);
        }
    }

    /**
     * 将字节数组转换为对象
     *
     * @param bytes
     * @return
     */
    public static Object bytesToObject(byte[] bytes) {
        ObjectInputStream ois = null;
        try {
            // Reads one object in the format written by objectToFile; a class missing from the
            // classpath gives ClassNotFoundException, which is wrapped.
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ois.readObject();
        } catch (FileNotFoundException e) {
            throw new FileUtilException(e);
        } catch (IOException e) {
            throw new FileUtilException(e);
        } catch (ClassNotFoundException e) {
            throw new FileUtilException(e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                V.logger.error(e.getMessage());
            }
        }
    }

    /**
     * 将输入流转换为对象
     *
     * @param is
     * @return
     */
    public static Object streamToObject(InputStream is) {
        ObjectInputStream ois = null;
        try {
            // Closing the ObjectInputStream in finally also closes the caller's stream, so it
            // cannot be read further.
            ois = new ObjectInputStream(is);
            return ois.readObject();
        } catch (FileNotFoundException e) {
            throw new FileUtilException(e);
        } catch (IOException e) {
            throw new FileUtilException(e);
        } catch (ClassNotFoundException e) {
            throw new FileUtilException(e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                V.logger.error(e.getMessage());
            }
        }
    }

    /**
     * 从文件读取序列化的对象
     *
     * @param file
     * @return
     */
    public static Object fileToObject(File file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // Reads only the first serialized object in the file; the ObjectInputStream is closed
            // before the file stream.
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            return ois.readObject();
        } catch (FileNotFoundException e) {
            throw new FileUtilException(e);
        } catch (IOException e) {
            throw new FileUtilException(e);
        } catch (ClassNotFoundException e) {
            throw new FileUtilException(e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                V.logger.error(e.getMessage());
            }
        }
    }

    /**
     * 文件或者目录是否不存在
     *
     * @param fileFullName
     * @return 是否不存在
     */
    public static boolean isNotExists(String fileFullName) {
        return !new File(fileFullName).exists();
    }

}
