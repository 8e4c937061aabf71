/* Part of the replacement for the app's PHP backend (see BackendServer). */
package com.dc.june.server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes BackendServer's requests: application/x-www-form-urlencoded text, and multipart/form-data
 * bodies whose file parts are saved into a folder.
 */
final class FormData {

	private static final AtomicInteger uploads = new AtomicInteger();
	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private FormData() {
	}

	static void urlencoded(String text, Map<String, String> fields) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Text parts go to fields; parts with a non-empty filename are saved in dir and go to files. */
	static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, File> files,
			File dir) throws IOException {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
		while (pos >= -2) {
			int start = pos + delimiter.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher name = NAME.matcher(head);
			Matcher filename = FILENAME.matcher(head);
			if (name.find()) {
				int from = headEnd + 4;
				if (!filename.find()) {
					fields.put(name.group(1), new String(body, from, next - from, StandardCharsets.UTF_8));
				} else if (!filename.group(1).isEmpty()) {
					File file = new File(dir, uploads.incrementAndGet() + "-" + clean(filename.group(1)));
					Files.write(file.toPath(), Arrays.copyOfRange(body, from, next));
					files.put(name.group(1), file);
				}
			}
			pos = next;
		}
	}

	/** A name safe in a URL path: anything but letters, digits, dot, dash and underscore becomes "_". */
	static String clean(String name) {
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
				.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
