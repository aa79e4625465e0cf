package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.Activity_DuijiangRecord;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A talk in the group's room goes up as a record; the record screen lists it and plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangRecordsTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.startWithIntercom();
		microphoneTone();
	}

	/** The device's microphone: a 440 Hz tone, delivered as fast as a real one records it. */
	static void microphoneTone() {
		final long[] sample = new long[1];
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
				int rate = record.getSampleRate();
				int n = Math.min(buffer.remaining(), sizeInBytes) / 2;
				try {
					Thread.sleep(1000L * n / rate);
				} catch (InterruptedException e) {
					return 0;
				}
				ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
				for (int i = 0; i < n; ++i, ++sample[0]) {
					out.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0] / rate)));
				}
				return n * 2;
			}
		});
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** Two seconds of talk in the room. */
	static void talk(LiveService service) throws Exception {
		service.ViewDragOpenHandle();
		final long end = System.currentTimeMillis() + 2000;
		ZhifaDuijiangPttTest.waitFor(() -> System.currentTimeMillis() > end);
		service.ViewDragCloseHandle(null);
	}

	@Test
	public void aTalkGoesUpAsARecordAndIsListed() throws Exception {
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isInRoom()));

		talk(service);

		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> !servers.state.records.isEmpty()));
		FieldState.Record rec = servers.state.records.values().iterator().next();
		assertEquals(service.currentgduijiangroup.getId(), rec.groupId);
		assertEquals("101", rec.uid);
		byte[] file = servers.state.files.get(rec.url.substring(rec.url.lastIndexOf('/') + 1));
		assertNotNull(rec.url, file);
		assertTrue(file.length > 256);

		// the more menu's first item opens the group's record screen, which lists the talk
		screen.findViewById(R.id.ivmore).performClick();
		((ViewGroup) screen.findViewById(R.id.llmore)).getChildAt(0).performClick();
		Activity_DuijiangRecord records = Robolectric.buildActivity(Activity_DuijiangRecord.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> find(ZhifaDuijiangGroupsTest.list(records), rec.id) != null));
		ListView l = ZhifaDuijiangGroupsTest.list(records);
		XMessage msg = find(l, rec.id);
		assertEquals(rec.url, msg.getVoiceDownloadUrl());
		// drawn as the own voice row with the record's length (50 frames a second)
		int row = 0;
		while (l.getItemAtPosition(row) != msg) {
			++row;
		}
		android.view.View v = l.getAdapter().getView(row, null, l);
		assertEquals((rec.size + 49) / 50 + "''", ((android.widget.TextView) v.findViewById(R.id.tvVoice)).getText().toString());

		// a tap fetches the voice from the server, then plays it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		v.performClick();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> VoicePlayProcessor.getInstance().isPlaying(msg)));
		assertArrayEquals(file, Files.readAllBytes(new File(msg.getFilePath()).toPath()));
	}

	/** The list's voice message of the given record id, or null. */
	private static XMessage find(ListView l, String id) {
		for (int i = 0; i < l.getCount(); ++i) {
			Object o = l.getItemAtPosition(i);
			if (o instanceof XMessage && id.equals(((XMessage) o).getId())) {
				return (XMessage) o;
			}
		}
		return null;
	}
}
