package com.talrivik.tosing.module.tomv;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.jcodec.api.android.SequenceEncoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;
import org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

public class SequenceEncoderMp4 extends SequenceEncoder 
{
	private int frameNo;
	private MP4Muxer muxer;
	private SeekableByteChannel ch;
	
	// Video track that will store the encoded frames
	private FramesMP4MuxerTrack outTrack;

	// Encoder that will encode the frames
	private H264Encoder encoder;
	private ArrayList<ByteBuffer> spsList;
	private ArrayList<ByteBuffer> ppsList;

	// Temporary buffer to store packets in after encoding
	private ByteBuffer _out;

	private Picture toEncode;

	// Transform from RGB into the encoder's color space
	private Transform transform;
	
	/**
	 * Each frame lasts this many units: frame timestamps run 0, 3, 6, 9, so the fourth frame
	 * starts at 9.
	 */
	private int frameNoValue = 3;
	/**
	 * Passed in MP4Packet's timescale position, but the muxer reads durations at the track's
	 * timescale of 15, so each frame lasts 0.2 s and Image2MVActivity's 15 frames a picture make
	 * the 3 s it counts.
	 */
	private long duration = 10;

	public SequenceEncoderMp4(File out) throws IOException {
		super(out);
		
		this.ch = NIOUtils.writableFileChannel(out);

		// Muxer that will store the encoded frames
		muxer = new MP4Muxer(ch, Brand.MP4);

		// Add video track to muxer
		outTrack = muxer.addTrack(TrackType.VIDEO, 15);

		// Allocate a buffer big enough to hold output frames
		_out = ByteBuffer.allocate(1920 * 1080 * 6);

		// Create an instance of encoder
		encoder = new H264Encoder();

		spsList = new ArrayList<ByteBuffer>();
		ppsList = new ArrayList<ByteBuffer>();

		// Transform to convert between RGB and YUV
		transform = ColorUtil.getTransform(ColorSpace.RGB, encoder.getSupportedColorSpaces()[0]);
	}

	@Override
	public void encodeNativeFrame(Picture pic) throws IOException {

		// The target picture is sized from the first frame only, and later frames are transformed
		// into it. A null first frame throws here and falls back to 480x270.
		if (toEncode == null) {
			// Falls back to 480x270 when the source size can't be used
			try {
				toEncode = Picture.create(pic.getWidth(), pic.getHeight(), encoder.getSupportedColorSpaces()[0]);
			} catch (Exception e) {
				toEncode = Picture.create(480, 270, encoder.getSupportedColorSpaces()[0]);
				e.printStackTrace();
			}
		}

		if(toEncode != null && pic != null)
		{
			try
			{
				//Perform conversion
				transform.transform(pic, toEncode);
				
				//Encode image into H.264 frame, the result is stored in '_out' buffer
				_out.clear();
				
				ByteBuffer result = encoder.encodeFrame(toEncode, _out);
				
				//Based on the frame above form correct MP4 packet
				spsList.clear();
				ppsList.clear();
				H264Utils.wipePS(result, spsList, ppsList);
				H264Utils.encodeMOVPacket(result);

				//Add packet to video track
				outTrack.addFrame(new MP4Packet(result, frameNo, duration, frameNoValue, frameNo, true, null, frameNo, 0));

				frameNo += frameNoValue;
			}
			catch(Exception e)
			{
				// A failed frame is dropped without advancing frameNo, so timestamps stay
				// contiguous.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void finish() throws IOException {
		try {
			// Push saved SPS/PPS to a special storage in MP4
			outTrack.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));

			// Write MP4 header and finalize recording
			muxer.writeHeader();
		} finally {
			NIOUtils.closeQuietly(ch);
		}
	}
}
