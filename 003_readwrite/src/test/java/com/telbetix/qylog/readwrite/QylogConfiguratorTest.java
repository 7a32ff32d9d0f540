/*
 * Writes a YAML file with one log reader and one structured-argument mapping, then runs init with
 * a placeholder map. It checks the lookups by archive name and by logger name.
 */
package com.telbetix.qylog.readwrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QylogConfiguratorTest {

	@Test
	void initFillsPlaceholdersAndAnswersPerArchiveAndLogger(@TempDir Path dir) throws Exception {
		Path conf = dir.resolve("qylog.yaml");
		Files.write(conf, String.join("\n",
				"logReaders:",
				"  - archive: file",
				"    logReaderImpl: com.example.FileReader",
				"    props:",
				"      - name: dir",
				"        value: ${logDir}",
				"      - name: glob",
				"        value: '*.json'",
				"structuredArguments:",
				"  - logger: com.example.App",
				"    structuredArgumentImpl: com.example.Argument").getBytes());

		// ${logDir} is replaced from the map. The props list of name/value pairs is then turned
		// into one map, dir → /var/log/app and glob → *.json.
		QylogConfigurator.init(conf, Map.of("logDir", "/var/log/app"));

		assertEquals("com.example.FileReader", QylogConfigurator.getLogReaderImplByArchive("file"));
		assertEquals(Map.of("dir", "/var/log/app", "glob", "*.json"), QylogConfigurator.getPropsByArchive("file"));
		assertEquals("com.example.Argument", QylogConfigurator.getStructuredArgumentImplByLogger("com.example.App"));
		// An archive that is not configured gives null rather than an exception.
		assertNull(QylogConfigurator.getLogReaderImplByArchive("unknown"));
	}
}
