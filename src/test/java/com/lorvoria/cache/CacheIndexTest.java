package com.lorvoria.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;

import org.junit.Test;

public class CacheIndexTest {

    @Test
    public void lookupWhileAnotherHoldsTheIndexLockLeavesTheirLockFile() throws Exception {
        File cache = Files.createTempDirectory("cache").toFile();
        File lockFile = new File(cache, "lock");
        try (FileChannel other = new FileOutputStream(lockFile, true).getChannel(); FileLock held = other.lock()) {
            assertNull(new CacheIndex(cache, 60).get(new URL("file:/notes/logo.png")));
            assertTrue(lockFile.exists());
        } finally {
            lockFile.delete();
            cache.delete();
        }
    }
}
