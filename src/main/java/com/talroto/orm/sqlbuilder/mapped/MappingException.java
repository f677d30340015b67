/*
 * Checked exception raised when a mapping file's configuration is invalid.
 */
package com.talroto.orm.sqlbuilder.mapped;

/**
 * 映射文件配置错误
 */
public class MappingException extends Exception {

    public MappingException(String message) {
        super(message);
    }
}
