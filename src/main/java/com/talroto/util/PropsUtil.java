/*
 * Loads a properties file from the classpath through the thread's context class loader.
 */
package com.talroto.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropsUtil {

    /**
     * 从 classpath 加载属性文件
     */
    public static Properties loadProps(String fileName) {
        Properties props = new Properties();
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName)) {
            // A missing resource throws IllegalArgumentException, which the IOException catch
            // below does not wrap.
            if (is == null) {
                throw new IllegalArgumentException("Properties file not found on classpath: " + fileName);
            }
            // Properties.load on a byte stream reads ISO-8859-1, so any other characters need
            // escapes in the file.
            props.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read properties file " + fileName, e);
        }
        return props;
    }
}
