/*
 * Keeps one plain-text log file per project GUID in the configured check-in log directory, named
 * "<guid>.log". Callers can append check-in messages, delete the log, or copy it to another GUID.
 * Every path goes through genFile, which throws IllegalArgumentException for a GUID that resolves
 * outside the directory. That exception reaches the caller, while IOExceptions are printed and
 * logged but not rethrown.
 */
package com.gardevik.tbq.sqlite.services;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.google.common.collect.Lists;
import com.google.common.io.FileWriteMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.Charsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CheckInLogService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Read once in the constructor; if the configuration lookup throws, it stays null.
     */
    private String checkInLogDir;

    public CheckInLogService() {
        try {
            checkInLogDir = ServerConfiguration.getInstance().getCheckInLogDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String projectGUID) {
        try {
            // Files.delete throws NoSuchFileException, an IOException, when the log is missing, so
            // a missing file is only logged.
            Files.delete(genFile(projectGUID).toPath());
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }

    public void updateLog(String projectGUID, String checkInMessage) {
        try {
            // APPEND mode creates the file if it is absent, and writeLines ends the message with a
            // line separator, so each call adds one line.
            com.google.common.io.Files.asCharSink(genFile(projectGUID), Charsets.UTF_8, FileWriteMode.APPEND).writeLines(Lists.newArrayList(checkInMessage));
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }

    public void copyFile(String projectGUID, String targetGUID) {
        File from = genFile(projectGUID);
        // Copies only when the source is an existing, readable regular file; otherwise nothing
        // happens. Guava's copy overwrites an existing target.
        if(from.exists() && from.isFile() && from.canRead()){
            try {
                com.google.common.io.Files.copy(genFile(projectGUID), genFile(targetGUID));
            } catch (IOException e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }

    }

    /**
     * Resolves "<dir>/<guid>.log" and compares the normalized absolute path with the directory.
     * With dir "logs", guid "abc" gives logs/abc.log and is accepted, while "../abc" normalizes to
     * a sibling of logs and is rejected.
     */
    private File genFile(String guid) {
        File file = new File(checkInLogDir + File.separator + guid + ".log");
        Path base = Paths.get(checkInLogDir + File.separator).toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IllegalArgumentException("Invalid project GUID: " + guid);
        }
        return file;
    }
}
