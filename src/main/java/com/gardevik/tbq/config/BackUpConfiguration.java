/*
 * Keeps dated copies of projects under a backup directory and removes old files. The constructor
 * reads the backup directory from ServerConfiguration and runs clean() at once; after that,
 * clean() and cleanTempFile() both run daily at 01:00. backUpProject copies a project into a
 * folder named with the current yyyy-MM-dd date, and clean() later parses that same folder name
 * with the shared formatter to measure its age.
 */
package com.gardevik.tbq.config;

import com.gardevik.tbq.conf.ServerConfiguration;
import com.gardevik.tbq.fileservice.TBQProjectFileService;
import com.gardevik.tbq.fileservice.TBQProjectFileServiceFactory;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @Description:该项目用于备份当前项目，并定时删除10天之前的备份文件
 */

@Component
public class BackUpConfiguration {
    private final Logger logger = LoggerFactory.getLogger(BackUpConfiguration.class);
    // 备份目录
    private String storageDir;
    /**
     * Shared by getFileName and daysDiff, which are both synchronized because SimpleDateFormat is
     * not thread-safe and an async backup may overlap a scheduled clean.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    BackUpConfiguration() {
        try {
            logger.info("BackUpConfiguration  start");
            // storageDir must be set before clean() runs, since clean() lists this directory; any
            // failure is printed and the bean is still created.
            this.storageDir = ServerConfiguration.getInstance().getBackUpDir();
            logger.info("\tthis.storageDir ==" + this.storageDir);
            clean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将项目复制到备份目录下以当天日期命名的目录中
     *
     * @param projectguid
     */
    @Async
    public void backUpProject(String projectguid) {
        try {
            TBQProjectFileService service = TBQProjectFileServiceFactory.createInstance();
            // The target folder name comes from today's date, so every backup taken on one day
            // goes into the same dated folder.
            service.copy(projectguid, storageDir + File.separator + getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每天凌晨1点执行一次
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void clean() {
        logger.info("开始删除文件...");
        try {
            long startTime = System.currentTimeMillis();
            File storage = new File(storageDir);
            File[] deleteFiles = storage.listFiles();
            for (File file : deleteFiles) {
                // Entries whose names do not parse as dates give 0 days and are kept.
                if (daysDiff(file.getName()) > 10) {
                    deleteFile(file);
                }
            }
            logger.info("删除文件结束,总耗时：[{}]毫秒", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每天凌晨1点清除Temp临时文件夹
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void cleanTempFile() {
        logger.info("开始删除文件...");
        try {
            long startTime = System.currentTimeMillis();
            File tempDir = new File(ServerConfiguration.getInstance().getServerDir() + File.separator + "TempFile");
            File[] deleteFiles = tempDir.listFiles();
            // Unlike clean(), this removes every entry whatever its age.
            for (File file : deleteFiles) {
                deleteFile(file);
            }
            logger.info("删除文件结束,总耗时：[{}]毫秒", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算给定日期距今的天数，日期无法解析时返回0
     *
     * @param date
     * @return
     */
    private synchronized long daysDiff(String date) {
        try {
            Date oldDate = sdf.parse(date);
            Date nowDate = new Date();

            long intervalMilli = nowDate.getTime() - oldDate.getTime();

            // Days are truncated: 10 days 23 hours is 946,800,000 ms, which divides to 10 and is
            // not above the limit in clean(); 11 days, 950,400,000 ms, gives 11 and is deleted.
            return intervalMilli / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;


    }

    /**
     * @return 当天日期，作为备份目录名
     */
    private synchronized String getFileName() {
        return sdf.format(new Date());
    }

    /**
     * 删除文件或者文件夹
     *
     * @param file
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
            // Children are deleted depth-first, and the folder is removed only when the recheck
            // shows it empty, so a child that could not be deleted leaves its parent in place.
            if (file.listFiles().length == 0) {
                logger.info("删除文件夹：[{}]", file);
                file.delete();
            }
        } else {
            logger.info("删除文件：[{}]", file);
            file.delete();
        }
    }


}
