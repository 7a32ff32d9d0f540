/*
 * Builds a new reader on every call. It reads the implementation class name and property map for
 * the archive from QylogConfigurator, then instantiates that class reflectively.
 */
package com.telbetix.qylog.read;

import com.telbetix.qylog.readwrite.QylogConfigurator;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class QylogLogReaders {
    public static QylogLogReader getLogReader(String archive) {
        String readerImpl = QylogConfigurator.getLogReaderImplByArchive(archive);

        if (StringUtils.isEmpty(readerImpl))
            throw new RuntimeException("Not configured qylog LogReaderImpl for archive " + archive);

        Map<String, String> props = QylogConfigurator.getPropsByArchive(archive);

        QylogLogReader qylogReader = null;

        try {
            Class<?> cl = Class.forName(readerImpl);

            // Each implementation needs a public constructor taking one Map. Any failure here,
            // including a class that is not a QylogLogReader, is wrapped in a RuntimeException
            // naming the class.
            Constructor<?> cons = cl.getConstructor(Map.class);

            qylogReader = (QylogLogReader) cons.newInstance(props);

        } catch (Exception e) {
            throw new RuntimeException("Exception in QylogLogReaders searching readerImpl " + readerImpl, e);
        }

        return qylogReader;
    }
}
