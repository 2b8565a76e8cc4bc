/*
 * Encodes six frames from three solid-colour bitmaps with SequenceEncoderMp4, calls finish(), and
 * then inspects the raw bytes of the output file. The test reads no video back; it only checks for
 * the MP4 boxes and the H.264 sample entry by name.
 */
package com.talrivik.tosing.module.tomv;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 几张静止图片经 SequenceEncoderMp4 编码成 MP4：文件存在、非空，以 ftyp 盒开头，
 * 并含有 moov 盒和 H.264 (avc1) 视频轨。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SequenceEncoderMp4Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stillImagesBecomeAnMp4File() throws Exception {
        File out = new File(folder.getRoot(), "still.mp4");
        SequenceEncoderMp4 encoder = new SequenceEncoderMp4(out);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            // 每张图片两帧，像 Image2MVActivity 一样每帧都交给 encodeImage
            encoder.encodeImage(bitmap);
            encoder.encodeImage(bitmap);
        }
        encoder.finish();

        assertTrue(out.exists());
        // The file is read whole; bytes.length > 8 makes sure bytes 4 to 8 exist before they are
        // read.
        byte[] bytes = Files.readAllBytes(out.toPath());
        assertTrue("file is empty", bytes.length > 8);
        // An MP4 box starts with a 4-byte size followed by a 4-byte type, so the first box's type
        // sits at offset 4.
        assertEquals("ftyp", new String(bytes, 4, 4, StandardCharsets.US_ASCII));
        // ISO-8859-1 maps each byte to one character, so searching for box names works on binary
        // data.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue("no moov box", text.contains("moov"));
        assertTrue("no H.264 sample entry", text.contains("avc1"));
    }
}
