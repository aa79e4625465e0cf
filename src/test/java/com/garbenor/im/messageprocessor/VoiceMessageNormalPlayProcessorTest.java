package com.garbenor.im.messageprocessor;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A voice whose download fails is skipped: the next one not downloaded is fetched instead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMessageNormalPlayProcessorTest {

	@Test
	public void failedDownloadMovesOnToTheNextVoice() {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		final XMessage first = new XMessage("m1", 2);
		final XMessage second = new XMessage("m2", 2);
		VoiceMessageNormalPlayProcessor p = new VoiceMessageNormalPlayProcessor() {
			@Override
			public XMessage getNextNotDownloadedMessage(String startMsgId) {
				Integer pos = mMapMessageIdToPos.get(startMsgId);
				return pos != null && pos + 1 < mListVoiceMessage.size() ? mListVoiceMessage.get(pos + 1) : null;
			}

			@Override
			public XMessage getNextDownloadedAndNotPlayedMessage(String startMsgId) {
				return null;
			}
		};
		p.setMessages(Arrays.asList(first, new XMessage("t", 1), second));
		p.onCreate();
		p.start();
		p.requestDownloadVoice(first);

		Event failed = new Event(EventCode.DownloadMessageFile, first);
		failed.setSuccess(false);
		p.onEventRunEnd(failed);
		assertSame(second, p.mDownloadingMessage);
		p.onDestroy();
	}
}
