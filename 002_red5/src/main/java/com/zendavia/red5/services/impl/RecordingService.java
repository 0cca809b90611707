/*
 * Service registered as "recording" that starts and stops recording of a broadcast stream in the
 * root scope. Both methods read a map from the first parameter that holds a "stream_id", and
 * starting also needs a "name". Any failure is logged and swallowed.
 */
package com.zendavia.red5.services.impl;

import com.zendavia.red5.Red5Application;
import com.zendavia.red5.services.AbstractService;
import com.zendavia.red5.services.annotations.Service;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.red5.server.stream.ClientBroadcastStream;

@Service(name = "recording")
public class RecordingService extends AbstractService {

	private static final Logger log = Logger.getLogger(RecordingService.class);

	public RecordingService(Red5Application app) {
		super(app);
	}

	public void startRecordStream(List<?> params) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> recordMeta = (Map<String, Object>) params.get(0);
			ClientBroadcastStream stream = (ClientBroadcastStream) getApplication().getBroadcastStream(
					getApplication().getRootScope(), String.valueOf(recordMeta.get("stream_id")));
			String name = String.valueOf(recordMeta.get("name"));
			// The name is rejected unless it resolves inside the working directory.
			if (!isWithinBaseFolder(name)) {
				log.info("Wrong record name: " + name);
				return;
			}
			stream.saveAs(name, false);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Canonicalizes the working directory and the target path, then walks the target's ancestors
	 * looking for the base. For example, "rec/a" reaches base by way of base/rec and returns true.
	 * "../x" resolves outside the base and returns false, as does "." because the target equals
	 * the base itself.
	 */
	private static boolean isWithinBaseFolder(String name) throws IOException {
		File base = new File(".").getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.equals(base))
				return true;
		}
		return false;
	}

	public void stopRecordStream(List<?> params) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> recordMeta = (Map<String, Object>) params.get(0);
			ClientBroadcastStream stream = (ClientBroadcastStream) getApplication().getBroadcastStream(
					getApplication().getRootScope(), String.valueOf(recordMeta.get("stream_id")));
			// A missing map entry or a failed lookup ends in an exception that is logged.
			stream.stopRecording();
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}
}
