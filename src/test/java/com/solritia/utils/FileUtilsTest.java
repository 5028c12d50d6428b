/*
 * Checks the file helpers against a temporary folder and the app's assets: copying and writing
 * with and without overwrite, reading files and assets, splitting paths, checking existence,
 * making directories, measuring sizes and deleting by name prefix. Missing files and paths give
 * null, false, an empty array or an exception, as each helper defines.
 */
package com.solritia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String path(String name) {
		return folder.getRoot().getPath() + "/" + name;
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String path) {
		return new String(FileUtils.fileToByteArray(path), StandardCharsets.UTF_8);
	}

	@Test
	public void filesAreCopiedAndWrittenButNotOverwrittenUnlessAsked() throws Exception {
		// Without the overwrite flag, writing to an existing file returns false and leaves it;
		// with the flag, the second write replaces "one" with "two".
		assertTrue(FileUtils.streamToFile(stream("one"), path("a/one.txt"), false));
		assertFalse(FileUtils.streamToFile(stream("two"), path("a/one.txt"), false));
		assertTrue(FileUtils.streamToFile(stream("two"), path("a/one.txt"), true));
		assertEquals("two", read(path("a/one.txt")));

		// The copy returns the destination path; a second copy without overwrite returns null
		// because the file already exists.
		assertEquals(path("b/one.txt"), FileUtils.copyFileToDir(path("a/one.txt"), path("b"), false));
		assertEquals("two", read(path("b/one.txt")));
		assertNull(FileUtils.copyFileToDir(path("a/one.txt"), path("b"), false));

		assertTrue(FileUtils.byteArrayToFile(new byte[] { 1, 2 }, path("c/bytes"), false));
		assertFalse(FileUtils.byteArrayToFile(new byte[] { 3 }, path("c/bytes"), false));
		assertArrayEquals(new byte[] { 1, 2 }, FileUtils.fileToByteArray(path("c/bytes")));

		// Missing parent directories, here d and e, are created by the write.
		FileUtils.writeFile(path("d/e/written.txt"), stream("written"));
		assertEquals("written", read(path("d/e/written.txt")));

		// An existing file gives null unless overwrite is allowed, in which case the File itself
		// is returned.
		assertNull(FileUtils.getWritableFile(path("d/e/written.txt"), false));
		assertEquals(new File(path("d/e/written.txt")), FileUtils.getWritableFile(path("d/e/written.txt"), true));
	}

	@Test
	public void filesAndAssetsAreRead() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileUtils.writeFile(path("read.txt"), stream("line 1\nline 2"));
		assertEquals("line 1\nline 2", read(path("read.txt")));
		// A missing file reads as an empty array, not null.
		assertEquals(0, FileUtils.fileToByteArray(path("missing")).length);
		InputStream in = FileUtils.getFileInputStream(path("read.txt"));
		assertEquals('l', in.read());
		in.close();
		assertNull(FileUtils.getFileInputStream(path("missing")));

		assertTrue(FileUtils.getFileFromAssets(context, "file:///android_asset/htmls/help.html").startsWith("<html>"));
		assertNull(FileUtils.getFileFromAssets(context, "htmls/missing.html"));
		Bitmap bitmap = FileUtils.getBitmapFromAssets(context, "locked_stache.png");
		assertEquals(256, bitmap.getWidth());
		assertNull(FileUtils.getBitmapFromAssets(context, "missing.png"));
		assertTrue(FileUtils.isAssetExist(context.getAssets(), "file:///android_asset/locked_stache.png"));
		assertFalse(FileUtils.isAssetExist(context.getAssets(), "missing.png"));
	}

	@Test
	public void namesAndPathsAreSplitAtTheLastSlash() throws Exception {
		assertEquals("c.txt", FileUtils.getFileNameFromFilePath("a/b/c.txt"));
		// With no slash, the whole name is the file name.
		assertEquals("c.txt", FileUtils.getFileNameFromFilePath("c.txt"));
		assertEquals("a/b/", FileUtils.getPathFromFilePath("a/b/c.txt"));
		// With no slash, the path part is also the whole name, not an empty string.
		assertEquals("c.txt", FileUtils.getPathFromFilePath("c.txt"));

		FileUtils.writeFile(path("dir/file"), stream("x"));
		assertTrue(FileUtils.isFileExists(path("dir/file")));
		// isFileExists is false for a directory and isDirExists is false for a file.
		assertFalse(FileUtils.isFileExists(path("dir")));
		assertTrue(FileUtils.isDirExists(path("dir")));
		assertFalse(FileUtils.isDirExists(path("dir/file")));
		assertFalse(FileUtils.isFileExists(path("nothing")));
	}

	@Test
	public void filesAreRemovedAndDirectoriesCreatedAndMeasured() throws Exception {
		assertTrue(FileUtils.createDirectory(path("made/deep")));
		// Creating a directory that already exists returns false.
		assertFalse(FileUtils.createDirectory(path("made/deep")));
		FileUtils.writeFile(path("made/deep/cache_1"), stream("12345"));
		FileUtils.writeFile(path("made/cache_2"), stream("123"));
		FileUtils.writeFile(path("made/keep"), stream("1"));
		// The size sums file lengths recursively: 5 + 3 + 1 = 9 bytes.
		assertEquals(9, FileUtils.sizeOfDirectory(new File(path("made"))));

		// Removes files whose names begin with the prefix and keeps the others; it returns false
		// for a directory that does not exist.
		assertTrue(FileUtils.removeFilesStartWith("cache_", path("made")));
		assertFalse(FileUtils.isFileExists(path("made/cache_2")));
		assertTrue(FileUtils.isFileExists(path("made/keep")));
		assertFalse(FileUtils.removeFilesStartWith("cache_", path("absent")));
		assertTrue(FileUtils.removeFile(path("made/keep")));
		// Removing a file that is already gone returns false.
		assertFalse(FileUtils.removeFile(path("made/keep")));

		// The directory can be created because the earlier prefix removal also deleted
		// made/deep/cache_1, so the removal reaches into subdirectories.
		assertTrue(FileUtils.createDirectory(path("made/deep/cache_1")));
		assertTrue(FileUtils.isDirExists(path("made/deep/cache_1")));
		try {
			// Measuring a directory that does not exist throws IllegalArgumentException instead of
			// returning 0.
			FileUtils.sizeOfDirectory(new File(path("absent")));
			fail("a missing directory was measured");
		} catch (IllegalArgumentException expected) {
		}
	}
}
