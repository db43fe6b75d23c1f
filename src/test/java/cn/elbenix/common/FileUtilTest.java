/*
 * Tests the file helper inside a per-test temporary folder: type detection from names and from
 * file headers, creating, copying, moving and deleting files and folders, and reading and writing
 * bytes, strings and streams. The assertions fix the expected results, including which calls throw
 * FileUtilException. Each test builds its own files, so the tests don't depend on one another.
 */
package cn.elbenix.common;

import static org.junit.Assert.*;

import cn.elbenix.common.exception.FileUtilException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// J5
	@Test
	public void fileKind() throws Exception {
		// A real 2x3 PNG is written and then copied to a name without an extension, so detection
		// by content can be told apart from detection by name.
		File png = new File(tmp.getRoot(), "pic.png");
		ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		File bare = new File(tmp.getRoot(), "pic");
		FileUtil.fileCopy(png, bare);
		File text = tmp.newFile("a.txt");
		assertEquals("image/png", FileUtil.contentType(png));
		assertEquals("text/plain", FileUtil.contentType(text.getPath()));
		// The extension comes from the name, upper-cased, and is null when there is no dot, while
		// fileType gives "PNG" for both files, so it reads the content.
		assertEquals("PNG", FileUtil.getExtName(png));
		assertNull(FileUtil.getExtName(bare));
		assertEquals("PNG", FileUtil.fileType(png));
		assertEquals("PNG", FileUtil.fileType(bare));
		assertEquals("PDF", FileUtil.fileType("%PDF-1.4".getBytes()));
		assertNull(FileUtil.fileType("plain".getBytes()));
		// Each byte becomes two lowercase hex digits, 10 as "0a" and -1 as "ff", and an empty
		// array gives null.
		assertEquals("0aff", FileUtil.fileHex(new byte[] { 10, -1 }));
		assertNull(FileUtil.fileHex(new byte[0]));
		assertTrue(FileUtil.isImage(bare));
		assertFalse(FileUtil.isImage(text));
		// The image format is found for the extensionless copy too, and comes back lowercase,
		// unlike fileType.
		assertEquals("png", FileUtil.imageType(bare));
		assertNull(FileUtil.imageType(text));
	}

	// J6
	@Test
	public void fileOperations() {
		String root = tmp.getRoot().getPath();
		// The missing parent folders a and b are made along the way, and a second createFile on
		// the existing file is expected to throw.
		File file = FileUtil.createFile(root + "/a/b/c.txt");
		assertTrue(file.isFile());
		try {
			FileUtil.createFile(file);
			fail();
		} catch (FileUtilException e) {
		}
		FileUtil.stringToFile(file, "one");
		File folder = FileUtil.createFolder(root + "/x/y");
		assertTrue(folder.isDirectory());
		FileUtil.fileCopy(new File(root, "a"), new File(root, "copy"));
		// The copied text ends in the platform line separator after the one line written.
		assertEquals("one" + System.lineSeparator(), FileUtil.fileToString(root + "/copy/b/c.txt"));
		FileUtil.fileCopy(file, new File(root, "single.txt"));
		assertFalse(FileUtil.isNotExists(root + "/single.txt"));
		// The target's parent "moved" does not exist yet. After the move the source is gone and
		// the whole tree sits under the new path.
		FileUtil.fileMove(new File(root, "copy"), new File(root, "moved/copy"));
		assertTrue(FileUtil.isNotExists(root + "/copy"));
		assertFalse(FileUtil.isNotExists(root + "/moved/copy/b/c.txt"));
		// Several targets go in one call, and a non-empty folder is removed with its contents.
		FileUtil.fileDelete(new File(root, "moved"), new File(root, "single.txt"));
		assertTrue(FileUtil.isNotExists(root + "/moved"));
		assertTrue(FileUtil.isNotExists(root + "/single.txt"));
		// Needs log4j.properties at the root of the test classpath.
		assertTrue(FileUtil.fileFromClasspath("/log4j.properties").isFile());
		// a bare file name, in the working folder
		File bare = new File("FileUtilTest.tmp");
		try {
			// The name resolves against the working folder, so the finally block removes the file
			// even if an assertion fails.
			FileUtil.stringToFile(bare.getName(), "bare");
			FileUtil.fileDelete(bare);
			assertTrue(FileUtil.createFile(bare.getName()).isFile());
		} finally {
			bare.delete();
		}
		// a move whose copy fails (a full disk) keeps its source
		File kept = FileUtil.bytesToFile("kept".getBytes(), root + "/kept.txt");
		try {
			// Every write to the /dev/full device fails, so the copy fails and the move is
			// expected to throw and leave the source in place.
			FileUtil.fileMove(kept, new File("/dev/full"));
			fail();
		} catch (FileUtilException e) {
		}
		assertTrue(kept.isFile());
	}

	// J7
	@Test
	public void fileContent() throws Exception {
		String root = tmp.getRoot().getPath();
		File one = FileUtil.bytesToFile("1".getBytes(), root + "/one");
		// Each byte array is written to the path at the same index.
		File[] files = FileUtil.bytesToFiles(new byte[][] { "2".getBytes(), "3".getBytes() }, new String[] { root + "/two", root + "/three" });
		assertArrayEquals("1".getBytes(), FileUtil.fileToBytes(one));
		byte[][] all = FileUtil.filesToBytes(files);
		assertEquals("3", new String(all[1]));
		assertArrayEquals("abc".getBytes(), FileUtil.streamToBytes(new ByteArrayInputStream("abc".getBytes())));
		File streamed = FileUtil.streamToFile(new ByteArrayInputStream("中文".getBytes("UTF-8")), root + "/s/streamed.txt");
		assertEquals("中文", FileUtil.fileToString(streamed));
		FileUtil.stringToFile(root + "/lines/l.txt", "a", "b");
		// Each of the two strings becomes its own line ending in the separator, read back with an
		// explicit charset.
		assertEquals("a" + System.lineSeparator() + "b" + System.lineSeparator(), FileUtil.fileToString(new File(root, "lines/l.txt"), "UTF-8"));
		try {
			FileUtil.fileToString(one, "no-such-charset");
			fail();
		} catch (FileUtilException e) {
		}
		try {
			// Writing an empty stream over an existing file is expected to throw.
			FileUtil.streamToFile(new ByteArrayInputStream(new byte[0]), streamed);
			fail();
		} catch (FileUtilException e) {
		}
		try {
			// streamToFile above made the missing s folder from a String path, but bytesToFile
			// with a File in a missing folder is expected to throw.
			FileUtil.bytesToFile("4".getBytes(), new File(root, "missing/four"));
			fail();
		} catch (FileUtilException e) {
		}
	}
}
