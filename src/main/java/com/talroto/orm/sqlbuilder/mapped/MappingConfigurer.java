/*
 * Loads named SQL templates from .map.xml files in one directory and renders them with FreeMarker.
 * init scans the directory given to setMappingLocation and registers each sql element's trimmed
 * text under its id, in both sqlList and a string template loader. It then starts a thread that
 * reloads mapping files when they are modified. getSql renders a registered template with a data
 * map. Call setMappingLocation before init, and init before getSql, because the configuration and
 * the loader are created in init.
 */
package com.talroto.orm.sqlbuilder.mapped;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置自定义SQL映射 使用FreeMarker引擎
 * 
 * @see EquationDirective
 * @see Parameter
 */

public class MappingConfigurer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MappingConfigurer.class);
    // 监视线程重载时，请求线程同时在读
    private static Map<String, String> sqlList = new ConcurrentHashMap<String, String>();
    private static String mappingLocation;
    /**
     * Stops a second watcher from running: a thread that finds it true returns at once. It is
     * reset in finally so that a later init can start a new one.
     */
    private static boolean isWatching = false;
    private static StringTemplateLoader stringTemplateLoader;
    private static Configuration configuration;
    public static final String ELEMENT_ROOT = "dynamic-sql";
    public static final String ELEMENT_SQL = "sql";
    public static final String ATTRIBUTE_ID = "id";

    private MappingConfigurer() {
    }

    private static void initWatchService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isWatching) {
                    return;
                }
                final Path path = Paths.get(mappingLocation);

                isWatching = true;
                // 线程结束时关闭监视服务
                try (WatchService watchService = path.getFileSystem().newWatchService()) {

                    // Only modifications are watched, and subdirectories are not. A new file loads
                    // on its first modify event, and a deleted file's SQL stays registered.
                    path.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
                    WatchKey watchKey;
                    do {
                        // take blocks until an event arrives. The loop and the thread end when
                        // reset returns false, for example once the directory is no longer
                        // accessible.
                        watchKey = watchService.take();
                        for (WatchEvent<?> event : watchKey.pollEvents()) {
                            // The context is a name relative to the watched directory, hence the
                            // resolve below.
                            Path changed = (Path) event.context();
                            if (changed.toString().endsWith(".map.xml")) {
                                LOGGER.info("Reload orm mapping from file: " + changed);
                                try {
                                    // Reloading overwrites that file's ids, and ids removed from
                                    // the file keep their old SQL. Each reload also logs the
                                    // duplicate-id warning for every id the file still holds.
                                    initMapping(path.resolve(changed).toFile());
                                } catch (Exception e) {
                                    // 文件有误时保留已载入的 SQL，继续监视
                                    e.printStackTrace();
                                }
                            }
                        }
                    } while (watchKey.reset());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isWatching = false;
                }
            }
        }).start();
    }

    public static void init() {

        File dir = new File(mappingLocation);
        // Matches only files directly in the directory. listFiles returns null when the path is
        // not a readable directory, and the check below handles that case.
        File[] mapFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".map.xml")) {
                    return true;
                }
                return false;
            }
        });
        stringTemplateLoader = new StringTemplateLoader();
        configuration = new Configuration();
        configuration.setTemplateLoader(stringTemplateLoader);
        configuration.setDefaultEncoding("UTF-8");
        // Template errors are thrown instead of being written into the output, so getSql can wrap
        // them.
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        if (mapFiles != null && mapFiles.length > 0) {
            for (File mapFile : mapFiles) {
                // 一个文件有误不影响其余文件载入
                try {
                    initMapping(mapFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Started even when no mapping files were found, so files modified later are still picked
        // up.
        initWatchService();
    }

    public static void setMappingLocation(String location) {
        mappingLocation = location;
    }

    /**
     * An id that is not registered skips rendering and returns an empty string. Rendering reads
     * configuration, which is only set by init.
     */
    public static String getSql(String sqlId, Map<String, Object> data) {
        StringWriter sw = new StringWriter();
        try {
            if (sqlList.containsKey(sqlId)) {
                configuration.getTemplate(sqlId).process(data, sw);
            }
        } catch (Exception e) {
            // 不把处理失败的模板当作空 SQL 返回
            throw new IllegalStateException("Cannot render sql " + sqlId, e);
        }

        return sw.toString();
    }

    public static String getSql(String sqlId) {
        return getSql(sqlId, null);
    }

    /**
     * Parses one file and registers every sql child of the root element. The first sql element
     * without an id stops the rest of the file with MappingException, but ids already read from
     * that file stay registered. A repeated id only logs a warning, and the later text replaces
     * the earlier one.
     */
    private static void initMapping(File mapFile) throws Exception {
        SAXReader reader = new SAXReader();
        // no external entities or DTDs
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // parse xml
        Document doc = reader.read(mapFile);
        Element element = doc.getRootElement();
        // sql id duplicated ?
        String id;
        for (Element el : element.elements(ELEMENT_SQL)) {
            id = el.attributeValue(ATTRIBUTE_ID);
            if (id == null || id.length() == 0) {
                throw new MappingException("sql attribute id can't be empty !\r\nat mapping file " + mapFile.getName());
            }
            if (sqlList.containsKey(id)) {
                LOGGER.warn("sql attribute id(" + id + ") duplicated !\r\nat mapping file " + mapFile.getName());
            }
            // getSql checks sqlList for the id but renders from the loader, so both must receive
            // the id.
            sqlList.put(id, el.getTextTrim());

            stringTemplateLoader.putTemplate(id, el.getTextTrim());

        }

    }
}
